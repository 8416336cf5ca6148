package com.vellavio.music.chs.bluetooth.spp_ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.vellavio.music.chs.common.CommonDefine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One Bluetooth SPP (RFCOMM) link: a connect thread, then a read thread once the socket is open.
 * It reports through the Handler it was given, with the CommonDefine.MESSAGE_* codes:
 * MESSAGE_STATE_CHANGE (arg1 = STATE_*; STATE_NONE when a connect fails), MESSAGE_READ (arg1 = byte
 * count, obj = a copy of the bytes) and MESSAGE_Lost when an open link drops. stop() closes the link
 * without reporting anything, so stopping an old link never tears down its successor.
 */
public class BluetoothChatService {
    /** Serial Port Profile */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private volatile int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public int getState() {
        return mState;
    }

    private void setState(int state, boolean report) {
        mState = state;
        if (report && mHandler != null) {
            mHandler.obtainMessage(CommonDefine.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    /**
     * Opens a link to device, dropping any link or attempt in progress.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        setState(STATE_CONNECTING, true);
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
        if (mConnectThread != from) {
            closeQuietly(socket); // stopped or replaced meanwhile
            return;
        }
        mConnectThread = null;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED, true);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE, false);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Writes out on the open link, on the caller's thread. Nothing is sent while not connected.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        if (r != null) {
            r.write(out);
        }
    }

    private void connectionFailed(ConnectThread failed) {
        synchronized (this) {
            if (mConnectThread != failed) {
                return; // stopped or replaced meanwhile
            }
            mConnectThread = null;
        }
        setState(STATE_NONE, true);
    }

    private void connectionLost(ConnectedThread lost) {
        synchronized (this) {
            if (mConnectedThread != lost) {
                return;
            }
            mConnectedThread = null;
            mState = STATE_NONE;
        }
        if (mHandler != null) {
            mHandler.obtainMessage(CommonDefine.MESSAGE_Lost).sendToTarget();
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private volatile BluetoothSocket mmSocket;
        private volatile boolean canceled;

        ConnectThread(BluetoothDevice device) {
            super("BluetoothChatService-connect");
            mmDevice = device;
        }

        @Override
        public void run() {
            try {
                if (mAdapter != null) {
                    mAdapter.cancelDiscovery();
                }
            } catch (SecurityException ignored) {
            }
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket.connect();
            } catch (IOException | SecurityException e) {
                System.out.println("BUG BluetoothChatService connect failed: " + e);
                closeQuietly(mmSocket);
                if (!canceled) {
                    connectionFailed(this);
                }
                return;
            }
            connected(this, mmSocket);
        }

        void cancel() {
            canceled = true;
            closeQuietly(mmSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) {
            super("BluetoothChatService-read");
            mmSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                System.out.println("BUG BluetoothChatService streams: " + e);
            }
            mmInStream = in;
            mmOutStream = out;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            while (!canceled) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    if (bytes > 0 && mHandler != null) {
                        byte[] copy = new byte[bytes];
                        System.arraycopy(buffer, 0, copy, 0, bytes);
                        mHandler.obtainMessage(CommonDefine.MESSAGE_READ, bytes, -1, copy).sendToTarget();
                    }
                } catch (IOException | NullPointerException e) {
                    if (!canceled) {
                        System.out.println("BUG BluetoothChatService link lost: " + e);
                        connectionLost(this);
                    }
                    return;
                }
            }
        }

        synchronized void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException | NullPointerException e) {
                System.out.println("BUG BluetoothChatService write failed: " + e);
            }
        }

        void cancel() {
            canceled = true;
            closeQuietly(mmSocket);
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
