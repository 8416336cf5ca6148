package com.vellavio.music.chs.bluetooth.bleState;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvotra.bluetooth.SensesServiceOfCom;
import com.vellavio.music.chs.bluetooth.ServiceOfCom;

/**
 * 蓝牙开关状态：蓝牙关闭时走断开流程（通知设备页面未连接，拆除 DSP 和 Senses 链路）
 */
public class BluetoothStateBroadcastReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        // A device that drops is not necessarily a linked one; each link reports its own loss.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF)) {
            // The same report ServiceOfCom gives when its link is lost.
            Intent off = new Intent("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
            off.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE_JBL");
            off.putExtra("state", false);
            context.sendBroadcast(off);
            ServiceOfCom.disconnectSet();
            SensesServiceOfCom.disconnectSet();
        }
    }
}
