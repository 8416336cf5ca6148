/*
 * Displays and edits the DSP settings of the selected mesh node: master volume from 0 to 35, mute,
 * input source and one of six presets. The eight meshNodal fields mirror the shared slots
 * MeshDataStruct.RcvDeviceData.SYS.meshNodal0 to meshNodal7. Each user edit updates the fields,
 * redraws through flashNodeDsp and writes them out with dataChange(true). A
 * BoardCast_Mesh_Nodal_Message broadcast reads them back with dataChange(false) and redraws. A
 * non-cancelable loading dialog covers the screen while an answer is awaited: after creation when
 * the node is online, after a delete request, and after preset taps, where a three-second timer
 * also closes it.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.NodeDspSourceAdapter;
import com.vellavio.music.chs.mesh_box.bean.NodeDspSourceBean;
import com.vellavio.music.chs.mesh_box.data.MeshDataStruct;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.MenuNodeDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.view.KnobView_Two;
import com.vellavio.music.chs.mesh_box.view.LongClickButton;
import com.vellavio.music.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MeshNodeDspActivity extends AppCompatActivity {
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    private TextView tvTitle;
    private ImageView ivBack, ivMeshDeviceMenu;
    private LinearLayout viewOffline;

    private KnobView_Two knobMasterVol;
    private TextView tvMasterVol;
    private LongClickButton btnVolDecrease, btnVolIncrease;
    private ImageView ivMute;

    private RecyclerView recyclerSource;
    private NodeDspSourceAdapter adapterSource;

    /**
     * Index 0 stays unused, so slots 1 to 6 hold the six preset views; a preset number maps
     * straight to its index, and 0 can mean no preset.
     */
    private final ImageView[] ivDspPresetGroup = new ImageView[7];
    private final TextView[] tvDspPresetGroup = new TextView[7];

    private MeshLoadingDialog meshLoadingDialog = null;
    private Handler mHandler = new Handler();
    /**
     * Posted with a 3000 delay after a preset tap so the loading dialog closes even if no node
     * data arrives; showMeshLoadingDialog removes it before each new show.
     */
    private Runnable mRunnable = () -> dismissMeshLoadingDialog();

    /**
     * Local copies of the node's eight values, paired in this order with SYS slots meshNodal0 to
     * meshNodal7 by dataChange.
     */
    public int meshNodalInput;
    public int meshNodalVal;
    public int meshNodalPreset;
    public int meshNodalMute;
    public int meshNodalSub;
    public int meshNodalSoundCard;
    public int meshNodalMusic;
    public int meshNodalRetain3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_dsp);
        // 状态栏深色图标
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
        // No timer is posted here, so this dialog stays until a node, offline, delete or
        // connection broadcast dismisses it; an offline node gets no dialog.
        if (MeshUtils.tempNodeDeviceOnline) {
            showMeshLoadingDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MeshUtils.tempNodeDeviceWave = 0;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timed dismiss so it does not run after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivMeshDeviceMenu = (ImageView) findViewById(R.id.iv_mesh_device_menu);
        viewOffline = (LinearLayout) findViewById(R.id.view_offline);

        knobMasterVol = (KnobView_Two) findViewById(R.id.knob_master_vol);
        tvMasterVol = (TextView) findViewById(R.id.tv_master_vol);
        btnVolDecrease = (LongClickButton) findViewById(R.id.btn_vol_decrease);
        btnVolIncrease = (LongClickButton) findViewById(R.id.btn_vol_increase);
        ivMute = (ImageView) findViewById(R.id.iv_mute);

        recyclerSource = (RecyclerView) findViewById(R.id.recycler_source);

        ivDspPresetGroup[1] = (ImageView) findViewById(R.id.iv_node_dsp_preset1);
        ivDspPresetGroup[2] = (ImageView) findViewById(R.id.iv_node_dsp_preset2);
        ivDspPresetGroup[3] = (ImageView) findViewById(R.id.iv_node_dsp_preset3);
        ivDspPresetGroup[4] = (ImageView) findViewById(R.id.iv_node_dsp_preset4);
        ivDspPresetGroup[5] = (ImageView) findViewById(R.id.iv_node_dsp_preset5);
        ivDspPresetGroup[6] = (ImageView) findViewById(R.id.iv_node_dsp_preset6);

        tvDspPresetGroup[1] = (TextView) findViewById(R.id.tv_node_dsp_preset1);
        tvDspPresetGroup[2] = (TextView) findViewById(R.id.tv_node_dsp_preset2);
        tvDspPresetGroup[3] = (TextView) findViewById(R.id.tv_node_dsp_preset3);
        tvDspPresetGroup[4] = (TextView) findViewById(R.id.tv_node_dsp_preset4);
        tvDspPresetGroup[5] = (TextView) findViewById(R.id.tv_node_dsp_preset5);
        tvDspPresetGroup[6] = (TextView) findViewById(R.id.tv_node_dsp_preset6);
    }

    private void initData() {
        tvTitle.setText(MeshUtils.tempNodeDeviceName);
        ivBack.setOnClickListener(v -> {
            MeshUtils.tempNodeDeviceWave = 0;
            finish();
        });
        // A wave value of exactly 1 hides the menu button; its click listener is still attached
        // below.
        if (MeshUtils.tempNodeDeviceWave == 1) {
            ivMeshDeviceMenu.setVisibility(View.GONE);
        }
        ivMeshDeviceMenu.setOnClickListener(v -> {
            // 获取视图在屏幕上的位置
            int[] location = new int[2];
            ivMeshDeviceMenu.getLocationOnScreen(location);
            MenuNodeDialog dialog = new MenuNodeDialog();
            dialog.setTop(location[1]);
            // The firmware item is offered only while the wave value is below 0x700; the delete
            // item is hidden for wave 1.
            dialog.showFirmwareUpdate(MeshUtils.tempNodeDeviceWave < 0x700);
            dialog.showDeleteDevice(MeshUtils.tempNodeDeviceWave != 1);
            dialog.setCallBack(menuItem -> {
                dialog.dismiss();
                if (menuItem == 0) {
                    if (MeshUtils.tempNodeDeviceOnline) {
                        // Passes the node's type and wave to the update screen through MeshUtils
                        // statics; only an online node gets there, otherwise a toast is shown.
                        MeshUtils.tempFirmwareUpdateType = MeshUtils.tempNodeDeviceType;
                        MeshUtils.tempFirmwareUpdateWave = MeshUtils.tempNodeDeviceWave;
                        MeshUtils.getMeshFirmwareUpdateType = 2;
                        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(this, getString(R.string.mesh_home_device_offline));
                    }
                } else if (menuItem == 1) {
                    ConfirmDeleteDialog deleteDialog = new ConfirmDeleteDialog();
                    deleteDialog.setTitle(getString(R.string.mesh_node_delete));
                    deleteDialog.setCallBack(() -> {
                        // The dialog shown here has no timer; the BoardCast_Mesh_Delete broadcast
                        // dismisses it and closes the screen.
                        showMeshLoadingDialog();
                        MeshUtils.postNodeDelete();
                    });
                    deleteDialog.show(getFragmentManager(), "");
                }
            });
            dialog.show(getFragmentManager(), "");
        });

        viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);

        // The knob range matches the 0 to 35 clamp used by volDecrease and volIncrease.
        knobMasterVol.setProgressMax(35);
        knobMasterVol.setProgressChangeListener(new KnobView_Two.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(KnobView_Two view, int progress) {
            }

            @Override
            public void onProgressChanged(boolean fromUser, int progress) {
                // Any volume change sets mute to 1, which flashNodeDsp draws with the mute-off
                // icon.
                meshNodalVal = progress;
                meshNodalMute = 1;
                tvMasterVol.setText(String.valueOf(meshNodalVal));
                ivMute.setBackgroundResource(R.mipmap.icon_mesh_dsp_mute_off);
                // Only the label and mute icon are redrawn here, because the knob already shows
                // this progress.
                dataChange(true);
            }

            @Override
            public void onStopTrackingTouch(KnobView_Two view, int progress) {
            }
        });

        btnVolDecrease.setOnClickListener(v -> volDecrease());
        btnVolDecrease.setOnLongClickListener(v -> {
            // A long press calls setStart and returns false, leaving the event unconsumed; the
            // long-touch listener registers volDecrease with 100 as its interval argument.
            btnVolDecrease.setStart();
            return false;
        });
        btnVolDecrease.setOnLongTouchListener(() -> volDecrease(), 100);

        btnVolIncrease.setOnClickListener(v -> volIncrease());
        btnVolIncrease.setOnLongClickListener(v -> {
            // Same long-press setup as the decrease button, stepping up instead.
            btnVolIncrease.setStart();
            return false;
        });
        btnVolIncrease.setOnLongTouchListener(() -> volIncrease(), 100);

        ivMute.setOnClickListener(v -> {
            // Toggles between 0 and 1; the redraw shows the mute-on icon for 0 and the mute-off
            // icon for 1.
            meshNodalMute = (meshNodalMute == 0) ? 1 : 0;
            flashNodeDsp();
            dataChange(true);
        });

        // Source
        adapterSource = new NodeDspSourceAdapter(this);
        // The tapped adapter position itself becomes meshNodalInput. For example, with sources 0
        // and 3 listed, tapping the second item stores 1.
        adapterSource.setClickListener(position -> {
            System.out.println("==BUG==  adapterSource.setClickListener  " + position);
            meshNodalInput = position;
            adapterSource.setPresentInput(position);
            adapterSource.notifyDataSetChanged();
            dataChange(true);
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSource.setLayoutManager(manager);
        recyclerSource.setAdapter(adapterSource);

        // DSP Preset
        for (int i = 1; i < 7; i++) {
            // Each lambda needs its own effectively final copy of the loop index.
            int templateController = i;
            ivDspPresetGroup[i].setOnClickListener(v -> {
                // Tapping the active preset sets it to 0 and leaves none selected. For example,
                // with preset 3 active, tapping 3 gives 0 and tapping 5 gives 5.
                showMeshLoadingDialog();
                mHandler.postDelayed(mRunnable, 3000);
                if (templateController == meshNodalPreset) {
                    meshNodalPreset = 0;
                } else {
                    meshNodalPreset = templateController;
                }
                flashNodeDsp();
                dataChange(true);
            });
            // The label repeats the image's behaviour, so either view selects the preset.
            tvDspPresetGroup[i].setOnClickListener(v -> {
                showMeshLoadingDialog();
                mHandler.postDelayed(mRunnable, 3000);
                if (templateController == meshNodalPreset) {
                    meshNodalPreset = 0;
                } else {
                    meshNodalPreset = templateController;
                }
                flashNodeDsp();
                dataChange(true);
            });
            // Each label reads as the preset string followed by its number, 1 to 6.
            tvDspPresetGroup[i].setText(getResources().getString(R.string.mesh_dsp_preset) + i);
        }
    }

    private void flashNodeDsp() {
        // All presets are first reset to off and gray. Only a value from 1 to 6 is then
        // highlighted, so 0 or an out-of-range value leaves none lit.
        knobMasterVol.setProgress(meshNodalVal);
        tvMasterVol.setText(String.valueOf(meshNodalVal));
        ivMute.setBackgroundResource(meshNodalMute == 0 ? R.mipmap.icon_mesh_dsp_mute_on : R.mipmap.icon_mesh_dsp_mute_off);

        for (int i = 1; i < 7; i++) {
            ivDspPresetGroup[i].setBackgroundResource(R.mipmap.icon_mesh_dsp_preset_off);
            tvDspPresetGroup[i].setTextColor(getResources().getColor(R.color.gray));
        }
        if (meshNodalPreset > 0 && meshNodalPreset < 7) {
            ivDspPresetGroup[meshNodalPreset].setBackgroundResource(R.mipmap.icon_mesh_dsp_preset_on);
            tvDspPresetGroup[meshNodalPreset].setTextColor(getResources().getColor(R.color.color_007EFF));
        }
    }

    private void volDecrease() {
        // Steps down by one and clamps at 0, so 0 stays 0. It also sets mute to 1, then redraws
        // and writes out.
        int vol = meshNodalVal - 1;
        meshNodalVal = (vol < 0) ? 0 : vol;
        meshNodalMute = 1;
        flashNodeDsp();
        dataChange(true);
    }

    private void volIncrease() {
        // Steps up by one and clamps at 35: 35 gives 36, which is stored as 35.
        int vol = meshNodalVal + 1;
        meshNodalVal = (vol > 35) ? 35 : vol;
        meshNodalMute = 1;
        flashNodeDsp();
        dataChange(true);
    }

    // 声卡 ----主要信号源
    private List<NodeDspSourceBean> setMainSource() {
        List<NodeDspSourceBean> list = new ArrayList<>();
        int[] sources = MeshUtils.binaryToDecimal(meshNodalSoundCard);
        for (int i = 0; i < 8; i++) {
            if (sources[i] == 1) {
                list.add(new NodeDspSourceBean(i));
            }
        }
        return list;
    }

    /**
     * With true, the fields are copied into SYS, isClickNodeData is set and tempClickNodeTime is
     * reset to 0. With false, SYS is copied back into the fields, which must happen before
     * flashNodeDsp so the redraw shows the received values.
     */
    private void dataChange(boolean isChange) {
        if (isChange) {
            MeshUtils.isClickNodeData = true;
            MeshUtils.tempClickNodeTime = 0;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal0 = meshNodalInput;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal1 = meshNodalVal;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal2 = meshNodalPreset;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal3 = meshNodalMute;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal4 = meshNodalSub;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal5 = meshNodalSoundCard;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal6 = meshNodalMusic;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal7 = meshNodalRetain3;
        } else {
            meshNodalInput = MeshDataStruct.RcvDeviceData.SYS.meshNodal0;
            meshNodalVal = MeshDataStruct.RcvDeviceData.SYS.meshNodal1;
            meshNodalPreset = MeshDataStruct.RcvDeviceData.SYS.meshNodal2;
            meshNodalMute = MeshDataStruct.RcvDeviceData.SYS.meshNodal3;
            meshNodalSub = MeshDataStruct.RcvDeviceData.SYS.meshNodal4;
            meshNodalSoundCard = MeshDataStruct.RcvDeviceData.SYS.meshNodal5;
            meshNodalMusic = MeshDataStruct.RcvDeviceData.SYS.meshNodal6;
            meshNodalRetain3 = MeshDataStruct.RcvDeviceData.SYS.meshNodal7;
        }
    }

    /**
     * Clearing the pending dismiss keeps an earlier three-second timer from closing this new
     * dialog early. One instance is reused and shown only when not already added, so repeated
     * calls never add it twice.
     */
    public void showMeshLoadingDialog() {
        // show加载框
        mHandler.removeCallbacks(mRunnable);
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Does nothing when the dialog was never created or is not visible, so extra calls from
     * several broadcasts are harmless.
     */
    public void dismissMeshLoadingDialog() {
        // 取消显示加载框
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible())
            meshLoadingDialog.dismiss();
    }

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras or a missing "msg" both become the string "null", so the equals
            // checks below still run and simply match nothing.
            String msg = String.valueOf(intent.getExtras() == null ? null : intent.getExtras().get("msg"));
            System.out.println("==BUG  MeshNodeDspActivity BroadcastReceiver msg:" + msg);
            // Fresh node data is applied only while the node is online: read SYS, redraw, rebuild
            // the source list, mark the current input and scroll to it. The dialog closes either
            // way.
            if (msg.equals("BoardCast_Mesh_Nodal_Message")) {
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);
                    flashNodeDsp();
                    adapterSource.setList(setMainSource());
                    adapterSource.setPresentInput(meshNodalInput);
                    adapterSource.notifyDataSetChanged();
                    recyclerSource.scrollToPosition(meshNodalInput);
                }
                dismissMeshLoadingDialog();
            } else if (msg.equals("BoardCast_Mesh_Delete")) {
                // Deleting the node clears the stored wave value before closing, as leaving by
                // back does.
                MeshUtils.tempNodeDeviceWave = 0;
                dismissMeshLoadingDialog();
                finish();
            } else if (msg.equals("BoardCast_Mesh_Nodal_Offline")) {
                dismissMeshLoadingDialog();
                // tempNodeDeviceOnline is re-read here, so this message can show the offline
                // banner or, if the node is online again, hide it and refresh as a node message
                // does.
                viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);
                    flashNodeDsp();
                    adapterSource.setList(setMainSource());
                    adapterSource.setPresentInput(meshNodalInput);
                    adapterSource.notifyDataSetChanged();
                    recyclerSource.scrollToPosition(meshNodalInput);
                }
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // Only a false state closes the screen; a missing extra also reads as false, and a
                // true state is ignored.
                boolean isConnect = intent.getBooleanExtra("state", false);
                if (!isConnect) {
                    dismissMeshLoadingDialog();
                    finish();
                }
            }
        }
    }

}
