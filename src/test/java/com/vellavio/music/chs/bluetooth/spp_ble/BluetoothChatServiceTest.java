/*
 * Drives BluetoothChatService against Robolectric's shadow Bluetooth stack and watches what it
 * reports to a Handler on the main looper. Each test calls connect and then polls waitFor, which
 * idles the main looper so messages posted from the service's own threads get delivered and
 * collected. The first test checks that bytes given to write come out of the socket's output and
 * that bytes fed into its input return as one read message. The second checks that a failed
 * connect ends in the none state.
 */
package com.vellavio.music.chs.bluetooth.spp_ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vellavio.music.chs.common.CommonDefine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The SPP link ServiceOfCom drives: state and data reach its Handler as ServiceOfCom reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothChatServiceTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied with Message.obtain because the looper recycles the original once
            // handleMessage returns, which would clear its fields before the asserts read them.
            messages.add(Message.obtain(msg));
        }
    };
    private BluetoothDevice device;
    private BluetoothChatService service;

    @Before
    public void setUp() {
        // ShadowBluetoothDevice keeps static state across tests in one JVM, so it is cleared both
        // before and after each test.
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:11:22:33:44:55");
        service = new BluetoothChatService(RuntimeEnvironment.getApplication(), handler);
    }

    @After
    public void tearDown() {
        service.stop();
        ShadowBluetoothDevice.reset();
    }

    /**
     * Polls up to 300 times with a 10 ms sleep, about 3 s, idling the main looper each pass; a
     * last idle and the assert then fail the test on timeout.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private Message first(int what) {
        for (Message m : messages) {
            if (m.what == what) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void connectsThenWritesAndReportsReadBytes() throws Exception {
        service.connect(device);
        // Both halves are needed: the state can read connected before the state-change message,
        // posted through the looper, has been handled.
        waitFor(() -> service.getState() == BluetoothChatService.STATE_CONNECTED
                && messages.stream().anyMatch(m -> m.what == CommonDefine.MESSAGE_STATE_CHANGE && m.arg1 == 3));
        // The test relies on the shadow handing back the socket the service connected on for this
        // service record, so it can reach that socket's streams.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

        byte[] unit = new byte[20];
        unit[0] = 0x6d;
        unit[5] = 0x35;
        service.write(unit);
        byte[] sent = new byte[20];
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // One read can return fewer than 20 bytes, so it loops until all 20 have arrived.
        for (int n = 0; n < 20; ) {
            n += sink.read(sent, n, 20 - n);
        }
        assertArrayEquals(unit, sent);

        shadowOf(socket).getInputStreamFeeder().write(new byte[]{0x7C, 0x7C, 0x7C, (byte) 0xEE});
        shadowOf(socket).getInputStreamFeeder().flush();
        waitFor(() -> first(CommonDefine.MESSAGE_READ) != null);
        Message read = first(CommonDefine.MESSAGE_READ);
        // arg1 carries the byte count, 4 here, and obj the bytes as read.
        assertEquals(4, read.arg1);
        assertArrayEquals(new byte[]{0x7C, 0x7C, 0x7C, (byte) 0xEE}, (byte[]) read.obj);
    }

    @Test
    public void failedConnectReportsStateNone() throws Exception {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        socket.close(); // a closed socket refuses to connect
        service.connect(device);
        waitFor(() -> messages.stream().anyMatch(m -> m.what == CommonDefine.MESSAGE_STATE_CHANGE && m.arg1 == BluetoothChatService.STATE_NONE));
        assertEquals(BluetoothChatService.STATE_NONE, service.getState());
        service.write(new byte[20]); // nothing is open: no write, no error
    }
}
