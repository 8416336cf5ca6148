package com.vellavio.music.chs.mesh_box.activity;

import com.vellavio.music.chs.bluetooth.spp_ble.DeviceListActivity;
import com.vellavio.music.chs.mesh_box.data.MeshDefine;

import java.util.Collections;
import java.util.List;

/**
 * Gateway picker for the mesh box (MeshFragment): lists the devices named like
 * MeshDefine.BT_Paired_Name_DSP_MBOX and has ServiceOfCom connect the chosen one, as DeviceListActivity does.
 */
public class BluetoothSearchActivity extends DeviceListActivity {

    @Override
    protected List<String> matchNames() {
        return Collections.singletonList(MeshDefine.BT_Paired_Name_DSP_MBOX);
    }
}
