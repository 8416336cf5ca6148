/*
 * Drives an over-the-air firmware update for a mesh speaker box, from checking for a version to
 * flashing the device over Bluetooth LE. The screen waits for a broadcast with the device's
 * firmware version, asks the server whether a newer build exists, and keeps the result in the
 * shared valueUpdate state. Tapping the update area either downloads the file or reuses a cached
 * copy, then asks the device to enter upgrade mode through MeshUtils. A later broadcast starts the
 * flash: the file is read into memory and streamed by a BleOTAClient whose GATT events come back
 * through the inner GattCallback. Broadcast progress and callbacks update the progress ring, and a
 * successful end acknowledgement closes the screen.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.vellavio.music.R;
import com.vellavio.music.base.BaseApp;
import com.vellavio.music.utils.DownloadUtil;
import com.vellavio.music.utils.Tool;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.bean.SystemFirmwareBean;
import com.vellavio.music.chs.mesh_box.data.MeshDefine;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.ota.BleOTAClient;
import com.vellavio.music.chs.mesh_box.ota.message.BleOTAMessage;
import com.vellavio.music.chs.mesh_box.ota.message.EndCommandAckMessage;
import com.vellavio.music.chs.mesh_box.ota.message.StartCommandAckMessage;
import com.vellavio.music.chs.mesh_box.view.CircleProgressView;
import com.vellavio.music.utils.JUtils;
import com.vellavio.music.net.NewBaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.vellavio.music.utils.ToastUtil;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * The activity owns the OTA client, the broadcast receiver and the wake lock, and releases all
 * three in onDestroy.
 */
public class FirmwareUpdateActivity extends AppCompatActivity  {
    private ImageView ivBack,ivUpdateBackground;
    private TextView tvProgress,tvVersionHint,tvCurrentVersion;
    private com.vellavio.music.chs.mesh_box.view.CircleProgressView circleProgress;
    private RelativeLayout layoutUpdate;
    private MeshLoadingDialog meshLoadingDialog = null;
    /**
     * Created on a worker thread in connect and set back to null by close, so it is non-null only
     * while an OTA session is open.
     */
    private BleOTAClient mOtaClient;
    /**
     * Version reported by the device in the firmware broadcast; it defaults to 0 when the extra is
     * absent.
     */
    private int mVersion;
    /**
     * Update state: 0 means no newer firmware or the query failed, 1 means download needed, 2
     * means downloading, 3 means the file is already cached, and 4 means flashing has begun.
     */
    private int valueUpdate = 0;
    /**
     * Full download URL and its last path segment, set only when the server reports a newer
     * version.
     */
    private String mUrlUpdate;
    String mFileNameUpdate;
    /**
     * Shared across every reconnect attempt and never reset, so one session gets at most three
     * retries in total.
     */
    public int retryCount =3;
    /**
     * Kept in a field so that a retry in onConnectionStateChange reconnects with the same callback
     * object.
     */
    private GattCallback gattCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_firmware_update);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Views must be bound before initData attaches listeners to them.
        initView();
        initData();
        // The receiver is registered before the version request, so the version broadcast that
        // triggers the server query can be received.
        setBroadcast();
        // The dialog stays up until getMeshFirmwareInfo resolves, either way.
        showMeshLoadingDialog();
        MeshUtils.getMeshFirmware();
        // A BLE-OTA folder under the app's external files directory is created on start if it is
        // missing.
        File defaultDir  = getDefaultBinDir();
        if (!defaultDir.exists()) {
            defaultDir.mkdirs();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // 清空Handler消息和回调，防止内存泄漏和异常回调
        mhandle.removeCallbacksAndMessages(null);
        // Ends any open OTA session after pending handler work is dropped, so no queued message
        // touches a closed client.
        close();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        layoutUpdate = findViewById(R.id.layout_update);
        ivUpdateBackground = findViewById(R.id.iv_update_background);
        circleProgress = findViewById(R.id.circle_progress);
        tvProgress = findViewById(R.id.tv_progress);
        tvVersionHint = findViewById(R.id.tv_version_hint);
        tvCurrentVersion = findViewById(R.id.tv_current_version);
    }
    private void initData() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
        // Shows a full ring while idle; download and OTA progress overwrite it later.
        circleProgress.setProgress(100);
        layoutUpdate.setOnClickListener(view -> {
            // Clicks do nothing in states 0, 2 and 4.
            if(valueUpdate ==1){
                if(!JUtils.isNetworkAvailable()){
                    ToastUtil.showToast(FirmwareUpdateActivity.this,getString(R.string.mesh_home_error_network));
                    return;
                }
                showMeshLoadingDialog();
                // Moving to 2 makes further clicks do nothing while this download runs, so only
                // one download is started.
                valueUpdate =2;
                // 已检测到新固件，直接进入下载界面
                DownloadUtil.downloadFile(
                        mUrlUpdate,
                        Tool.getOTAFilePath(FirmwareUpdateActivity.this)+"/"+MeshUtils.getMeshFirmwareUpdateType,
                        mFileNameUpdate,
                        mFileNameUpdate,
                        true,
                        new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                // Download callbacks post to mhandle so the UI work runs on the
                                // main thread: what 2 carries the file name, what 1 carries the
                                // percent.
                                Message message = new Message();
                                message.what = 2;
                                message.obj = mFileNameUpdate;
                                mhandle.sendMessage(message);
                            }

                            @Override
                            public void onDownloading(int progress) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = progress;
                                mhandle.sendMessage(message);
                            }

                            @Override
                            public void onDownloadFailed() {
                                // The loading dialog closes and the update button downloads again.
                                runOnUiThread(() -> {
                                    valueUpdate = 1;
                                    dismissMeshLoadingDialog();
                                });
                            }
                        }
                );
            }else if(valueUpdate ==3){
                // The firmware is already on disk, so the download is skipped and the device is
                // asked to upgrade straight away.
                showMeshLoadingDialog();
                MeshUtils.postMeshFirmwareUpgrade();
            }
        });

    }

    private void getMeshFirmwareInfo(){
         // Release notes and metadata are requested in Chinese or English, following the app's
         // language setting.
         String lang=MultiLanguageUtil.getInstance().isZh()?"zh":"en";
        RetrofitUtil.obtainApi(ServiceApi.class).getMeshFirmwareInfo(MeshUtils.getMeshFirmwareUpdateType+"",lang)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<SystemFirmwareBean>>() {
                    @Override
                    public void onNext(NewBaseResponse<SystemFirmwareBean> systemFirmwareBeanBaseResponse) {
                        // When errcode is nonzero, only the dialog is dismissed; the state and
                        // labels stay as they were.
                        if (systemFirmwareBeanBaseResponse.errcode == 0) {
                            // Only a strictly higher server version counts as an update; an equal
                            // version goes to the latest-version branch.
                            if (systemFirmwareBeanBaseResponse.data.version > mVersion) {
                                String InternetfileName = systemFirmwareBeanBaseResponse.data.getUrl();
                                // 检测到新固件
                                String[] name = InternetfileName.split("/");
                                // The cache file name is the last URL segment, e.g.
                                // "a/b/fw_v12.bin" gives "fw_v12.bin".
                                String fileName =name[name.length-1];
                                mUrlUpdate = InternetfileName;
                                mFileNameUpdate =fileName;
                                // A cached file with the same name skips the download (state 3);
                                // otherwise the whole type folder is deleted to drop older builds
                                // before a fresh download (state 1).
                                if(Tool.existsFileName(Tool.getOTAFilePath(FirmwareUpdateActivity.this)+"/"+MeshUtils.getMeshFirmwareUpdateType,mFileNameUpdate)){
                                    valueUpdate =3;
                                }else{
                                    Tool.delOTAFileOrDir(Tool.getOTAFilePath(FirmwareUpdateActivity.this)+"/"+MeshUtils.getMeshFirmwareUpdateType);
                                    valueUpdate =1;
                                }
                                tvVersionHint.setText(getString(R.string.mesh_update_new_version));
                            } else {
                                valueUpdate = 0;
                                tvVersionHint.setText(getString(R.string.mesh_update_latest_version));
                            }
                            // The version is shown with dots, e.g. 123 becomes "V1.2.3".
                            tvCurrentVersion.setText(getString(R.string.mesh_update_current_version) +"V"+ addDotToSecondLastChar(mVersion));
                        }
                        dismissMeshLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 请求异常
                        valueUpdate = 0;
                        tvVersionHint.setText(getString(R.string.mesh_update_latest_version));
                        tvCurrentVersion.setText(getString(R.string.mesh_update_current_version) +"V"+ addDotToSecondLastChar(mVersion));
                        dismissMeshLoadingDialog();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Inserts a dot before the last digit, then another before the second-to-last digit of the
     * original string. For example, 123 becomes "12.3" after the first insert and "1.2.3" after
     * the second.
     */
    public String addDotToSecondLastChar(int version) {
        String versionStr = String.valueOf(version);
        // 确保输入的字符串长度足够，例如至少有两位数
        if (versionStr.length() < 2) {
            return versionStr;
        }
        // 在倒数第二位后面插入小数点
        StringBuilder sb = new StringBuilder(versionStr);
        // Both inserts use offsets from the original length. The first dot sits after the second
        // one's position, so the second insert still lands before the original tens digit.
        sb.insert(versionStr.length() - 1, ".");
        // 再在原字符串倒数第三位后面插入小数点
        sb.insert(versionStr.length() - 2, ".");
        return sb.toString();
    }

    /**
     * A single dialog is reused. The isAdded check keeps a repeat call from adding the same
     * fragment twice while it is showing.
     */
    public void showMeshLoadingDialog() {
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(getFragmentManager(), "");
        }
    }

    public void dismissMeshLoadingDialog() {
        // Dismisses only when the dialog is visible, so calling this with no dialog shown does
        // nothing.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj is the boxed percent from onDownloading.
                    circleProgress.setProgress(((int) msg.obj));
                    ivUpdateBackground.setVisibility(View.GONE);
                    tvProgress.setVisibility(View.VISIBLE);
                    tvProgress.setText(msg.obj + "%");
                    tvVersionHint.setText(getString(R.string.mesh_update_downloading));
                    break;
                case 2:
                    // Once the download is done, it asks the device to upgrade, the same as the
                    // cached-file path of state 3.
                    MeshUtils.postMeshFirmwareUpgrade();
                    break;
            }
        }
    };

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // The same action is used by UpdateFile's reset broadcast. RECEIVER_NOT_EXPORTED limits
        // senders to this app.
        filter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on this action must carry a "msg" extra; without it, this line
            // throws.
            String serversToastString = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  FirmwareUpdateActivity BroadcastReceiver msg:" + serversToastString);
            if (serversToastString.equals("BoardCast_MeshBox_Connection_State")) {
                boolean connectState = intent.getBooleanExtra("state", false);
                // During flashing (state 4), the mesh link drops after the reset and the OTA
                // connection takes over, so a disconnect only closes the screen before that point.
                if (!connectState &&  valueUpdate!=4) {
                    dismissMeshLoadingDialog();
                    finish();
                }
            } else if (serversToastString.equals("BoardCast_Mesh_Get_Firmware")) {
                mVersion =intent.getIntExtra("version",0);
                // Each version broadcast triggers a fresh server query.
                getMeshFirmwareInfo();
            } else if (serversToastString.equals("BoardCast_Mesh_Firmware_Update")) {
                // State 4 keeps the wake lock in onPause and stops mesh disconnects from finishing
                // the screen.
                valueUpdate =4;
                // The path matches the download target: the OTA folder, the update type, then the
                // cached file name.
                String path=Tool.getOTAFilePath(FirmwareUpdateActivity.this)+"/"+MeshUtils.getMeshFirmwareUpdateType+"/"+mFileNameUpdate;
                File laserDsrFile = new File(path);
                UpdateFile(laserDsrFile);
            } else if (serversToastString.equals("BoardCast_OTA_Update_Progress")) {
               // The client's current and total counters are turned into a percent for the ring
               // and the label.
               double progress = BleOTAClient.Companion.getCurrentProcess() / BleOTAClient.Companion.getTotalProcess() * 100.0;
                tvVersionHint.setText(getString(R.string.mesh_update_upgrading_ota));
                circleProgress.setProgress((float) progress);
                ivUpdateBackground.setVisibility(View.GONE);
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(((int) progress) + "%");
            }
        }
    }

    PowerManager.WakeLock wakeLock = null;
    private void acquireWakeLock() {
        // Any earlier lock is released first, so repeated pauses never stack locks.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BLE:TemporaryLock");
        // The timeout makes the lock release itself even if onDestroy never runs.
        wakeLock.acquire(15 * 60 * 1000L); // 15 minutes
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Activity不可见时也要保活
        if (valueUpdate == 4) {
            acquireWakeLock();
        }
    }


    /**
     * It validates the firmware file, resets the mesh box, derives the device's Bluetooth address
     * and hands a content Uri to connect. Any exception in that chain is shown as a toast.
     */
    public void UpdateFile(File file) {
        if (!file.exists())
        {
            ToastUtil.showToast(FirmwareUpdateActivity.this,"文件不存在");
            return;
        }
        tvVersionHint.setText(getString(R.string.mesh_update_preparing_connect_ota));
        try {
            MeshDefine.isPasswordValidating = true;
            Intent intent = new Intent();
            // This activity's own receiver also gets this broadcast, but it has no branch for
            // "BoardCast_MeshBox_Reset", so here it is ignored.
            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
            intent.putExtra("msg", "BoardCast_MeshBox_Reset");
            intent.putExtra("toast", false);
            sendBroadcast(intent);
            // 发升级指令后的地址
            StringBuilder meshAddress = new StringBuilder();
            // Each address value becomes two upper-case hex digits plus a colon, e.g. 0x5 gives
            // "05:" and 0xAB gives "AB:".
            for (int i = 0; i < MeshUtils.firmwareUpdateAddress.length; i++) {
                String address = Integer.toHexString(MeshUtils.firmwareUpdateAddress[i]).toUpperCase();
                if(address.length()==1){
                    meshAddress.append("0").append(address).append(":");
                }else{
                    meshAddress.append(address).append(":");
                }
            }
            // 去掉末尾的冒号
            String mac =meshAddress.substring(0, meshAddress.length() - 1);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // getRemoteDevice throws for a malformed address string, which the catch below also
            // reports.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
            if (device != null)
            {

                Uri uri;
                // On API 24 and later, when the app also targets 24 or later, a FileProvider
                // content Uri with authority "<package>.fileprovider" is used; otherwise a plain
                // file Uri is used.
                if (getApplicationInfo().targetSdkVersion >= 24 && Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                connect(uri, device);
            }
            else
            {
                ToastUtil.showToast(FirmwareUpdateActivity.this,"当前蓝牙不存在");
            }
        } catch (Exception e) {
            ToastUtil.showToast(FirmwareUpdateActivity.this,e.getMessage());
        }

    }

    /**
     * Safe to call repeatedly; the null check makes later calls no-ops.
     */
    private void close() {
        if (mOtaClient != null) {
            mOtaClient.close();
            mOtaClient = null;
        }
    }
    private void connect(Uri uri, BluetoothDevice device) {
        // Any previous session is closed first, so only one client talks to the device.
        close();
        tvVersionHint.setText(getString(R.string.mesh_update_connecting_ota));
        // The file is read on a worker thread, because the whole firmware is loaded into memory in
        // 1 KB chunks before the client is built.
        new Thread(() -> {
            try {
                InputStream is = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while (is != null && (length = is.read(buffer)) > 0) {
                    out.write(buffer, 0, length);
                }
                if (is != null) {
                    is.close();
                }
                byte[] firmware = out.toByteArray();
                mOtaClient = new BleOTAClient(this, device, firmware);
                gattCallback = new GattCallback();
                // Connection progress arrives only through gattCallback from here on.
                mOtaClient.connect(gattCallback);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();

    }

    /**
     * Callbacks arrive on a Bluetooth thread, so most UI changes go through updateStatus, which
     * switches to the UI thread.
     */
    private class GattCallback extends BleOTAClient.GattCallback {
        @Override
        public void onConnectionStateChange(@NotNull BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // A nonzero status reconnects while retries remain. With retryCount at 3, the first
            // three failures reconnect and the fourth is reported, which also closes the client.
            if (status != 0) {
                if(retryCount>0&& mOtaClient !=null){
                    mOtaClient.connect(gattCallback);
                    retryCount--;
                }else{
                    updateStatus("Status error: " + status, false);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                updateStatus("Disconnected", false);

            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                updateStatus("Connected", true);

            }
        }

        @Override
        public void onServicesDiscovered(@NotNull BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Each failed check reports and closes the client. The service and firmware
            // characteristic must both exist before ota() starts the transfer.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                updateStatus("Discover services failed, status=" + status, false);

                return;
            }
            if (mOtaClient.getService() == null) {
                updateStatus("Discover service failed", false);

                return;
            }
            if (mOtaClient.getRecvFwChar() == null) {
                updateStatus("Discover FW CHAR failed", false);
                return;
            }
            tvVersionHint.setText(getString(R.string.mesh_update_start_upgrade_ota));
            mOtaClient.ota();
            // These characteristics are checked only after the transfer has started, so a missing
            // one stops the client through updateStatus.
            if (mOtaClient.getProgressChar() == null) {
                updateStatus("Discover PROGRESS CHAR failed", false);
                return;
            }
            if (mOtaClient.getCommandChar() == null) {
                updateStatus("Discover COMMAND CHAR failed", false);
                return;
            }
            if (mOtaClient.getCustomerChar() == null) {
                updateStatus("Discover CUSTOMER CHAR failed", false);
            }
        }

        @Override
        public void onDescriptorWrite(@NotNull BluetoothGatt gatt, @NotNull BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // A failed notification subscription names the characteristic UUID in the status
                // text.
                updateStatus("Set notification enabled failed, status=" + status + ", char={" + descriptor.getCharacteristic().getUuid() + "}", false);
            }
        }

        @Override
        public void onCharacteristicWrite(@NotNull BluetoothGatt gatt, @NotNull BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status != BluetoothGatt.GATT_SUCCESS ) {
                updateStatus("CharacteristicWrite failed, status=" + status, false);

            }
        }

        @Override
        public void onOTA(BleOTAMessage message) {
            super.onOTA(message);
            if (message instanceof StartCommandAckMessage) {
                StartCommandAckMessage ack = (StartCommandAckMessage) message;
                // Status 1 on the start acknowledgement means the device rejected the upgrade,
                // which ends the session.
                if (ack.getStatus() == 1) {
                    updateStatus("Device refuse OTA start request", false);
                }
            } else if (message instanceof EndCommandAckMessage) {
                EndCommandAckMessage ack = (EndCommandAckMessage) message;
                // Status 0 means success. updateStatus closes the client, then the ring is reset
                // and the screen finishes.
                if (ack.getStatus() == 0) {
                    updateStatus(getString(R.string.mesh_update_ota_upgrade_success), false);
                    runOnUiThread(() -> {
                        ToastUtil.showToast(FirmwareUpdateActivity.this,getString(R.string.mesh_update_ota_upgrade_success));
                        circleProgress.setProgress(100);
                        ivUpdateBackground.setVisibility(View.VISIBLE);
                        tvProgress.setVisibility(View.GONE);
                        dismissMeshLoadingDialog();
                        finish();
                    });
                } else if (ack.getStatus() == 1) {
                    updateStatus("Device refuse OTA end request", false);

                }
            }
        }

        @Override
        public void onMtuChanged(@NotNull BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onError(int status) {
            super.onError(status);
            updateStatus("Error: " + status, false);
        }
    }
    private File getDefaultBinDir() {
        // The folder is tied to the application's external files directory, so it needs
        // BaseApp.instance to be set.
        File dir = new File(BaseApp.instance.getExternalFilesDir(null), "BLE-OTA");
        return dir;
    }

    /**
     * A true isCon only shows the preparing text. Any false value closes the OTA client and shows
     * the given text, so every reported error ends the session.
     */
    private void updateStatus(String text,Boolean isCon) {
        runOnUiThread(() -> {
            if(isCon){
                tvVersionHint.setText(getString(R.string.mesh_update_preparing_upgrade_ota));
                return;
            }
            close();
            tvVersionHint.setText(text);
        });
    }
}
