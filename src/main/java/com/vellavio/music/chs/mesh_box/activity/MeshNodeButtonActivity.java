/*
 * Shows the selected mesh node's name as the title, and closes the screen when the node goes
 * offline or the mesh box connection drops. Leaving through the back key, the back icon or the
 * offline message first sets MeshUtils.tempNodeDeviceWave to 0. A dropped connection closes the
 * screen without touching that value. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, so messages are handled only while the activity exists.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;

public class MeshNodeButtonActivity extends AppCompatActivity {
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    private TextView tvTitle;
    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_button);
        // 状态栏深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The back key clears the stored wave value, just as the back icon does; default handling
        // then finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MeshUtils.tempNodeDeviceWave = 0;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is created in onCreate, so this check only matters if creation stopped
        // before setBroadcast ran.
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
    }

    private void initData() {
        tvTitle.setText(MeshUtils.tempNodeDeviceName);
        ivBack.setOnClickListener(v -> {
            MeshUtils.tempNodeDeviceWave = 0;
            finish();
        });
    }

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // Not exported, so only broadcasts sent from inside the app with this action reach the
        // receiver.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshNodeButtonActivity BroadcastReceiver msg:" + msg);
            // Both messages share one action and are told apart only by the "msg" extra string.
            if (msg.equals("BoardCast_Mesh_Nodal_Offline")) {
                // 离线的时候，退出节点
                MeshUtils.tempNodeDeviceWave = 0;
                finish();
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // Only a false state closes the screen; a missing extra also reads as false, and a
                // true state is ignored.
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    finish();
                }
            }
        }
    }
}
