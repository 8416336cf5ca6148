/*
 * Lets the user pick one connected mesh device for a smart order, shown as a two-column grid built
 * from MeshUtils.meshConnectedNodeList. Tapping a device stores its type, wave id, name and image
 * in a new SmartOrderBean in MeshUtils.tempSmartOrder and opens SmartOrderSelectActivity. The
 * choice is passed through that shared field, not through intent extras. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, closes the screen when the order choice is
 * confirmed or the box connection is lost.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.SmartDeviceSelectAdapter;
import com.vellavio.music.chs.mesh_box.bean.SmartOrderBean;
import com.vellavio.music.chs.tool.SpaceItemDecoration;

public class SmartDeviceSelectActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView recyclerMeshDevice;
    private SmartDeviceSelectAdapter smartDeviceSelectAdapter;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_smart_device_list);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Null only if onCreate did not reach setBroadcast.
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    private void initView () {

        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        recyclerMeshDevice = findViewById(R.id.recycler_mesh_device);

    }

    private void initData () {

        ivBack.setOnClickListener(v -> {
            finish();
        });

        // The shared flag MeshUtils.tempSmartOrderCondition picks the title, so it must be set
        // before this screen opens.
        tvTitle.setText(MeshUtils.tempSmartOrderCondition ? R.string.mesh_device_changes : R.string.mesh_device_control);

        smartDeviceSelectAdapter = new SmartDeviceSelectAdapter(this);
        smartDeviceSelectAdapter.setClickListener((meshDeviceType, meshWaveId, deviceName, deviceImage) -> {

            SmartOrderBean smartOrderBean = new SmartOrderBean();
            smartOrderBean.meshDeviceType = meshDeviceType;
            smartOrderBean.meshWaveId = meshWaveId;
            smartOrderBean.deviceName = deviceName;
            smartOrderBean.deviceImage = deviceImage;

            // Each tap replaces the previous choice; only the last device picked stays in the
            // shared field.
            MeshUtils.tempSmartOrder = smartOrderBean;

            Intent intent = new Intent(SmartDeviceSelectActivity.this, SmartOrderSelectActivity.class);
            startActivity(intent);

        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(10, 10, 2);
        recyclerMeshDevice.addItemDecoration(spaceItemDecoration);
        recyclerMeshDevice.setLayoutManager(gridLayoutManager);
        recyclerMeshDevice.setAdapter(smartDeviceSelectAdapter);

        // The list is read once at creation and not refreshed while the screen is open.
        smartDeviceSelectAdapter.setList(MeshUtils.meshConnectedNodeList);
        smartDeviceSelectAdapter.notifyDataSetChanged();

    }


    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    /**
     * Expects every intent with this action to carry a "msg" string extra.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  SmartDeviceListActivity BroadcastReceiver msg:" + msg);

            if (msg.equals("BoardCast_Mesh_Order_Select_Confirm")) {

                // Finishing here too means going back after confirming does not return to this
                // picker.
                finish();

            }else if (msg.equals("BoardCast_MeshBox_Connection_State")) {

                boolean state = intent.getBooleanExtra("state", false);
                // A state of true is ignored; only a lost connection closes the screen.
                if (!state) {
                    finish();
                }

            }

        }
    }

    private void setBroadcast () {

        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // Only broadcasts from this app are delivered, matching the intents sent on the same
        // action elsewhere in the mesh screens.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

}
