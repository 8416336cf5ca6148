/*
 * Runs SensesDeviceListActivity against Robolectric's shadow BLE scanner. The scanner holds two
 * scan results, only one of which matches the entry put in Define.BT_Paired_Name. The list must
 * show just that device. Clicking it must send one broadcast on the SENSWS action. Its msg is
 * Define.BoardCast_DeviceUI_Data, and its data extra is JSON naming the device and its address.
 */
package com.vellavio.music.chs.bluetooth.senses;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvotra.bluetooth.Define;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The Senses page's BLE picker lists the devices named by the page's MatchKey and hands the pick back to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.vellavio.music.base.BaseApp.class)
public class SensesDeviceListActivityTest {

    private static ScanResult result(BluetoothAdapter adapter, String mac, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Wraps the named device in a scan result with fixed record bytes and an RSSI of −60.
        return new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -60, 0);
    }

    /**
     * Depth-first search of the view tree for the first ListView, since the test has no id for it.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void pickReachesThePageAsTheSelectedDevice() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // BT_Paired_Name is a shared static list; it is cleared so this single entry is the only
        // name filter.
        Define.BT_Paired_Name.clear();
        Define.BT_Paired_Name.add("SENSES");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result(adapter, "C0:00:00:00:00:01", "SENSES-A1"));
        // A name without the filter entry, which must stay out of the list.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result(adapter, "C0:00:00:00:00:02", "Watch"));

        List<Intent> heard = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS"), Context.RECEIVER_NOT_EXPORTED);

        ActivityController<SensesDeviceListActivity> c = Robolectric.buildActivity(SensesDeviceListActivity.class).setup();
        ListView devices = list(c.get().getWindow().getDecorView());
        // Only SENSES-A1 passes the name filter.
        assertEquals(1, devices.getAdapter().getCount());
        devices.performItemClick(devices, 0, 0);
        // Drains the main looper so the broadcast sent on the click is delivered before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals(Define.BoardCast_DeviceUI_Data, heard.get(0).getStringExtra("msg"));
        JSONObject selected = new JSONObject(heard.get(0).getStringExtra("data"));
        assertEquals("SENSES-A1", selected.getString("DeviceName"));
        // PeripheralUUID carries the same MAC passed to getRemoteDevice.
        assertEquals("C0:00:00:00:00:01", selected.getString("PeripheralUUID"));
        Define.BT_Paired_Name.clear();
    }
}
