/*
 * Lists the existing smart scenes from MeshUtils.meshSmartSceneList so one can be chosen as an
 * action for the scene being built in SmartSceneCreateActivity. Picking a scene stores its
 * serialId in MeshUtils.tempSmartOrderSerial, sets tempSmartOrder to a new bean of type 65533 and
 * opens SmartOrderSelectActivity. The screen closes on the broadcast that confirms the order or
 * reports a disconnection.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.SmartSceneSelectAdapter;
import com.vellavio.music.chs.mesh_box.bean.SmartOrderBean;

public class SmartSceneSelectActivity extends AppCompatActivity {


    private ImageView ivBack;
    private RecyclerView recyclerMeshSmart;

    private SmartSceneSelectAdapter smartSceneSelectAdapter;
    private CHS_Broad_FLASHUI_BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_smart_scene_list);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that setBroadcast registered in onCreate.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }


    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        recyclerMeshSmart = findViewById(R.id.recycler_mesh_smart);
    }

    private void initData() {

        ivBack.setOnClickListener(v -> finish());


        smartSceneSelectAdapter = new SmartSceneSelectAdapter(this);
        // position indexes meshSmartSceneList, the same list given to the adapter below. Target
        // list and append mode are not set here; they come from the static fields the create
        // screen set before starting this activity.
        smartSceneSelectAdapter.setClickListener(position -> {

            MeshUtils.tempSmartOrderSerial = MeshUtils.meshSmartSceneList.get(position).serialId;
            SmartOrderBean smartOrderBean = new SmartOrderBean();

            smartOrderBean.meshDeviceType = 65533;
            smartOrderBean.meshWaveId = 0;
            smartOrderBean.deviceName = "";
            smartOrderBean.deviceImage = "";
            MeshUtils.tempSmartOrder = smartOrderBean;
            Intent intent = new Intent(this, SmartOrderSelectActivity.class);
            startActivity(intent);
        });


        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(RecyclerView.VERTICAL);
        recyclerMeshSmart.setLayoutManager(layoutManager2);
        recyclerMeshSmart.setAdapter(smartSceneSelectAdapter);
        smartSceneSelectAdapter.setList(MeshUtils.meshSmartSceneList);
        smartSceneSelectAdapter.notifyDataSetChanged();




    }


    private void setBroadcast() {
        broadcastReceiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on this action must carry a "msg" extra; without it this line
            // throws.
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  SmartDeviceListActivity BroadcastReceiver msg:" + msg);

            // This screen only closes here. The create screen's receiver handles the same message
            // and adds the order to its draft.
            if (msg.equals("BoardCast_Mesh_Order_Select_Confirm")) {
                finish();
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // A false state, also the default when the extra is missing, closes the screen.
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    finish();
                }
            }

        }
    }


}
