/*
 * Shows one mesh node's playback and DSP state and lets the user edit it: input source, master
 * volume from 0 to 35, mute, preset EQ and play or pause. The int fields mirror the shared
 * MeshDataStruct.RcvDeviceData.SYS.meshNodal0 to meshNodal7 slots. dataChange(true) copies edits
 * out to those slots and sets MeshUtils.isClickNodeData, and dataChange(false) reads them back
 * when a broadcast reports node data. flashNodeDsp then redraws the widgets from the fields. A
 * loading dialog covers waits and is closed by incoming broadcasts or, after a preset tap, by a
 * 3-second timer.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.annotation.SuppressLint;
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
import com.vellavio.music.chs.mesh_box.adapter.NodeDspPlayerAdapter;
import com.vellavio.music.chs.mesh_box.adapter.NodeDspPresetEQAdapter;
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

@SuppressLint("NotifyDataSetChanged")
public class MeshNodePlayerActivity extends AppCompatActivity {

    private TextView tvTitle, tvMasterVol;
    private ImageView ivBack, ivMeshDeviceMenu, ivMute;
    private KnobView_Two knobMasterVol;
    private LinearLayout viewOffline, layoutMusic;
    private LongClickButton btnVolDecrease, btnVolIncrease;
    private RecyclerView recyclerSource, recyclerPresetEQ;
    private ImageView ivMusicLast, ivPlayState, ivMusicNext;
    private MeshLoadingDialog meshLoadingDialog = null;
    private Handler mHandler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending 3-second
     * dismissal that a preset tap posts.
     */
    private Runnable mRunnable = this::dismissMeshLoadingDialog;
    /**
     * Encodings as the code uses them: mute 0 shows the muted icon and 1 the unmuted icon. Preset
     * 0 means none, and otherwise it is 1-based. Music with remainder 1 modulo 16 shows the play
     * icon. SoundCard is decoded in setMainSource into the list of available sources.
     */
    public int meshNodalInput, meshNodalVal, meshNodalPreset, meshNodalMute, meshNodalSub, meshNodalSoundCard, meshNodalMusic, meshNodalRetain3;
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    private NodeDspPlayerAdapter adapterSource;
    private NodeDspPresetEQAdapter adapterPresetEQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_player);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
        // No timeout is posted here, so the dialog stays until a node broadcast dismisses it.
        if (MeshUtils.tempNodeDeviceOnline)
            showMeshLoadingDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears tempNodeDeviceWave on leaving, the same as the back arrow does.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            MeshUtils.tempNodeDeviceWave = 0;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending dismissal so it cannot run against a destroyed activity.
        if (mHandler != null)
            mHandler.removeCallbacks(mRunnable);
        if (CHS_Broad_Receiver != null)
            unregisterReceiver(CHS_Broad_Receiver);
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_top_title);
        ivBack = findViewById(R.id.iv_top_back);
        ivMeshDeviceMenu = findViewById(R.id.iv_mesh_device_menu);
        viewOffline = findViewById(R.id.view_offline);
        knobMasterVol = findViewById(R.id.knob_master_vol);
        tvMasterVol = findViewById(R.id.tv_master_vol);
        btnVolDecrease = findViewById(R.id.btn_vol_decrease);
        btnVolIncrease = findViewById(R.id.btn_vol_increase);
        ivMute = findViewById(R.id.iv_mute);
        recyclerSource = findViewById(R.id.recycler_source);
        recyclerPresetEQ = findViewById(R.id.recycler_preset_eq);
        layoutMusic = findViewById(R.id.layout_music);
        ivMusicLast = findViewById(R.id.iv_music_last);
        ivPlayState = findViewById(R.id.iv_music_play);
        ivMusicNext = findViewById(R.id.iv_music_next);
    }

    private void initData() {
        tvTitle.setText(MeshUtils.tempNodeDeviceName);
        ivBack.setOnClickListener(view -> {
            MeshUtils.tempNodeDeviceWave = 0;
            finish();
        });

        // When the wave value is 1 the menu icon is hidden, so neither menu entry can be reached.
        if (MeshUtils.tempNodeDeviceWave == 1) {
            ivMeshDeviceMenu.setVisibility(View.GONE);
        }

        ivMeshDeviceMenu.setOnClickListener(view -> {
            int[] location = new int[2];
            ivMeshDeviceMenu.getLocationOnScreen(location);
            MenuNodeDialog menuNodeDialog = new MenuNodeDialog();
            menuNodeDialog.setTop(location[1]);
            // Firmware update is offered only when the wave value is below 1792.
            menuNodeDialog.showFirmwareUpdate(MeshUtils.tempNodeDeviceWave < 1792);
            menuNodeDialog.showDeleteDevice(MeshUtils.tempNodeDeviceWave != 1);
            menuNodeDialog.setCallBack(index -> {
                menuNodeDialog.dismiss();
                // Index 0 is firmware update and index 1 is delete.
                if (index == 0) {
                    if (MeshUtils.tempNodeDeviceOnline) {
                        MeshUtils.tempFirmwareUpdateType = MeshUtils.tempNodeDeviceType;
                        MeshUtils.tempFirmwareUpdateWave = MeshUtils.tempNodeDeviceWave;
                        // Copies the node's type and wave into the firmware-update fields, with
                        // update type 2, before opening FirmwareUpdateActivity.
                        MeshUtils.getMeshFirmwareUpdateType = 2;
                        startActivity(new Intent(MeshNodePlayerActivity.this, FirmwareUpdateActivity.class));
                    } else
                        ToastUtil.showToast(MeshNodePlayerActivity.this, getString(R.string.mesh_home_device_offline));
                } else if (index == 1) {
                    ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog();
                    confirmDeleteDialog.setTitle(getString(R.string.mesh_node_delete));
                    confirmDeleteDialog.setCallBack(() -> {
                        // The dialog has no timeout; the BoardCast_Mesh_Delete broadcast dismisses
                        // it and closes the page.
                        showMeshLoadingDialog();
                        MeshUtils.postNodeDelete();
                    });
                    confirmDeleteDialog.show(getFragmentManager(), "");
                }
            });
            menuNodeDialog.show(getFragmentManager(), "");
        });

        viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);

        // 35 matches the upper clamp in volIncrease.
        knobMasterVol.setProgressMax(35);
        knobMasterVol.setProgressChangeListener(new KnobView_Two.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(boolean cluckProgress, int progress) {
                // Any knob move also unmutes (mute 1). The text and icon are set directly instead
                // of through flashNodeDsp, which would set the knob's progress again from inside
                // its own listener.
                meshNodalVal = progress;
                meshNodalMute = 1;
                tvMasterVol.setText(String.valueOf(meshNodalVal));
                ivMute.setBackgroundResource(R.mipmap.icon_mesh_dsp_mute_off);
                dataChange(true);
            }

            @Override
            public void onStartTrackingTouch(KnobView_Two knob_view, int progress) {
            }

            @Override
            public void onStopTrackingTouch(KnobView_Two knob_view, int progress) {
            }
        });

        btnVolDecrease.setOnClickListener(view -> volDecrease());
        // setStart begins the button's long-touch repeat, which calls volDecrease through the
        // listener registered with 100 on the next statement.
        btnVolDecrease.setOnLongClickListener(view -> {
            btnVolDecrease.setStart();
            return false;
        });
        btnVolDecrease.setOnLongTouchListener(this::volDecrease, 100);
        btnVolIncrease.setOnClickListener(view -> volIncrease());
        // Same long-press repeat as the decrease button, calling volIncrease.
        btnVolIncrease.setOnLongClickListener(view -> {
            btnVolIncrease.setStart();
            return false;
        });
        btnVolIncrease.setOnLongTouchListener(this::volIncrease, 100);
        ivMute.setOnClickListener(view -> {
            // Toggles mute between 0 and 1, then redraws and pushes the new state.
            meshNodalMute = meshNodalMute == 0 ? 1 : 0;
            flashNodeDsp();
            dataChange(true);
        });

        adapterSource = new NodeDspPlayerAdapter(this);
        // Inputs 1 and 3 hide the music transport row. INVISIBLE keeps its space in the layout, so
        // the page does not shift.
        adapterSource.setClickListener(input -> {
            System.out.println("==BUG==  adapterSource.setClickListener  " + input);
            meshNodalInput = input;
            adapterSource.setPresentInput(input);
            adapterSource.notifyDataSetChanged();
            if (meshNodalInput == 1 || meshNodalInput == 3)
                layoutMusic.setVisibility(View.INVISIBLE);
            else
                layoutMusic.setVisibility(View.VISIBLE);
            dataChange(true);
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerSource.setLayoutManager(linearLayoutManager);
        recyclerSource.setAdapter(adapterSource);

        adapterPresetEQ = new NodeDspPresetEQAdapter(this);
        // The adapter position is 0-based and the stored preset is 1-based. Tapping the current
        // preset clears it: position 2 with preset 3 gives 0, and the adapter gets -1. Position 2
        // with preset 1 selects 3.
        adapterPresetEQ.setClickListener(position -> {
            showMeshLoadingDialog();
            // Posted after showMeshLoadingDialog, because that call removes any pending dismissal
            // first. If no node broadcast arrives, the dialog closes after 3 seconds.
            mHandler.postDelayed(mRunnable, 3000);
            int temp = position + 1;
            if (temp == meshNodalPreset) {
                meshNodalPreset = 0;
            } else {
                meshNodalPreset = temp;
            }
            adapterPresetEQ.setPreset(meshNodalPreset - 1);
            adapterPresetEQ.notifyDataSetChanged();
            dataChange(true);
        });
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerPresetEQ.setLayoutManager(linearLayoutManager1);
        recyclerPresetEQ.setAdapter(adapterPresetEQ);

        ivMusicLast.setOnClickListener(view -> {
            // Previous-track sends key code 21 and next-track sends 22 through
            // postMeshNodePlayerKey. The node state fields stay unchanged.
            MeshUtils.tempNodePlayerKey = 21;
            MeshUtils.postMeshNodePlayerKey();
        });
        ivPlayState.setOnClickListener(view -> {
            // Flips between remainder 1 and the value below it, for example 17 becomes 16 and 16
            // becomes 17. A remainder of 2 or more only increments.
            if (meshNodalMusic % 16 == 1)
                meshNodalMusic--;
            else
                meshNodalMusic++;
            flashNodeDsp();
            dataChange(true);
        });
        ivMusicNext.setOnClickListener(view -> {
            MeshUtils.tempNodePlayerKey = 22;
            MeshUtils.postMeshNodePlayerKey();
        });
    }

    @SuppressLint("NotifyDataSetChanged")
    private void flashNodeDsp() {
        knobMasterVol.setProgress(meshNodalVal);
        tvMasterVol.setText(String.valueOf(meshNodalVal));
        ivMute.setBackgroundResource(meshNodalMute == 0 ? R.mipmap.icon_mesh_dsp_mute_on : R.mipmap.icon_mesh_dsp_mute_off);
        if (meshNodalInput == 1 || meshNodalInput == 3)
            layoutMusic.setVisibility(View.INVISIBLE);
        else
            layoutMusic.setVisibility(View.VISIBLE);
        if (meshNodalMusic % 16 == 1)
            ivPlayState.setBackgroundResource(R.mipmap.icon_mesh_music_play);
        else
            ivPlayState.setBackgroundResource(R.mipmap.icon_mesh_music_stop);
    }

    private void volDecrease() {
        // Steps one down, clamped at 0, and forces unmute. For example, 0 stays 0 with mute set to
        // 1.
        int temp = this.meshNodalVal - 1;
        if (temp < 0)
            temp = 0;
        meshNodalMute = 1;
        meshNodalVal = temp;
        flashNodeDsp();
        dataChange(true);
    }

    private void volIncrease() {
        // Steps one up, clamped at 35 to match the knob's maximum.
        int temp = this.meshNodalVal + 1;
        if (temp > 35)
            temp = 35;
        meshNodalMute = 1;
        meshNodalVal = temp;
        flashNodeDsp();
        dataChange(true);
    }

    /**
     * Reads entries 0 to 7 of the decoded array, so binaryToDecimal must return at least 8
     * entries. Each index holding 1 becomes a source bean carrying that index, in ascending order.
     */
    private List<NodeDspSourceBean> setMainSource() {
        List<NodeDspSourceBean> result = new ArrayList<>();
        int[] card = MeshUtils.binaryToDecimal(meshNodalSoundCard);
        for (int i = 0; i < 8; i++) {
            if (card[i] == 1)
                result.add(new NodeDspSourceBean(i));
        }
        return result;
    }

    /**
     * true pushes the local fields into the shared slots, marks the data as user-changed and
     * resets tempClickNodeTime to 0. false overwrites the local fields from the slots.
     */
    private void dataChange(boolean direction) {
        if (direction) {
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
     * Cancels any pending timed dismissal so an older timeout cannot close this new wait. One
     * non-cancelable dialog is created lazily and reused, and the isAdded check stops it from
     * being shown twice.
     */
    public void showMeshLoadingDialog() {
        mHandler.removeCallbacks(mRunnable);
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        if (!meshLoadingDialog.isAdded())
            meshLoadingDialog.show(getFragmentManager(), "");
    }

    /**
     * The isVisible check makes repeated calls harmless, since several broadcast cases and the
     * timer all dismiss.
     */
    public void dismissMeshLoadingDialog() {
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible())
            meshLoadingDialog.dismiss();

    }

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered as not exported, so it receives this action only from
        // broadcasts inside the app.
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each case is chosen by the "msg" extra. Unknown messages fall through the switch
            // with no effect.
            String receivedMsg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshNodeDspActivity BroadcastReceiver msg:" + receivedMsg);
            switch (receivedMsg) {
                case "BoardCast_Mesh_Nodal_Message":
                    // Node data is applied only while the node is marked online, but the loading
                    // dialog is dismissed in either case.
                    if (MeshUtils.tempNodeDeviceOnline) {
                        dataChange(false);
                        flashNodeDsp();
                        adapterSource.setList(setMainSource());
                        adapterSource.setPresentInput(meshNodalInput);
                        adapterSource.notifyDataSetChanged();
                        recyclerSource.scrollToPosition(meshNodalInput - 1);
                        adapterPresetEQ.setPreset(meshNodalPreset - 1);
                        adapterPresetEQ.notifyDataSetChanged();
                        // Scrolls only when a preset is chosen. Preset 0 gives -1, which is not a
                        // valid position.
                        if (meshNodalPreset - 1 > -1) recyclerPresetEQ.scrollToPosition(meshNodalPreset - 1);
                    }
                    dismissMeshLoadingDialog();
                    break;
                case "BoardCast_Mesh_Nodal_Offline":
                    dismissMeshLoadingDialog();
                    // The offline overlay follows the current flag. If the node is back online,
                    // the same refresh as a node message runs.
                    viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);
                    if (MeshUtils.tempNodeDeviceOnline) {
                        dataChange(false);
                        flashNodeDsp();
                        adapterSource.setList(setMainSource());
                        adapterSource.setPresentInput(meshNodalInput);
                        adapterSource.notifyDataSetChanged();
                        recyclerSource.scrollToPosition(meshNodalInput - 1);
                        adapterPresetEQ.setPreset(meshNodalPreset - 1);
                        adapterPresetEQ.notifyDataSetChanged();
                        if (meshNodalPreset - 1 > -1) recyclerPresetEQ.scrollToPosition(meshNodalPreset - 1);
                    }
                    break;
                case "BoardCast_Mesh_Delete":
                    // A completed deletion resets the wave value, as leaving by back does, and
                    // closes the page.
                    MeshUtils.tempNodeDeviceWave = 0;
                    dismissMeshLoadingDialog();
                    finish();
                    break;
                case "BoardCast_MeshBox_Connection_State":
                    boolean state = intent.getBooleanExtra("state", false);
                    // Only a lost connection (state false, which is also the default when the
                    // extra is missing) closes the page. true is ignored.
                    if (!state) {
                        dismissMeshLoadingDialog();
                        finish();
                    }
                    break;
            }
        }
    }
}
