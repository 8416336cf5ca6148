/*
 * Checks that the device picker lists only the bonded device whose name matches, and that choosing
 * it connects the SPP link held by ServiceOfCom. Two bonded devices are set up, "DSP HD-1" and
 * "Headphones", and the list must show one row. After the click the test polls the main looper
 * until ServiceOfCom's static mChatService exists and reports connected. It then disconnects and
 * destroys the service so that static state does not carry into other tests.
 */
package com.vellavio.music.chs.bluetooth.spp_ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.ListView;
import android.view.ViewGroup;

import com.vellavio.music.chs.bluetooth.ServiceOfCom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The DSP page's device picker lists the matching paired device; picking it makes ServiceOfCom open the SPP link. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.vellavio.music.base.BaseApp.class)
public class DeviceListActivityTest {
    @Test
    public void pickingAMatchingDeviceConnectsTheLink() throws Exception {
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice dev = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        shadowOf(dev).setName("DSP HD-1");
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(other).setName("Headphones");
        shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(java.util.Arrays.asList(dev, other)));
        ServiceController<ServiceOfCom> service = Robolectric.buildService(ServiceOfCom.class).create();
        ActivityController<DeviceListActivity> c = Robolectric.buildActivity(DeviceListActivity.class).setup();
        ListView list = find(c.get().getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());
        // Row 0 is the only row, the matching device.
        list.performItemClick(list, 0, 0);
        // Up to 100 passes of idle plus 10 ms; the asserts after the loop fail the test if the
        // link never connected.
        for (int i = 0; i < 100 && (ServiceOfCom.mChatService == null || ServiceOfCom.mChatService.getState() != BluetoothChatService.STATE_CONNECTED); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(ServiceOfCom.mChatService);
        assertEquals(BluetoothChatService.STATE_CONNECTED, ServiceOfCom.mChatService.getState());
        ServiceOfCom.disconnectSet();
        service.destroy();
        ShadowBluetoothDevice.reset();
    }

    /**
     * Depth-first search of the view tree; returns the first ListView found, or null when there is
     * none.
     */
    private ListView find(android.view.View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = find(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }
}
