/*
 * Parses a raw BLE advertising payload, a run of length-type-data structures, into service UUIDs,
 * a local name and manufacturer-specific data. The constructor makes two passes over the same
 * bytes: setManufacturer walks a hex-string copy for type 0xFF, then a little-endian ByteBuffer
 * loop decodes UUID lists and the name. Both passes stop at a zero length byte or at a structure
 * longer than the bytes left. Results are read through the getters after construction.
 */
package com.cyvotra.bluetooth;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BtParseInfo {
    private List<UUID> kCBAdvDataServiceUUIDs = new ArrayList<>();
    private String kCBAdvDataLocalName;
    private String kCBAdvDataManufacturerData;

    public BtParseInfo(byte[] advData) {
        setManufacturer(advData);
        ByteBuffer bb = ByteBuffer.wrap(advData).order(ByteOrder.LITTLE_ENDIAN);
        // Needs at least three bytes left, so a trailing structure of only a length and a type
        // byte is not read.
        while (bb.remaining() > 2) {
            int len = bb.get() & 0xFF;
            // a zero length ends the significant part of the advertising data
            if (len == 0)
                break;
            // The length byte counts the type byte plus the data, so it is compared with what
            // remains after the length byte itself.
            if (len > bb.remaining())
                break;
            // From here len is the data length only; each case subtracts what it consumes so any
            // leftover can be skipped below.
            len = len - 1;
            byte type = bb.get();
            switch (type) {
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                case 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (len >= 2) {
                        // Little-endian bytes 0x0F 0x18 read as 0x180F and expand onto the base
                        // UUID as 0000180f-0000-1000-8000-00805f9b34fb.
                        kCBAdvDataServiceUUIDs.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", bb.getShort())));
                        len -= 2;
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                case 0x15: // List of 128-bit Service Solicitation UUIDs
                    while (len >= 16) {
                        // The 16 bytes arrive least significant first, so the first long read is
                        // the low half.
                        long lsb = bb.getLong(), msb = bb.getLong();
                        kCBAdvDataServiceUUIDs.add(new UUID(msb, lsb));
                        len -= 16;
                    }
                    break;

                case 0x04: // Partial list of 32 bit service UUIDs
                case 0x05: // Complete list of 32 bit service UUIDs
                    while (len >= 4) {
                        int serviceUuid32 = bb.getInt();
                        kCBAdvDataServiceUUIDs.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", serviceUuid32)));
                        len -= 4;
                    }
                    break;

                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    // Decoded with the platform default charset; trim drops surrounding whitespace
                    // and control characters such as NUL padding.
                    byte sb[] = new byte[len];
                    bb.get(sb, 0, len);
                    kCBAdvDataLocalName = new String(sb).trim();
                    len = 0;
                    break;
            }
            // Skips data no case consumed, such as unhandled types or one odd byte left in a
            // 16-bit list with three data bytes.
            if (len > 0) {
                ((Buffer) bb).position(bb.position() + len);
            }
        }
    }

    /**
     * Each byte is two hex characters, so a length byte L spans (L+1)*2 characters: for 03 FF 4C
     * 00 the span is 8, the type is FF and the stored data is "4C00". A later 0xFF structure
     * overwrites an earlier one; with none, the field stays null.
     */
    private void setManufacturer(byte[] advData) {
        String hexData = bytesToHexString(advData);
        String head, data;
        while (hexData.length() >= 2) {
            head = hexData.substring(0, 2);
            if (head.equals("00"))
                break;
            int dataLength = Integer.parseInt(head, 16);
            int length = (dataLength + 1) * 2;
            if (length > hexData.length())
                break;
            data = hexData.substring(0, length);
            hexData = hexData.substring(length, hexData.length());
            String patternType = "0x" + data.substring(2, 4).toUpperCase();
            if (patternType.equals("0xFF")) {
                kCBAdvDataManufacturerData = data.substring(4, data.length()).toUpperCase();
            }

        }

    }

    /**
     * Gives two lowercase hex digits per byte, padding with a leading zero: {0x0A, 0xFF} becomes
     * "0aff". Null or empty input gives an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length == 0)
            return ("");
        StringBuilder stringBuilder = new StringBuilder("");
        if (src != null && src.length > 0) {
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
        return null;
    }

    public List<UUID> getUuids() {
        // Returns the internal list itself, so changes made by a caller show up here.
        return kCBAdvDataServiceUUIDs;
    }

    public String getLocalName() {
        return kCBAdvDataLocalName;
    }

    public String getManufacturer() {
        return kCBAdvDataManufacturerData;
    }

}
