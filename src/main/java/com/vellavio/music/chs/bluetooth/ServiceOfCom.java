/*
 * Runs an Android background service that owns one Bluetooth link and a sender thread that pushes
 * queued packets over it one at a time. A broadcast carrying a device address creates a new
 * BluetoothChatService and connects it. That service reports state changes and received bytes to
 * mHandlerOfSPP_LE, which forwards link results to the static mHandler. mHandler broadcasts UI
 * updates and, on error, resets shared state through disconnectSet. While
 * CommonDefine.ConnectState is "YES", the thread started in onCreate sends the head of
 * CommonDefine.SendbufferList in BLE_MaxT-byte chunks, waits for CommonDefine.U0RcvFrameFlg,
 * resends on request or timeout, then drops the packet. When the queue is empty it polls with an
 * LED request packet instead.
 */
package com.vellavio.music.chs.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.vellavio.music.chs.activity.TypeActivity;
import com.vellavio.music.chs.bluetooth.spp_ble.BluetoothChatService;
import com.vellavio.music.chs.common.CommonDefine;

import org.greenrobot.eventbus.EventBus;

public class ServiceOfCom extends Service {
    /**
     * Looked up only when a connect broadcast arrives, right before the remote device is resolved.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Application context set in initService. The static mHandler and the sender thread use it to
     * send broadcasts, so it stays null until onCreate has run initService.
     */
    private static Context mContext;
    private CHS_Broad_BroadcastReceiver1 CHS_Broad_Receiver;
    /**
     * The single live link. It is replaced on each connect broadcast and stopped and nulled by
     * disconnectSet and onDestroy, so readers copy it to a local before use.
     */
    public static BluetoothChatService mChatService = null;
    public static boolean mSendSoundEffects = false;    //发送音效
    /**
     * Cleared by the sender thread whenever the queue drains. While it is true, the idle LED
     * polling is skipped.
     */
    public static boolean mCurrentSoundEffects = false;    //当前状态

    private Thread sThread = null;
    /**
     * Loop condition of the sender thread. It is volatile so the write in onDestroy on the main
     * thread is seen by the worker, which exits after finishing its current pass.
     */
    private volatile boolean isRunning = true;

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("BUG 创建");
        sThread = new Thread(sRunnable);
        sThread.start();
        initService();
    }

    private void initService() {
        mContext = getApplicationContext();
        CHS_Broad_Receiver = new CHS_Broad_BroadcastReceiver1();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("android.intent.action.CHS_Broad_BroadcastReceiver1");
        // From API 33 (TIRAMISU) a runtime-registered receiver must declare whether it is
        // exported. RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(CHS_Broad_Receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(CHS_Broad_Receiver, intentfilter);
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Only started use is supported. Returning null gives bind clients no interface.
        return null;
    }

    /**
     * One static chunk buffer reused for every chunk, so each chunk is copied in and written out
     * before the next overwrites it.
     */
    private static byte[] BLESendBuf = new byte[CommonDefine.BLE_MaxT];

    /**
     * Splits a packet into fixed-size chunks. If BLE_MaxT is 20, as the inline comment assumes,
     * packsize 45 gives BreakCnt 2 (bytes 0–19 and 20–39) and LastNum 5. The tail then sends bytes
     * 40–44 followed by 15 zeros, so every chunk written is BLE_MaxT bytes long. With packsize 40
     * there is no tail, and with 0 nothing is sent. packsize must not exceed btdata.length.
     */
    public static void SPP_LESendPack(byte[] btdata, int packsize) {
        int BreakCnt, LastNum, i, j;

        BreakCnt = packsize / CommonDefine.BLE_MaxT;    //20个字节为1组，求分包数
        if (BreakCnt > 0) {
            for (i = 0; i < BreakCnt; i++) {
                for (j = 0; j < CommonDefine.BLE_MaxT; j++) {
                    BLESendBuf[j] = btdata[i * CommonDefine.BLE_MaxT + j];
                }
                SPP_LESend(BLESendBuf);
            }
        }

        LastNum = packsize % CommonDefine.BLE_MaxT;    //不满20个字节的最后一组数据个数
        // Zeroing first makes the tail's padding zeros rather than leftovers from the previous
        // full chunk.
        for (j = 0; j < CommonDefine.BLE_MaxT; j++) {
            BLESendBuf[j] = 0;
        }
        if (LastNum > 0) {
            for (j = 0; j < LastNum; j++) {
                BLESendBuf[j] = btdata[BreakCnt * CommonDefine.BLE_MaxT + j];
            }
            SPP_LESend(BLESendBuf);
        }
    }

    /**
     * Writes one chunk, preceded by a 20-byte command when the chunk starts with bytes 7C 7C 7C.
     * The hex string has two characters per byte, so startsWith("0B", 14) tests whether byte index
     * 7 equals 0x0B, and such chunks get one command. Other 7C 7C 7C chunks get a second command
     * that differs only at index 5. If no link exists, the chunk is dropped silently.
     */
    private static void SPP_LESend(byte[] Sendbytes) {
        // Local copy so a concurrent disconnectSet nulling the field cannot turn the later writes
        // into a null dereference.
        BluetoothChatService chatService = mChatService;
        if (chatService != null) {
            if (Bytes2HexString(Sendbytes).startsWith("7C7C7C")
                    && Bytes2HexString(Sendbytes).startsWith("0B", 14)) {
                int MEshcmd[] = {0x6d, 0x45, 0x73, 0x48, 0x33, 0x31, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                int i;
                // The int table is masked into a byte array because write takes bytes.
                byte databuff[] = new byte[20];
                for (i = 0; i < 20; i++) {
                    databuff[i] = (byte) (MEshcmd[i] & 0xFF);
                }
                if (chatService != null) {
                    chatService.write(databuff);
                }
                System.out.println("==BUG  MESH模式--" + Bytes2HexString(databuff));
                // The 5 ms sleep after every write paces consecutive writes and blocks whichever
                // thread called SPP_LESendPack.
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            } else if (Bytes2HexString(Sendbytes).startsWith("7C7C7C")) {
                int MEshcmd[] = {0x6d, 0x45, 0x73, 0x48, 0x33, 0x35, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                        0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                int i;
                byte databuff[] = new byte[20];
                for (i = 0; i < 20; i++) {
                    databuff[i] = (byte) (MEshcmd[i] & 0xFF);
                }
                if (chatService != null) {
                    chatService.write(databuff);
                }
                System.out.println("==BUG  DSP模式--" + Bytes2HexString(databuff));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            // Every chunk is written here, whether or not a command preceded it.
            if (chatService != null) {
                chatService.write(Sendbytes);
            }
            System.out.println("BUG 这个的值为--" + Bytes2HexString(Sendbytes));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Masks each byte to 0–255 and appends two uppercase hex digits with no separator. For
     * example, {0x7C, 0x0B} gives "7C0B", and an empty array gives "". The output is exactly twice
     * the input length.
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Message codes understood by mHandler.
     */
    public static final int WHAT_IS_CONNECT_ERROR = 1;
    public static final int WHAT_IS_CONNECT_RIGHT = 2;
    public static final int WHAT_IS_SYNC_SUCESS = 3;
    /**
     * Created with the no-arg Handler constructor, so it runs on the Looper of the thread that
     * first initializes this class. Both mHandlerOfSPP_LE and the sender thread post to it.
     */
    static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Link up: broadcasts state true so the UI can show the connection.
            if (msg.what == WHAT_IS_CONNECT_RIGHT) {
                System.out.println("BUG 连接正常");
                // 发送一条广播，通知主界面更新控件状态
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE_JBL");
                intent.putExtra("state", true);
                mContext.sendBroadcast(intent);
            } else if (msg.what == WHAT_IS_CONNECT_ERROR) {
                System.out.println("BUG 进来这里了--->");
                // 发送一条广播，通知主界面更新控件状态
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE_JBL");
                intent.putExtra("state", false);
                mContext.sendBroadcast(intent);
                disconnectSet();
            } else if (msg.what == WHAT_IS_SYNC_SUCESS) {
                // Posted by the sender thread the first time the queue drains after a connect.
                TypeActivity.sendJSU0RcvFrameFlg();
            }
        }
    };

    /**
     * Setting ConnectState to "NO" ends the sender thread's send and wait loops. Clearing the
     * queue is why the thread guards with queueHead and a catch. Clearing U0SynDataSucessFlg lets
     * the next drain report sync again. Subscribers receive the plain string event "disconnectSet"
     * on EventBus.
     */
    public static void disconnectSet() {
        CommonDefine.isCascade = 0;
        CommonDefine.ConnectState = "NO";
        CommonDefine.SendbufferList.clear();
        CommonDefine.U0SynDataSucessFlg = false;
        EventBus.getDefault().post("disconnectSet");
        System.out.println("BUG  进来=====" + CommonDefine.ConnectState);
        if (mChatService != null) {
            mChatService.stop();
            mChatService = null;
        }
    }

    /**
     * Handed to each new BluetoothChatService. It is bound to the thread that constructs this
     * service.
     */
    private final Handler mHandlerOfSPP_LE = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CommonDefine.MESSAGE_READ: {
                    // 接收到的数据
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the first arg1 bytes of the buffer are valid.
                    int rx_length = msg.arg1;
                    int txt, txt_len, i;
                    String strText = ",Data<";
                    txt_len = rx_length;
                    txt = 0;
                    for (i = 0; i < rx_length; i++) {
                        String stmp = Integer.toHexString(readBuf[i] & 0xFF).toLowerCase();
                        if (stmp.length() == 1) {
                            stmp = "0" + stmp;
                        }
                        txt++;
                        // Groups the log hex in fours. Six bytes 01..06 log as ",Data<01020304
                        // 0506>". Exactly four bytes log as "01020304" with no trailing space,
                        // because the space is skipped when txt equals txt_len.
                        if ((txt % 4 == 0) && (txt != txt_len)) {
                            strText += stmp + " ";
                            continue;
                        }
                        strText += stmp;
                    }
                    strText += ">";

                    System.out.println("BUG-COM-Service-接收N:" + rx_length + strText);
                    // Each byte is passed as an unsigned 0–255 value, in arrival order.
                    for (i = 0; i < rx_length; i++) {
                        TypeActivity.RecToJSData(readBuf[i] & 0xFF);
                    }
                }
                break;
                case CommonDefine.MESSAGE_STATE_CHANGE: {
                    // 连接状态变化
                    switch (msg.arg1) {
                        // Only CONNECTED counts as up. NONE and LISTEN both mean the link dropped,
                        // and other states are ignored.
                        case BluetoothChatService.STATE_CONNECTED:
                            Message message = Message.obtain();
                            message.what = WHAT_IS_CONNECT_RIGHT;
                            mHandler.sendMessage(message);
                            break;
                        case BluetoothChatService.STATE_NONE:
                        case BluetoothChatService.STATE_LISTEN:
                            System.out.println("BUG====- mHandlerOfSPP_LE WHAT_IS_CONNECT_ERROR");
                            Message messages = Message.obtain();
                            messages.what = WHAT_IS_CONNECT_ERROR;
                            mHandler.sendMessage(messages);
                            break;

                    }
                    break;
                }
                // Lost link takes the same error path as a state drop.
                case CommonDefine.MESSAGE_Lost: {
                    Message message = Message.obtain();
                    message.what = WHAT_IS_CONNECT_ERROR;
                    mHandler.sendMessage(message);
                }
                break;
            }
        }
    };

    // 接收连接指定设备的广播
    public class CHS_Broad_BroadcastReceiver1 extends BroadcastReceiver {
        /**
         * Every intent on this action must carry a msg extra, since getExtras() and get("msg") are
         * dereferenced directly.
         */
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            String msg = paramIntent.getExtras().get("msg").toString();
            System.out.println("BUG 为什么不仅拉低阿达---->");
            if (msg.equals("BoardCast_ConnectToSomeoneDevice_JBL")) {
                String address = paramIntent.getStringExtra("address");
                String device = paramIntent.getStringExtra("device");
                String type = paramIntent.getStringExtra("type");
                // The old link is stopped before replacement so at most one connection exists.
                if (mChatService != null) {
                    mChatService.stop();
                    mChatService = null;
                }
                mChatService = new BluetoothChatService(mContext, mHandlerOfSPP_LE);
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The address must be a valid hardware address string, as getRemoteDevice rejects
                // malformed ones with IllegalArgumentException.
                BluetoothDevice deviceSel = mBluetoothAdapter.getRemoteDevice(address);
                // Connection results come back through mHandlerOfSPP_LE, passed in above.
                mChatService.connect(deviceSel);
            }
        }
    }

    /**
     * The packet at the head of SendbufferList, or null when a disconnect cleared the queue after
     * the caller saw it non-empty.
     */
    private static byte[] queueHead() {
        try {
            return CommonDefine.SendbufferList.get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    // 数据发送线程
    private Runnable sRunnable = new Runnable() {
        // Per-packet counters kept on the runnable. OutTimeCnt counts 10 ms waits and RetryCnt
        // counts timeouts.
        int OutTimeCnt = 0;
        int RetryCnt = 0;

        @Override
        public void run() {
            while (isRunning) {
                if (CommonDefine.ConnectState.equals("YES")) {
                    if ((CommonDefine.SendbufferList != null) && (!CommonDefine.SendbufferList.isEmpty())) {
                        byte[] packbuf = queueHead();
                        // Null means a disconnect emptied the queue between the isEmpty check and
                        // the read, so the outer loop starts over.
                        if (packbuf == null) {
                            continue;
                        }
                        if (packbuf != null && packbuf.length > 0) {
                            // Clearing the flag before sending ensures only a reply to this send
                            // ends the wait.
                            CommonDefine.U0RcvFrameFlg = 0;
                            OutTimeCnt = 0;
                            RetryCnt = 0;
                            SPP_LESendPack(packbuf, packbuf.length);
                            // Polls every 10 ms until code outside this file sets U0RcvFrameFlg or
                            // the link drops.
                            while ((CommonDefine.U0RcvFrameFlg == 0) && (CommonDefine.ConnectState.equals("YES"))) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    System.out.println("BUG sThread Delay Thread.sleep InterruptedException");
                                }
                                // A resend request resets reception counters and resends whatever
                                // is now at the head.
                                if (CommonDefine.BTS_Again) {
                                    CommonDefine.BTS_Again = false;
                                    clearRecFlag();
                                    if ((CommonDefine.SendbufferList != null) && (!CommonDefine.SendbufferList.isEmpty())) {
                                        packbuf = queueHead();
                                        if (packbuf == null) {
                                            // This continue restarts the wait loop and skips the
                                            // timeout tick for this pass.
                                            continue;
                                        }
                                        if (packbuf != null && packbuf.length > 0) {
                                            SPP_LESendPack(packbuf, packbuf.length);
                                        } else {
                                            if (CommonDefine.SendbufferList.size() > 0) {
                                                CommonDefine.SendbufferList.remove(0);
                                            }
                                            continue;
                                        }

                                    }
                                }
                                OutTimeCnt++;
                                // After 501 polls, roughly 5 s, the head is resent.
                                if (OutTimeCnt > 500) {
                                    OutTimeCnt = 0;
                                    System.out.println("BUG BT Send OutTimeCnt !!! =" + OutTimeCnt);
                                    if ((CommonDefine.SendbufferList != null) && (!CommonDefine.SendbufferList.isEmpty())) {
                                        packbuf = queueHead();
                                        if (packbuf == null) {
                                            continue;
                                        }
                                        if (packbuf != null && packbuf.length > 0) {
                                            clearRecFlag();
                                            SPP_LESendPack(packbuf, packbuf.length);
                                        } else {
                                            if (CommonDefine.SendbufferList.size() > 0) {
                                                CommonDefine.SendbufferList.remove(0);
                                            }
                                            continue;
                                        }
                                    }
                                    RetryCnt++;
                                    // The fifth timeout, after roughly 25 s, reports a connection
                                    // error, tells the UI, and abandons the wait. The packet is
                                    // then removed below even though it was never acknowledged.
                                    if (RetryCnt >= 5) {
                                        Message message = Message.obtain();
                                        message.what = WHAT_IS_CONNECT_ERROR;
                                        mHandler.sendMessage(message);

                                        // 发送一条广播，通知主界面更新控件状态
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                                        intent.putExtra("msg", "BoardCast_FlashUI_ConnectStateOFMsg");
                                        mContext.sendBroadcast(intent);
                                        break;
                                    }
                                }
                            }
                            // Drops the head after acknowledgement, abandonment, or disconnect.
                            // The catch covers a clear by disconnectSet racing this size check.
                            if (CommonDefine.SendbufferList.size() > 0) {
                                try {
                                    CommonDefine.SendbufferList.remove(0);//第一条缓存的数据已经发送,从列表移除
                                } catch (IndexOutOfBoundsException e) {
                                    // The queue was cleared by a disconnect after the check above.
                                }
                            }

                            // An empty queue ends the sound-effect send. The first drain after a
                            // connect posts WHAT_IS_SYNC_SUCESS once, guarded by
                            // U0SynDataSucessFlg.
                            if (CommonDefine.SendbufferList.size() == 0) {
                                mCurrentSoundEffects = false;
                                if (CommonDefine.ConnectState.equals("YES")) {
                                    if (!CommonDefine.U0SynDataSucessFlg) {
                                        CommonDefine.U0SynDataSucessFlg = true;
                                        Message message = Message.obtain();
                                        message.what = WHAT_IS_SYNC_SUCESS;
                                        mHandler.sendMessage(message);
                                    }
                                }
                            }
                        } else {
                            // Zero-length packets are discarded without sending.
                            if (CommonDefine.SendbufferList.size() > 0) {
                                CommonDefine.SendbufferList.remove(0);
                            }
                        }
                    } else {
                        // When idle and neither flag is set, waits 500 ms and then polls the board
                        // with an LED request.
                        if ((mCurrentSoundEffects == false) && (UDiskMusicUtil.mUDiskSynchronization == false)) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            checkLedPackage();
                        }
                    }
                }

                // While disconnected, each pass sleeps 2 s rather than re-checking continuously.
                if (!CommonDefine.ConnectState.equals("YES")) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // BLE板子发LED_DATA包
    private void checkLedPackage() {
        // Runs on the sender thread and blocks it until a reply arrives or the wait gives up. With
        // isCascade 1, successive calls alternate host and cascade buffers as intLEDLoop flips
        // 0→1→0. Otherwise the host buffer is always used and intLEDLoop resets to 0.
        int OutTimeCnt = 0;
        int RetryCnt = 0;
        clearRecFlag();
        CommonDefine.U0RcvFrameFlg = 0;
        if (CommonDefine.isCascade == 1) {   //背光灯联级时,先交替发送宿主和客        主请求包
            if (CommonDefine.intLEDLoop == 0) {
                CommonDefine.SendLEDBuffer = CommonDefine.hostsLEDBuffer;
                CommonDefine.intLEDLoop = 1;
            } else {
                CommonDefine.SendLEDBuffer = CommonDefine.cascadeLEDBuffer;
                CommonDefine.intLEDLoop = 0;
            }
        } else {
            CommonDefine.SendLEDBuffer = CommonDefine.hostsLEDBuffer;
            CommonDefine.intLEDLoop = 0;
        }
        // A null buffer sends nothing, but the wait below still runs until a reply, disconnect, or
        // error.
        if (CommonDefine.SendLEDBuffer != null) {
            SPP_LESendPack(CommonDefine.SendLEDBuffer, CommonDefine.SendLEDBuffer.length);
        }
        while ((CommonDefine.U0RcvFrameFlg == 0) && (CommonDefine.ConnectState.equals("YES"))) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                System.out.println("BUG sThread bt pack LED_DATA  InterruptedException");
            }
            if (CommonDefine.BTS_Again) {
                CommonDefine.BTS_Again = false;
                System.out.println("BUG ## Channel OutTimeCnt BTS_Again,LED_DATA Send again2");
                clearRecFlag();
                if (CommonDefine.SendLEDBuffer != null) {
                    SPP_LESendPack(CommonDefine.SendLEDBuffer, CommonDefine.SendLEDBuffer.length);
                }
            }
            OutTimeCnt++;
            // The timeout here is 1001 polls, roughly 10 s, twice the sender loop's.
            if (OutTimeCnt > 1000) {
                OutTimeCnt = 0;
                clearRecFlag();
                if (CommonDefine.SendLEDBuffer != null) {
                    SPP_LESendPack(CommonDefine.SendLEDBuffer, CommonDefine.SendLEDBuffer.length);
                }
                RetryCnt++;
                // The second timeout, after about 20 s, posts a connection error. Unlike the
                // sender loop, it sends no ConnectStateOFMsg broadcast.
                if (RetryCnt >= 2) {
                    Message message = Message.obtain();
                    message.what = WHAT_IS_CONNECT_ERROR;
                    mHandler.sendMessage(message);
                    break;
                }
            }
        }
    }

    /**
     * 清零接收的标志位
     */
    private static void clearRecFlag() {
        // Resets reception counters so a partly received frame is discarded before a resend. It
        // also clears BTS_Again so a pending resend request does not fire again.
        CommonDefine.U0HeadFlg = 0;
        CommonDefine.U0DataCnt = 0;
        CommonDefine.U0HeadCnt = 0;
        CommonDefine.BTS_Again = false;
    }

    /**
     * 服务停止时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before interrupt so that a sleep woken by the interrupt leads the
        // loop to re-check isRunning and exit.
        isRunning = false;
        if (sThread != null) {
            sThread.interrupt();
            sThread = null;
        }
        // The running thread keeps its own reference to the runnable, so nulling the field does
        // not stop it.
        sRunnable = null;
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
        if (mHandler != null) {
            // Passing null removes every pending message on the static handler, so queued connect
            // or sync results are not delivered after teardown.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mChatService != null) {
            mChatService.stop();
            mChatService = null;
        }
        clearRecFlag();
    }
}
