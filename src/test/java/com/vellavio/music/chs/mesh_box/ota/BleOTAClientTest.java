/*
 * Runs a full BLE OTA upload of a 5000-byte image against a peripheral simulated on Robolectric's
 * shadow GATT. The connection interceptor gives the shadow connection the OTA service and puts Tap
 * in front of the client's GATT callback. Tap inspects every write, rebuilds each sector from its
 * packets, checks its CRC and posts acknowledgements back through the client's callback. Replies
 * go through a main-looper Handler, so the test idles the looper repeatedly to let each write,
 * reply and next write follow in turn. At the end the client must have reported a start and an end
 * acknowledgement, and the peripheral must hold the whole image.
 */
package com.vellavio.music.chs.mesh_box.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.vellavio.music.chs.mesh_box.ota.message.BleOTAMessage;
import com.vellavio.music.chs.mesh_box.ota.message.EndCommandAckMessage;
import com.vellavio.music.chs.mesh_box.ota.message.StartCommandAckMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** BLE OTA: start command, 4 KB sectors each closed by its CRC and acknowledged, end command. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleOTAClientTest {
    private static final String MAC = "AA:BB:CC:00:11:22";
    /**
     * The standard client characteristic configuration descriptor, which a client writes to turn
     * notifications on; every characteristic built by ch gets one.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Posting through this handler makes the peripheral's replies arrive later, after the call
     * that caused them has returned.
     */
    private final Handler device = new Handler(Looper.getMainLooper());
    /**
     * Holds only sectors whose CRC matched, so the final comparison with the image fails on any
     * rejected sector.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream sector = new ByteArrayOutputStream();

    private static BluetoothGattCharacteristic ch(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    /**
     * Builds a 20-byte command: id at byte 0, payload from byte 2, and a CRC16 of bytes 0 to 17
     * stored low byte first in bytes 18 and 19.
     */
    private static byte[] command(int id, int... payload) {
        byte[] b = new byte[20];
        b[0] = (byte) id;
        for (int i = 0; i < payload.length; i++) {
            b[2 + i] = (byte) payload[i];
        }
        int crc = BleOTAClient.Companion.crc16(b, 0, 18);
        b[18] = (byte) crc;
        b[19] = (byte) (crc >> 8);
        return b;
    }

    @Test
    public void sendsTheImageInAcknowledgedSectors() {
        // 5000 bytes in 4 KB sectors makes two sectors, 4096 and 904 bytes, which is why both
        // progress counters end at 2.
        byte[] firmware = new byte[5000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice peripheral = adapter.getRemoteDevice(MAC);
        BluetoothGattCharacteristic recv = ch(BleOTAClient.Companion.getCHAR_RECV_FW_UUID());
        BluetoothGattCharacteristic command = ch(BleOTAClient.Companion.getCHAR_COMMAND_UUID());
        BluetoothGattService service = new BluetoothGattService(BleOTAClient.Companion.getSERVICE_UUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(recv);
        service.addCharacteristic(command);
        service.addCharacteristic(ch(BleOTAClient.Companion.getCHAR_PROGRESS_UUID()));
        service.addCharacteristic(ch(BleOTAClient.Companion.getCHAR_CUSTOMER_UUID()));
        // Runs when the client connects: it makes the service discoverable, lets the two notify
        // characteristics notify, and puts Tap between the shadow GATT and the client's callback.
        shadowOf(peripheral).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(recv);
            shadowOf(gatt).allowCharacteristicNotification(command);
            BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(new Tap(gatt, app, recv, command));
            // Posted rather than called at once, so the connection is reported after connect has
            // returned.
            device.post(() -> shadowOf(gatt).notifyConnection(MAC));
        });

        List<BleOTAMessage> messages = new ArrayList<>();
        BleOTAClient client = new BleOTAClient(RuntimeEnvironment.getApplication(), peripheral, firmware);
        client.connect(new BleOTAClient.GattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                client.ota();
            }

            @Override
            public void onOTA(BleOTAMessage message) {
                messages.add(message);
            }
        });
        // Each exchange needs a looper pass to deliver its posted reply, so 50 passes leave room
        // for every command and sector of this image.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly two messages: per the assert, sector acknowledgements do not reach onOTA, only
        // the start and end command acks.
        assertEquals(2, messages.size());
        assertTrue(messages.get(0) instanceof StartCommandAckMessage);
        assertTrue(messages.get(1) instanceof EndCommandAckMessage);
        assertEquals(0, ((EndCommandAckMessage) messages.get(1)).getStatus());
        assertArrayEquals(firmware, received.toByteArray());
        assertEquals(2.0, BleOTAClient.Companion.getCurrentProcess(), 0);
        assertEquals(2.0, BleOTAClient.Companion.getTotalProcess(), 0);
    }

    /** The peripheral: sees each write and answers on the notify characteristics, later, from the main looper. */
    private class Tap extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic recv, command;

        Tap(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic recv, BluetoothGattCharacteristic command) {
            this.gatt = gatt;
            this.app = app;
            this.recv = recv;
            this.command = command;
        }

        private void notify(BluetoothGattCharacteristic c, byte[] value) {
            device.post(() -> app.onCharacteristicChanged(gatt, c, value));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            if (c.getUuid().equals(command.getUuid())) {
                // Every command must carry a valid CRC16 over its first 18 bytes.
                assertEquals(BleOTAClient.Companion.crc16(v, 0, 18), (v[18] & 0xFF) | (v[19] & 0xFF) << 8);
                if (v[0] == 1) {
                    // The start command, id 1, carries the image length low byte first in bytes 2
                    // and 3: 5000 is 0x1388, so 0x88 then 0x13.
                    assertEquals(5000, (v[2] & 0xFF) | (v[3] & 0xFF) << 8);
                }
                // Each command is answered by a command with id 3 that echoes the acknowledged
                // command's id as its first payload byte.
                notify(command, command(3, v[0], 0, 0, 0));
            } else if (c.getUuid().equals(recv.getUuid())) {
                // Firmware packets start with the sector index, low byte first; byte 2 is 0xFF on
                // a sector's last packet.
                int index = (v[0] & 0xFF) | (v[1] & 0xFF) << 8;
                boolean last = (v[2] & 0xFF) == 0xFF;
                // Data starts at byte 3; the last packet ends in the two-byte sector CRC, which is
                // not part of the data.
                sector.write(v, 3, v.length - 3 - (last ? 2 : 0));
                if (last) {
                    byte[] data = sector.toByteArray();
                    int crc = BleOTAClient.Companion.crc16(data, 0, data.length);
                    // Status 0 when the CRC of the rebuilt sector matches the one sent, low byte
                    // first; otherwise 1.
                    int status2 = crc == ((v[v.length - 2] & 0xFF) | (v[v.length - 1] & 0xFF) << 8) ? 0 : 1;
                    if (status2 == 0) {
                        received.write(data, 0, data.length);
                    }
                    sector.reset();
                    byte[] ack = new byte[20];
                    ack[0] = (byte) index;
                    ack[1] = (byte) (index >> 8);
                    ack[2] = (byte) status2;
                    notify(recv, ack);
                }
            }
            // Passed on after the checks so the client's own write callback still runs.
            app.onCharacteristicWrite(g, c, status);
        }

        /**
         * These overrides forward unchanged, so the client sees connection, discovery, descriptor
         * and MTU events as if Tap were not there.
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }
}
