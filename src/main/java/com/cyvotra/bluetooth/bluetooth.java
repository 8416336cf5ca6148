/*
 * Either asks the user to switch Bluetooth on or, when the adapter is already on, opens
 * SensesDeviceListActivity; a device with no adapter gets neither.
 */
package com.cyvotra.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.vellavio.music.chs.bluetooth.senses.SensesDeviceListActivity;

/**
 * 打开蓝牙: asks to switch the adapter on, or, when it is on, opens the Senses device list.
 */
public class bluetooth {

    public static void OpenBluetooth(Activity activity) {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return;
            }
            if (!bluetoothAdapter.isEnabled()) {
                // Started for result with Define.REQUEST_ENABLE_BT, so the caller's
                // onActivityResult receives the user's answer; this method does not open the
                // device list itself.
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Define.REQUEST_ENABLE_BT);
            } else {
                activity.startActivity(new Intent(activity, SensesDeviceListActivity.class));
            }
        } catch (SecurityException e) {
            // A missing Bluetooth permission is only logged, and the call then does nothing.
            e.printStackTrace();
        }
    }
}
