/*
 * Bind the service and call initialize before connect, which builds a GATT wired to mGattCallback.
 * Once the link comes up, the callback starts service discovery. Discovery picks the write and
 * notify characteristics, turns on notifications and only then reports the link as usable.
 * Incoming values and state changes leave as broadcasts, and WriteByteValue sends through the
 * characteristic discovery stored. mBluetoothGatt, mBluetoothDeviceAddress and
 * mWriteCharacteristic are shared between caller calls and the GATT callback, and close resets all
 * three.
 */
package com.cyvotra.bluetooth.spp_ble;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.cyvotra.bluetooth.Define;

import java.util.UUID;

/**
 * GATT client for the Senses device. SensesServiceOfCom binds it, then calls connect(address).
 * State and data go out as broadcasts (package-local): ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED,
 * ACTION_GATT_SERVICES_DISCOVERED (the link is usable) and ACTION_DATA_AVAILABLE with the bytes in
 * EXTRA_DATA. The write and notify characteristics are the ones the device page named in
 * initCHSBlueTooth (Define.WriteCharacteristicUUID / ReadCharacteristicUUID), searched in every
 * service; without a name, the first writable and the first notifying characteristic are used.
 */
@SuppressLint("MissingPermission")
public class SensesBluetoothLeService extends Service {
    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    /**
     * Descriptor that enableNotification writes on the notify characteristic;
     * setCharacteristicNotification alone only enables local delivery, and writing this descriptor
     * makes the peripheral start sending values.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set only by initialize; connect returns false while it is null, so initialize must run
     * first.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Address of the current GATT, compared in connect to reuse the connection for the same
     * device; cleared by close.
     */
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Chosen in onServicesDiscovered and cleared on disconnect or close, so WriteByteValue returns
     * false until discovery completes again.
     */
    private BluetoothGattCharacteristic mWriteCharacteristic;

    public class LocalBinder extends Binder {
        public SensesBluetoothLeService getService() {
            return SensesBluetoothLeService.this;
        }
    }

    /**
     * getService hands the bound client this instance directly, so only clients in the same
     * process can use it.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT when clients unbind, so a later bind must connect again from scratch.
        close();
        return super.onUnbind(intent);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED, null);
                // Characteristics are unknown until discovery finishes, so ACTION_GATT_CONNECTED
                // arrives before writes are possible.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Only the characteristic is dropped; the GATT and address stay, so
                // connect(address) for the same device reconnects through
                // mBluetoothGatt.connect().
                mWriteCharacteristic = null;
                broadcastUpdate(ACTION_GATT_DISCONNECTED, null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure nothing is broadcast, so listeners never get SERVICES_DISCOVERED and
            // writes keep failing.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                return;
            }
            // The property mask is used only when no UUID is configured; then the first
            // characteristic supporting either write type is taken.
            mWriteCharacteristic = findCharacteristic(gatt, Define.WriteCharacteristicUUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
            BluetoothGattCharacteristic read = findCharacteristic(gatt, Define.ReadCharacteristicUUID,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE);
            // Without a notify or indicate characteristic the link is still reported as
            // discovered, but no data will arrive.
            if (read != null) {
                enableNotification(gatt, read);
            }
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Newer platforms call the overload below with the value passed in; both paths send
            // the same action with the bytes.
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, value);
        }
    };

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, String uuid, int properties) {
        UUID wanted = null;
        try {
            // A null or empty UUID means searching by properties; a malformed one is logged and
            // also falls back to the property search, because wanted stays null.
            wanted = TextUtils.isEmpty(uuid) ? null : UUID.fromString(uuid);
        } catch (IllegalArgumentException e) {
            System.out.println("BUG SensesBluetoothLeService bad characteristic UUID: " + uuid);
        }
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                // Services and characteristics are walked in the order the GATT reports them, and
                // the first match wins: with no UUID configured and two writable characteristics,
                // the one in the earlier service is returned.
                if (wanted != null ? wanted.equals(ch.getUuid()) : (ch.getProperties() & properties) != 0) {
                    return ch;
                }
            }
        }
        return null;
    }

    private static void enableNotification(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
        gatt.setCharacteristicNotification(ch, true);
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            // A characteristic supporting both notify and indicate gets notifications; indication
            // is chosen only when notify is absent.
            boolean notify = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
            descriptor.setValue(notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            // Without the descriptor, local delivery is still enabled but nothing is written to
            // the device.
            gatt.writeDescriptor(descriptor);
        }
    }

    private void broadcastUpdate(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Limiting the broadcast to this package keeps other apps' receivers from getting the
        // device data.
        intent.setPackage(getPackageName());
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        sendBroadcast(intent);
    }

    public boolean initialize() {
        if (mBluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // Falls back to the default adapter when the system service is unavailable; a device
            // without Bluetooth leaves the field null, so initialize returns false.
            mBluetoothAdapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the device at address; a repeated call for the same device reuses its GATT.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        try {
            // Same address with a GATT still held, for example after a disconnect callback:
            // reconnect that GATT instead of building a new one.
            if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
                return mBluetoothGatt.connect();
            }
            // A malformed address throws IllegalArgumentException here, caught below.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // The previous GATT is closed first, so only one connection is held at a time.
            close();
            // TRANSPORT_LE forces a low-energy link on dual-mode devices; the overload taking a
            // transport exists only from Build.VERSION_CODES.M.
            mBluetoothGatt = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE)
                    : device.connectGatt(this, false, mGattCallback);
            mBluetoothDeviceAddress = address;
            // True only means the GATT object was created; the link being up is reported later as
            // ACTION_GATT_CONNECTED.
            return mBluetoothGatt != null;
        } catch (IllegalArgumentException | SecurityException e) {
            System.out.println("BUG SensesBluetoothLeService connect: " + e);
            return false;
        }
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // Keeps the GATT and address so a later connect with the same address can reconnect;
            // close releases them.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothDeviceAddress = null;
        mWriteCharacteristic = null;
    }

    /**
     * Writes value to the device's write characteristic; false while there is none.
     */
    public boolean WriteByteValue(byte[] value) {
        // Copied into locals so a disconnect callback clearing the fields cannot change them
        // between the null check and the write.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattCharacteristic ch = mWriteCharacteristic;
        if (gatt == null || ch == null) {
            return false;
        }
        // Write without response is used when supported; otherwise the acknowledged default write
        // is used.
        ch.setWriteType((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        ch.setValue(value);
        // True means the write was queued, not that the device received it.
        return gatt.writeCharacteristic(ch);
    }
}
