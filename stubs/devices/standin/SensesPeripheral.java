// Stand-in for the BLE "senses" peripheral, through Robolectric's ShadowBluetoothLeScanner and ShadowBluetoothGatt.
// It advertises (name, 128-bit service UUID) to the app's LE scan, and on connectGatt offers one service holding the
// write characteristic and the notify characteristic (with its 0x2902 descriptor). The UUIDs are the ones the page
// hands to SensesWebActivity.initCHSBlueTooth (WriteCharacteristicUUID / ReadCharacteristicUUID, stored in Define);
// with onlyCharacteristic both may be the same UUID. The device protocol lives only in the page, so the box is a
// transparent link: each write the app sends (SensesServiceOfCom.BLESend / BLESendPack, up to 20 bytes) is kept and
// handed to a responder (by default it sends the bytes back), whose answer is notified on the read characteristic.

package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import static org.robolectric.Shadows.shadowOf;

public final class SensesPeripheral {
    public static final String DEFAULT_ADDRESS = "02:00:00:00:5E:01";
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name, address;
    private final UUID service, write, read;
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "senses-peripheral");
        t.setDaemon(true);
        return t;
    });
    private volatile Function<byte[], byte[]> responder = b -> b;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGattCharacteristic notifyChar;
    private BluetoothDevice device;

    public SensesPeripheral(String name, String address, String serviceUuid, String writeUuid, String readUuid) {
        this.name = name;
        this.address = address;
        this.service = UUID.fromString(serviceUuid);
        this.write = UUID.fromString(writeUuid);
        this.read = UUID.fromString(readUuid);
    }

    /** Makes the peripheral known: LE device, scan result for the app's next startScan, GATT server. Adapter must be on. */
    public SensesPeripheral install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) throw new IllegalStateException("turn the Bluetooth adapter on before installing the peripheral");
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice sd = shadowOf(device);
        sd.setName(name);
        sd.setType(BluetoothDevice.DEVICE_TYPE_LE);
        sd.setGattConnectionInterceptor(this::onConnect);
        shadowOf(scanner).addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(advertising()), -50,
                SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public String address() { return address; }
    public BluetoothDevice device() { return device; }
    /** Every value the app wrote to the write characteristic, in order. */
    public List<byte[]> received() { return received; }
    /** What the box answers to a write (null: no answer). */
    public void respondWith(Function<byte[], byte[]> r) { responder = r; }

    /** Notifies the app on the read characteristic, from the peripheral's own thread. */
    public void notifyApp(byte[] value) {
        byte[] v = value.clone();
        worker.execute(() -> {
            if (app == null || notifyChar == null) return;
            notifyChar.setValue(v);
            app.onCharacteristicChanged(gatt, notifyChar, v);
        });
    }

    /** The peripheral goes out of range: the app gets STATE_DISCONNECTED on the main looper. */
    public void dropLink() {
        BluetoothGatt g = gatt;
        if (g != null) new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyDisconnection(address));
    }

    public void stop() { worker.shutdownNow(); }

    /** Flags, complete local name, complete list of 128-bit service UUIDs (little-endian). */
    private byte[] advertising() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream a = new ByteArrayOutputStream();
        a.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        a.write(n.length + 1);
        a.write(0x09);
        a.write(n, 0, n.length);
        ByteBuffer u = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        u.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        a.write(17);
        a.write(0x07);
        a.write(u.array(), 0, 16);
        return a.toByteArray();
    }

    private void onConnect(BluetoothGatt g) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(write,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | (write.equals(read) ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0),
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        s.addCharacteristic(w);
        BluetoothGattCharacteristic r = w;
        if (!write.equals(read)) {
            r = new BluetoothGattCharacteristic(read,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ);
            s.addCharacteristic(r);
        }
        r.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        ShadowBluetoothGatt sg = shadowOf(g);
        sg.addDiscoverableService(s);
        sg.allowCharacteristicNotification(r);
        gatt = g;
        notifyChar = r;
        app = sg.getGattCallback();
        sg.setGattCallback(new Tap(app));
        // The app keeps the gatt that connectGatt returns, so the connection is reported after this call returns.
        new Handler(Looper.getMainLooper()).post(() -> sg.notifyConnection(address));
    }

    private void onWrite(byte[] value) {
        received.add(value);
        worker.execute(() -> {
            byte[] answer = responder.apply(value);
            if (answer != null) notifyApp(answer);
        });
    }

    /** Passes every callback on to the app's, and keeps what the app writes to the write characteristic. */
    private final class Tap extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Tap(BluetoothGattCallback to) { this.to = to; }

        @Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { to.onConnectionStateChange(g, status, state); }
        @Override public void onServicesDiscovered(BluetoothGatt g, int status) { to.onServicesDiscovered(g, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { to.onCharacteristicRead(g, c, status); }
        @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { to.onCharacteristicRead(g, c, v, status); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) { to.onCharacteristicChanged(g, c); }
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v) { to.onCharacteristicChanged(g, c, v); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) { to.onDescriptorRead(g, d, status); }
        @Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) { to.onDescriptorRead(g, d, status, v); }
        @Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { to.onDescriptorWrite(g, d, status); }
        @Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { to.onMtuChanged(g, mtu, status); }
        @Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { to.onReadRemoteRssi(g, rssi, status); }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().equals(write) && c.getValue() != null) onWrite(c.getValue().clone());
            to.onCharacteristicWrite(g, c, status);
        }
    }
}
