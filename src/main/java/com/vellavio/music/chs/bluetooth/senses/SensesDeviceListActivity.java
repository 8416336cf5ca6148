package com.vellavio.music.chs.bluetooth.senses;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cyvotra.bluetooth.Define;
import com.cyvotra.bluetooth.bean.CHSBLESelectedDeviceBean;
import com.google.gson.Gson;
import com.vellavio.music.R;
import com.vellavio.music.chs.bluetooth.spp_ble.DeviceListActivity;

import java.util.List;

/**
 * BLE device picker for the Senses page (opened by bluetooth.OpenBluetooth). It scans for devices whose
 * name contains one of the page's MatchKey names (Define.BT_Paired_Name; "DSP Play ble" excluded) and
 * tells the page its choice on the Senses UI action: BoardCast_DeviceUI_Data with the selected device
 * as JSON, CANCEL_SELECT_Device when left without a choice, NO_FOUND_Device when a scan found nothing.
 */
@SuppressLint("MissingPermission")
public class SensesDeviceListActivity extends DeviceListActivity {
    private static final long SCAN_PERIOD_MS = 10000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner mScanner;
    private boolean mScanning;
    private boolean mAnswered;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (device != null) {
                addDevice(device, result.getRssi() + " dBm");
            }
        }
    };

    @Override
    protected List<String> matchNames() {
        return Define.BT_Paired_Name;
    }

    @Override
    protected boolean isWanted(String name) {
        return super.isWanted(name) && !name.contains("DSP Play ble");
    }

    @Override
    protected void startSearch() {
        try {
            mScanner = mBtAdapter.getBluetoothLeScanner();
            if (mScanner == null) {
                onSearchFinished();
                return;
            }
            mTitle.setText(R.string.text_searching_devices);
            mScanner.startScan(mScanCallback);
            mScanning = true;
            mHandler.postDelayed(() -> {
                stopSearch();
                onSearchFinished();
            }, SCAN_PERIOD_MS);
        } catch (SecurityException e) {
            System.out.println("BUG SensesDeviceListActivity scan: " + e);
            finishWithNothing();
        }
    }

    @Override
    protected void stopSearch() {
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning && mScanner != null) {
            mScanning = false;
            try {
                mScanner.stopScan(mScanCallback);
            } catch (SecurityException | IllegalStateException ignored) {
            }
        }
    }

    @Override
    protected void onSearchFinished() {
        super.onSearchFinished();
        if (mDevices.isEmpty()) {
            answer(Define.NO_FOUND_Device, null);
            finish();
        }
    }

    @Override
    protected void onDevicePicked(BluetoothDevice device) {
        CHSBLESelectedDeviceBean bean = new CHSBLESelectedDeviceBean();
        bean.setCode("1");
        bean.setMsg("Select device");
        bean.setDeviceName(device.getName());
        bean.setPeripheralUUID(device.getAddress());
        answer(Define.BoardCast_DeviceUI_Data, new Gson().toJson(bean));
        finish();
    }

    @Override
    protected void finishWithNothing() {
        answer(Define.CANCEL_SELECT_Device, null);
        finish();
    }

    private void answer(String msg, String data) {
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        Intent intent = new Intent("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        intent.setPackage(getPackageName());
        intent.putExtra("msg", msg);
        if (data != null) {
            intent.putExtra("data", data);
        }
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        stopSearch();
        super.onDestroy();
    }
}
