/*
 * Decodes a raw Bluetooth LE advertising payload, a run of length-type-value records, into a local
 * name, service UUIDs and manufacturer data as hex. The constructor first scans a hex copy of the
 * bytes for type 0xFF records, then walks the bytes again with a little-endian ByteBuffer for
 * names and UUIDs. Results are set only during construction; fields with no matching record stay
 * null or empty.
 */
package com.vellavio.music.chs.bluetooth.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 解析自定义蓝牙设备广播
 */
public class BtParseInfo {
    private String kCBAdvDataLocalName;
    private List<UUID> kCBAdvDataServiceUUIDs = new ArrayList<>();
    private String kCBAdvDataManufacturerData;

    public BtParseInfo(byte[] data) {


        setManufacturer(data);
        ByteBuffer buf = ByteBuffer.wrap(data
        ).order(ByteOrder.LITTLE_ENDIAN);
        // Each record needs a length byte, a type byte and at least one value byte to be worth
        // reading.
        while (buf.remaining() > 2) {
            int fieldLen = buf.get() & 0xFF;
            if (fieldLen == 0)
                break;
            byte fieldCode = buf.get();
            // The length byte also counts the type byte, so one is taken off to get the value
            // length.
            fieldLen--;
            // A record claiming more bytes than remain ends parsing instead of reading past the
            // buffer.
            if (fieldLen > buf.remaining())
                break;
            switch (fieldCode) {
                case 0x2: // Partial list of 16-bit UUIDs
                case 0x3: // Complete list of 16-bit UUIDs
                case 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (fieldLen >= 2) {
                        // For value bytes 0D 18 the little-endian short is 0x180D, giving
                        // 0000180d-0000-1000-8000-00805f9b34fb.
                        kCBAdvDataServiceUUIDs.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buf.getShort())));
                        fieldLen -= 2;
                    }
                    break;
                case 0x4: // Partial list of 32 bit service UUIDs
                case 0x5: // Complete list of 32 bit service UUIDs
                    while (fieldLen >= 4) {
                        kCBAdvDataServiceUUIDs.add(UUID.fromString(String.format(
                                "%08x-0000-1000-8000-00805f9b34fb", buf.getInt())));
                        fieldLen -= 4;
                    }
                    break;
                case 0x6: // Partial list of 128-bit UUIDs
                case 0x7: // Complete list of 128-bit UUIDs
                case 0x15: // List of 128-bit Service Solicitation UUIDs
                    while (fieldLen >= 16) {
                        long lsb = buf.getLong();
                        long msb = buf.getLong();
                        kCBAdvDataServiceUUIDs.add(new UUID(msb, lsb));
                        fieldLen -= 16;
                    }
                    break;
                case 0x8: // Short local device name
                case 0x9:  // Complete local device name
                    byte sb[] = new byte[fieldLen];
                    buf.get(sb, 0, fieldLen);
                    kCBAdvDataLocalName = new String(sb).trim();
                    fieldLen = 0;
                    break;
                default:
                    break;
            }
            // Skips value bytes no case consumed, such as unknown types or a UUID list of uneven
            // length.
            if (fieldLen > 0) {
                buf.position(buf.position() + fieldLen);
            }
        }
    }

    /**
     * Walks the hex string record by record, stopping at a zero length or a record running past
     * the end; a later 0xFF record overwrites an earlier one.
     */
    private void setManufacturer(byte[] bytes) {

        String data = bytesToHexString(bytes);
        while (data.length() >= 2) {
            String substring2 = data.substring(0, 2);
            if (substring2.equals("00")) {
                break;
            }
            // Converts the length byte into hex characters, including that byte: for "03ff1234"
            // this gives (3+1)*2 = 8, so the whole string is one record, and its type "ff" yields
            // "1234".
            int i = (Integer.parseInt(substring2, 16) + 1) * 2;
            if (i > data.length()) {
                break;
            }
            String substring = data.substring(0, i);
            data = data.substring(i, data.length());
            if (("0x" + substring.substring(2, 4).toUpperCase())
                    .equals("0xFF")) {
                kCBAdvDataManufacturerData = substring.substring(4, substring.length()).toUpperCase();
            }
        }

    }

    /**
     * Turns each byte into two lowercase hex digits, padding values below 0x10, so 0x0A becomes
     * "0a" and -1 becomes "ff"; null or empty input gives "".
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public List<UUID> getUuids() {
        return kCBAdvDataServiceUUIDs;
    }

    public String getLocalName() {
        return kCBAdvDataLocalName;
    }

    public String getManufacturer() {
        return kCBAdvDataManufacturerData;
    }
}
