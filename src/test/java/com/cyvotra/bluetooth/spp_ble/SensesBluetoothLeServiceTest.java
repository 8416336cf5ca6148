/*
 * Runs SensesBluetoothLeService against Robolectric's Bluetooth GATT shadows in one test. The
 * device's connection gets a primary service with a write-without-response characteristic and a
 * notifying read characteristic, and a receiver records every broadcast the service sends;
 * connect, discovery, a write and a notification are then checked in turn. The service chooses its
 * characteristics by the UUID strings in Define's static fields, which must be set before it
 * connects.
 */
package com.cyvotra.bluetooth.spp_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.cyvotra.bluetooth.Define;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The Senses GATT client: connection state, the page's write characteristic, notifications as broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SensesBluetoothLeServiceTest {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * Standard client characteristic configuration descriptor, added to the notifying
     * characteristic so turning its notifications on has a descriptor to write.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String MAC = "11:22:33:44:55:66";

    @Test
    public void connectsFindsThePagesCharacteristicsWritesAndForwardsNotifications() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Set before connecting: the service picks its write and read characteristics by these
        // strings.
        Define.WriteCharacteristicUUID = WRITE.toString();
        Define.ReadCharacteristicUUID = READ.toString();

        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(write);
        service.addCharacteristic(read);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        // Runs for the gatt that connecting to this device creates, so the service's discovery
        // finds the GATT service and notifications on read are allowed.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(read);
        });

        List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter(SensesBluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(SensesBluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        filter.addAction(SensesBluetoothLeService.ACTION_DATA_AVAILABLE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        SensesBluetoothLeService le = Robolectric.buildService(SensesBluetoothLeService.class).create().get();
        assertTrue(le.initialize());
        assertTrue(le.connect(MAC));
        // The gatt that the service's connect opened.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).notifyConnection(MAC);
        // Broadcasts are delivered on the main looper, so it is idled before heard is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SensesBluetoothLeService.ACTION_GATT_CONNECTED, heard.get(0).getAction());
        // Discovery follows from the connection alone: the test never starts it, yet its broadcast
        // comes right after the connected one.
        assertEquals(SensesBluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED, heard.get(1).getAction());

        byte[] command = {0x55, (byte) 0xAA, 0x01};
        assertTrue(le.WriteByteValue(command));
        // WriteByteValue goes to the WRITE characteristic; the shadow keeps the last bytes
        // written.
        assertArrayEquals(command, shadowOf(gatt).getLatestWrittenBytes());

        byte[] answer = {0x01, 0x02};
        read.setValue(answer);
        // The callback is called directly, the way an arriving notification would call it; the
        // value is also set on the characteristic, so either way of reading it sees 0x01, 0x02.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read, answer);
        shadowOf(Looper.getMainLooper()).idle();
        // The last broadcast, since the connection broadcasts came first.
        Intent data = heard.get(heard.size() - 1);
        assertEquals(SensesBluetoothLeService.ACTION_DATA_AVAILABLE, data.getAction());
        assertArrayEquals(answer, data.getByteArrayExtra(SensesBluetoothLeService.EXTRA_DATA));
    }
}
