/*
 * Lets the user pick one command or condition for the smart order held in the shared MeshUtils
 * state, then writes the chosen command array and name back into that state. initData copies the
 * entries of the device whose numberSign matches the order's meshDeviceType, preselects an entry
 * whose name appears in the saved order name, and wires the confirm button, row clicks and volume
 * dialog around the single index positionSelect. On confirm it patches command values according to
 * device type, broadcasts a confirm message and closes; a lost-connection broadcast also closes
 * it.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.SmartOrderSelectAdapter;
import com.vellavio.music.chs.mesh_box.bean.SystemSceneBean;
import com.vellavio.music.chs.mesh_box.dialog.SmartVolumeSettingDialog;

import java.util.ArrayList;
import java.util.List;

public class SmartOrderSelectActivity extends AppCompatActivity {
    private ImageView ivBack, ivConfirm;
    private TextView tvTitle;
    private RecyclerView recyclerSmartOrder;

    private List<SystemSceneBean> mList = new ArrayList<>();
    private SmartOrderSelectAdapter smartOrderSelectAdapter;
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    /**
     * Index into mList of the chosen entry; -1 means nothing is chosen, which keeps the confirm
     * button disabled.
     */
    private int positionSelect = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_smart_order_list);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // initView must run before initData, because initData sets images and listeners on these
        // views.
        initView();
        initData();
        setBroadcast();
    }

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter BroadIntent = new IntentFilter();
        BroadIntent.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // The confirm button sends on this same action while this receiver is still registered, so
        // the receiver also gets the activity's own confirm message.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, BroadIntent, ContextCompat.RECEIVER_NOT_EXPORTED);  //注册广播BR
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {  //广播类型
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts on this action without a "msg" extra are ignored.
            Bundle extras = intent.getExtras();
            if (extras == null || extras.get("msg") == null) {
                return;
            }
            String Mode = extras.get("msg").toString(); //得到广播中得到的数据，并显示出来
            System.out.println("==BUG  SmartDeviceListActivity BroadcastReceiver msg:" + Mode);
            // Only the connection-state message is acted on; other messages, including the confirm
            // message this activity sends, fall through.
            if (Mode.equals("BoardCast_MeshBox_Connection_State")) {
                // A missing "state" extra reads as false, so it also closes the page.
                Boolean state = intent.getBooleanExtra("state", false);
                if (!state) {  //意外断开连接
                    finish();
                }
            }

        }
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivConfirm = findViewById(R.id.iv_confirm);
        tvTitle = findViewById(R.id.tv_title);
        recyclerSmartOrder = findViewById(R.id.recycler_smart_order);
    }

    private void initData() {

        // Entries come from the condition list or the operate list of each matching device,
        // depending on tempSmartOrderCondition. They are copied into new beans, so selection and
        // volume edits here change these beans and not the entries in MeshUtils.mListSystemDevice.
        // Each source shell must hold at least 8 values, or arraycopy throws.
        for (int i = 0; i < MeshUtils.mListSystemDevice.size(); i++) {
            if (MeshUtils.tempSmartOrder.meshDeviceType == MeshUtils.mListSystemDevice.get(i).numberSign) {
                List<SystemSceneBean> mListTemp;
                if (MeshUtils.tempSmartOrderCondition) {
                    mListTemp = MeshUtils.mListSystemDevice.get(i).getConditionList();
                } else {
                    mListTemp = MeshUtils.mListSystemDevice.get(i).getOperateList();
                }
                for (int j = 0; j < mListTemp.size(); j++) {
                    String temp_name = mListTemp.get(j).getScenesName();
                    int temp_type = mListTemp.get(j).getType();
                    int[] temp_shell = new int[8];
                    System.arraycopy(mListTemp.get(j).shell, 0, temp_shell, 0, 8);

                    int temp_volume = mListTemp.get(j).getVolume();
                    SystemSceneBean bean = new SystemSceneBean();
                    bean.setScenesName(temp_name);
                    bean.setType(temp_type);
                    bean.setShell(temp_shell);
                    bean.setVolume(temp_volume);
                    mList.add(bean);
                }
            }
        }

        // Preselects by substring, with no break, so the last matching entry wins. Example: a
        // saved name "Volume20" contains "Volume", so that entry is chosen, and if its type is 2
        // its volume is restored from orderArray[3], the slot that confirm writes.
        if (mList.size() > 0 && !TextUtils.isEmpty(MeshUtils.tempSmartOrder.orderName)) {
            for (int i = 0; i < mList.size(); i++) {
                if (MeshUtils.tempSmartOrder.orderName.contains(mList.get(i).getScenesName())) {
                    positionSelect = i;
                    if (mList.get(positionSelect).getType() == 2) {
                        mList.get(positionSelect).volume = MeshUtils.tempSmartOrder.orderArray[3];
                    }
                }
            }
        }

        // The confirm button is enabled only when preselection found a match.
        if (positionSelect == -1) {
            ivConfirm.setClickable(false);
            ivConfirm.setImageResource(R.mipmap.icon_mesh_smart_confirm_off);
        } else {
            ivConfirm.setClickable(true);
            ivConfirm.setImageResource(R.mipmap.icon_mesh_smart_confirm_on);
        }


        ivConfirm.setOnClickListener(v -> {
            if (positionSelect > -1) {
                int[] order = mList.get(positionSelect).shell;
                String orderName = mList.get(positionSelect).scenesName;

                // For device type 65534, six values of meshPhoneBluetooth replace positions 2 to 7
                // of the command. For 65533, position 3 gets the serial. Otherwise a type-2 entry
                // puts its volume in position 3 and appends it to the name, so "Volume" with 20
                // becomes "Volume20". These device-type branches take priority over the type-2
                // case.
                if (MeshUtils.tempSmartOrder.meshDeviceType == 65534) { //这里需要 引入用户电话蓝牙
                    System.arraycopy(MeshUtils.meshPhoneBluetooth, 0, order, 2, 6);
                } else if (MeshUtils.tempSmartOrder.meshDeviceType == 65533) {
                    order[3] = MeshUtils.tempSmartOrderSerial;

                } else if (mList.get(positionSelect).getType() == 2) {
                    order[3] = mList.get(positionSelect).getVolume();
                    orderName += mList.get(positionSelect).getVolume();
                }

                // The shared order is updated before the broadcast, so listeners that react to the
                // confirm message read the new array and name.
                MeshUtils.tempSmartOrder.setOrderArray(order);
                MeshUtils.tempSmartOrder.setOrderName(orderName);

                //关闭此页面
                Intent i = new Intent();
                i.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                i.putExtra("msg", "BoardCast_Mesh_Order_Select_Confirm");
                sendBroadcast(i);
                finish();


            }
        });

        ivBack.setOnClickListener(v -> finish());

        // For type 65533 the title comes from the serial through MeshUtils.returnSmartName; for
        // other types it is the device name.
        if (MeshUtils.tempSmartOrder.meshDeviceType == 65533) {
            tvTitle.setText(MeshUtils.returnSmartName(MeshUtils.tempSmartOrderSerial));
        } else {
            tvTitle.setText(MeshUtils.tempSmartOrder.deviceName);
        }
        smartOrderSelectAdapter = new SmartOrderSelectAdapter(this);
        smartOrderSelectAdapter.setClickListener(new SmartOrderSelectAdapter.onItemClickListener() {

            @Override
            public void onClick(int position) {
                // Choosing a row enables confirm; the adapter gets the same index, so its
                // highlight matches what confirm will use.
                positionSelect = position;
                ivConfirm.setClickable(true);
                ivConfirm.setImageResource(R.mipmap.icon_mesh_smart_confirm_on);

                smartOrderSelectAdapter.setPositionSelect(position);
                smartOrderSelectAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClickVolume(int position, int volume, String name) {
                SmartVolumeSettingDialog smartVolumeSettingDialog = new SmartVolumeSettingDialog();
                // A volume of -1 means none is set yet, so the dialog keeps its own starting
                // value.
                if (volume > -1) {
                    smartVolumeSettingDialog.setVolume(volume);
                }
                smartVolumeSettingDialog.setScenesName(name);

                smartVolumeSettingDialog.setCallBack((volume1) -> {

                    // Saving a volume also selects that row. The value is stored in the copied
                    // bean, and confirm later writes it into position 3 of the command.
                    positionSelect = position;
                    ivConfirm.setClickable(true);
                    ivConfirm.setImageResource(R.mipmap.icon_mesh_smart_confirm_on);
                    mList.get(position).setVolume(volume1);

                    smartOrderSelectAdapter.setPositionSelect(position);
                    smartOrderSelectAdapter.notifyDataSetChanged();
                });
                smartVolumeSettingDialog.show(getFragmentManager(), "");
            }

        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);  //纵向排列
        recyclerSmartOrder.setLayoutManager(linearLayoutManager);
        recyclerSmartOrder.setAdapter(smartOrderSelectAdapter);
        // The list and the preselected index are both given to the adapter before the single
        // refresh.
        smartOrderSelectAdapter.setList(mList);
        smartOrderSelectAdapter.setPositionSelect(positionSelect);
        smartOrderSelectAdapter.notifyDataSetChanged();

        // Scrolls so that a preselected entry further down the list is visible when the page
        // opens.
        if (positionSelect > -1) {
            recyclerSmartOrder.scrollToPosition(positionSelect);
        }
    }

}
