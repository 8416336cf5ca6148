/*
 * Screen for one aroma (fragrance) node in the mesh: it keeps the node's state in int fields,
 * draws them, and pushes user edits back. Device context such as name, image, online flag and wave
 * comes from static MeshUtils fields. Incoming state arrives by broadcast: dataChange(false)
 * unpacks MeshDataStruct.RcvDeviceData.SYS into the fields, and flashNodeAroma redraws the
 * controls from them. User actions change the fields and call dataChange(true), which packs them
 * back into the same struct and sets MeshUtils.isClickNodeData. A modal loading dialog often
 * covers the wait until the next node message dismisses it.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.data.MeshDataStruct;
import com.vellavio.music.chs.mesh_box.dialog.AromaCycleDialog;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.MenuNodeDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.view.CircleProgressView;
import com.vellavio.music.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/*
* 香氛
* */
public class MeshNodeAromaActivity extends AppCompatActivity {
    /**
     * Single loading dialog, created lazily by showMeshLoadingDialog and reused for every wait;
     * null until first shown.
     */
    private MeshLoadingDialog meshLoadingDialog = null;

    /**
     * Set in setBroadcast during onCreate; onDestroy unregisters it only when it is non-null.
     */
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    private TextView tvTitle, tvCycle, tvViscosity, tvPositionId1, tvPositionId2, tvPositionId3, tvSurplus, tvSurplusHint;
    private ImageView ivBack, ivMeshDeviceMenu, ivAromaDevice, ivSwitch, ivPosition1, ivPosition2, ivPosition3, ivPositionSwitch1, ivPositionSwitch2, ivPositionSwitch3;
    private LinearLayout viewOffline;
    private RelativeLayout layoutCycle, layoutPosition1, layoutPosition2, layoutPosition3;
    private SeekBar seekbarViscosity;
    private CircleProgressView progressSurplus;


    /**
     * Bit 0 of meshNodal0 when decoded; toggled by the switch icon and by the position panels.
     */
    public int meshAromaSwitch;//总开关(0:关  1:开)
    /**
     * 0 means no chamber is active, which the position panels set when the active one is tapped
     * again. It is decoded from two bits, so it ranges from 0 to 3.
     */
    public int meshAromaWorking;//当前工作仓 1:仓1 ,2:仓2 ,3:仓3
    /**
     * Index 0 to 6 into the hour strings shown by setCycle. It is decoded from four bits, so
     * values up to 15 can arrive, and those leave the cycle text unchanged.
     */
    public int meshAromaCycle;//香氛工作周期

    /**
     * Sent and received as meshNodal1; shown as-is with a percent sign and as the ring progress.
     */
    public int meshAromaSurplus;//当前工作分仓余量 ，百分比  0-100%

    /**
     * An id of 0 or less marks the chamber as empty: its panel ignores taps and its label shows
     * the short-position text.
     */
    public int meshAromaPosition1Id;//仓 1 类型
    /**
     * Kept in steps of 10 because the seek bar writes progress * 10; the bar reads it back as
     * value / 10, so 55 would show as step 5.
     */
    public int meshAromaPosition1Concentration;//仓1 浓度

    public int meshAromaPosition2Id;//仓 2 类型
    public int meshAromaPosition2Concentration;//仓 2浓度

    public int meshAromaPosition3Id;//仓 3 类型
    public int meshAromaPosition3Concentration;//仓 3浓度

    /**
     * initView must run before initData, which attaches listeners to the found views, and the
     * receiver is registered last. When the node is online, the loading dialog stays up until the
     * first BoardCast_Mesh_Nodal_Message brings state and dismisses it. Until then the fields keep
     * their default 0 and nothing is drawn from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_aroma);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initView();
        initData();
        setBroadcast();

        if (MeshUtils.tempNodeDeviceOnline) {
            showMeshLoadingDialog();
        }
    }

    /**
     * Clears the shared MeshUtils.tempNodeDeviceWave on back press, as the back icon does. The
     * event still goes to the superclass, which handles the back press as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            MeshUtils.tempNodeDeviceWave = 0;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver so broadcasts no longer reach this finished activity's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != CHS_Broad_Receiver) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    /**
     * Binds every view field; initData and flashNodeAroma use these references without null
     * checks.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivMeshDeviceMenu = findViewById(R.id.iv_mesh_device_menu);
        viewOffline = findViewById(R.id.view_offline);
        ivAromaDevice = findViewById(R.id.iv_aroma_device);


        ivSwitch = findViewById(R.id.iv_switch);

        layoutPosition1 = findViewById(R.id.layout_position1);
        layoutPosition2 = findViewById(R.id.layout_position2);
        layoutPosition3 = findViewById(R.id.layout_position3);


        ivPosition1 = findViewById(R.id.iv_position1);
        ivPosition2 = findViewById(R.id.iv_position2);
        ivPosition3 = findViewById(R.id.iv_position3);
        ivPositionSwitch1 = findViewById(R.id.iv_position1_switch);
        ivPositionSwitch2 = findViewById(R.id.iv_position2_switch);
        ivPositionSwitch3 = findViewById(R.id.iv_position3_switch);

        tvPositionId1 = findViewById(R.id.tv_position1_id);
        tvPositionId2 = findViewById(R.id.tv_position2_id);
        tvPositionId3 = findViewById(R.id.tv_position3_id);


        tvViscosity = findViewById(R.id.tv_viscosity);
        seekbarViscosity = findViewById(R.id.seekbar_viscosity);

        layoutCycle = findViewById(R.id.layout_cycle);
        tvCycle = findViewById(R.id.tv_cycle);

        tvSurplus = findViewById(R.id.tv_surplus);
        tvSurplusHint = findViewById(R.id.tv_surplus_hint);
        progressSurplus = findViewById(R.id.progress_surplus);
    }

    /**
     * Fills the header and wires every control; each control that changes node state ends in
     * dataChange(true).
     */
    private void initData() {
        tvTitle.setText(MeshUtils.tempNodeDeviceName);

        // Mirrors onKeyDown: clears the shared wave before closing.
        ivBack.setOnClickListener(v -> {
            MeshUtils.tempNodeDeviceWave = 0;

            finish();
        });

        //wave 为 1 时隐藏菜单
        if (MeshUtils.tempNodeDeviceWave == 1) {
            ivMeshDeviceMenu.setVisibility(View.GONE);
        }

        ivMeshDeviceMenu.setOnClickListener(v -> {
            // location[1] is the icon's y in screen pixels and becomes the popup's top edge.
            int[] location = new int[2];
            ivMeshDeviceMenu.getLocationOnScreen(location);

            MenuNodeDialog dialog = new MenuNodeDialog();
            dialog.setTop(location[1]);
            //wave 低于 1792 时显示固件更新
            dialog.showFirmwareUpdate(MeshUtils.tempNodeDeviceWave < 1792);
            //wave 为 1 时无删除设备功能
            dialog.showDeleteDevice(MeshUtils.tempNodeDeviceWave != 1);
            // Type 0 is firmware update and 1 is delete; the menu is dismissed first in both
            // cases.
            dialog.setCallBack(type -> {
                dialog.dismiss();
                if (type == 0) {//固件更新
                    // Hands the node's type and wave to the update screen through MeshUtils
                    // statics and sets getMeshFirmwareUpdateType to 2 before starting it; an
                    // offline node only gets a toast.
                    if (MeshUtils.tempNodeDeviceOnline) {
                        MeshUtils.tempFirmwareUpdateType = MeshUtils.tempNodeDeviceType;
                        MeshUtils.tempFirmwareUpdateWave = MeshUtils.tempNodeDeviceWave;

                        MeshUtils.getMeshFirmwareUpdateType = 2;
                        Intent intent = new Intent(this, FirmwareUpdateActivity.class);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(this, getString(R.string.mesh_home_device_offline));
                    }
                } else if (type == 1) {//删除设备
                    ConfirmDeleteDialog dialog2 = new ConfirmDeleteDialog();
                    dialog2.setTitle(getString(R.string.mesh_node_delete));
                    // After confirmation the loading dialog covers the request; the receiver
                    // closes this screen when BoardCast_Mesh_Delete arrives.
                    dialog2.setCallBack(() -> {
                        showMeshLoadingDialog();

                        MeshUtils.postNodeDelete();
                    });
                    dialog2.show(getFragmentManager(), "");
                }
            });
            dialog.show(getFragmentManager(), "");
        });

        // Sets the offline banner from the online flag at creation; BoardCast_Mesh_Nodal_Offline
        // updates it later.
        viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);
        Glide.with(this)
                .load(MeshUtils.tempNodeDeviceImage)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivAromaDevice);


        // Flips the master switch between 0 and 1 and sends the full state, leaving the working
        // chamber as it is.
        ivSwitch.setOnClickListener(v -> {
            showMeshLoadingDialog();

            meshAromaSwitch = meshAromaSwitch == 0 ? 1 : 0;

            dataChange(true);
        });

        // Tapping the active chamber turns everything off (switch 0, working 0). Tapping another
        // chamber that has an id makes it the working one and turns the switch on. For example,
        // with working 2, tapping chamber 1 gives switch 1 and working 1.
        layoutPosition1.setOnClickListener(v -> {
            if (meshAromaPosition1Id <= 0) {//无仓位ID无法激活
                return;
            }

            showMeshLoadingDialog();

            meshAromaSwitch = meshAromaWorking == 1 ? 0 : 1;
            meshAromaWorking = meshAromaWorking == 1 ? 0 : 1;

            dataChange(true);
        });

        // Same toggle as chamber 1, using chamber number 2.
        layoutPosition2.setOnClickListener(v -> {
            if (meshAromaPosition2Id <= 0) {//无仓位ID无法激活
                return;
            }

            showMeshLoadingDialog();

            meshAromaSwitch = meshAromaWorking == 2 ? 0 : 1;
            meshAromaWorking = meshAromaWorking == 2 ? 0 : 2;

            dataChange(true);
        });

        // Same toggle as chamber 1, using chamber number 3.
        layoutPosition3.setOnClickListener(v -> {
            if (meshAromaPosition3Id <= 0) {//无仓位ID无法激活
                return;
            }

            showMeshLoadingDialog();

            meshAromaSwitch = meshAromaWorking == 3 ? 0 : 1;
            meshAromaWorking = meshAromaWorking == 3 ? 0 : 3;

            dataChange(true);
        });


        // Progress is a step scaled by 10 into a percent, so step 7 gives 70%. Only user drags
        // send: setProgress calls in flashNodeAroma report fromUser false, so redraws are not sent
        // back. Each drag step sends a frame without a loading dialog. With working 0 no
        // concentration field changes, but the frame is still sent.
        seekbarViscosity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                System.out.println("==BUG  MeshNodeAromaActivity onProgressChanged :" + progress + "  fromUser:" + fromUser);

                if (fromUser) {//手动滑动
                    tvViscosity.setText(progress * 10 + "%");

                    if (meshAromaWorking == 1) {
                        meshAromaPosition1Concentration = progress * 10;
                    } else if (meshAromaWorking == 2) {
                        meshAromaPosition2Concentration = progress * 10;
                    } else if (meshAromaWorking == 3) {
                        meshAromaPosition3Concentration = progress * 10;
                    }

                    dataChange(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens the cycle picker preset to the current index. Only a different choice redraws and
        // sends, and the redraw happens before the send, with no loading dialog.
        layoutCycle.setOnClickListener(v -> {
            AromaCycleDialog dialog = new AromaCycleDialog();
            dialog.setVolume(meshAromaCycle);
            dialog.setCallBack(level -> {
                if (meshAromaCycle != level) {
                    meshAromaCycle = level;

                    flashNodeAroma();

                    dataChange(true);
                }
            });
            dialog.show(getFragmentManager(), "");
        });
    }

    /**
     * Maps cycle index 0 to 6 to its hours string; any other index leaves the previous text in
     * place.
     */
    private void setCycle() {
        if (meshAromaCycle == 0) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours0));
        } else if (meshAromaCycle == 1) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours1));
        } else if (meshAromaCycle == 2) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours2));
        } else if (meshAromaCycle == 3) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours3));
        } else if (meshAromaCycle == 4) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours4));
        } else if (meshAromaCycle == 5) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours5));
        } else if (meshAromaCycle == 6) {
            tvCycle.setText(getString(R.string.mesh_aroma_hours6));
        }
    }

    /**
     * Ids 1 to 3 map to named scents, and any other id is shown as its number; flashNodeAroma
     * calls it only for ids above 0.
     */
    private String getPositionName(int id) {
        if (id == 1) {
            return getString(R.string.mesh_aroma_name1);
        } else if (id == 2) {
            return getString(R.string.mesh_aroma_name2);
        } else if (id == 3) {
            return getString(R.string.mesh_aroma_name3);
        }  else {
            return String.valueOf(id);
        }
    }

    /**
     * Redraws every control from the fields without reading device data itself, so
     * dataChange(false) must run first for fresh values.
     */
    private void flashNodeAroma() {
        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 总开关:" + meshAromaSwitch);
        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 当前工作仓库:" + meshAromaWorking);
        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 工作周期:" + meshAromaCycle);

        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 当前工作仓号余量:" + meshAromaSurplus);
        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 仓号1:" + meshAromaPosition1Id + "  浓度:" + meshAromaPosition1Concentration);
        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 仓号2:" + meshAromaPosition2Id + "  浓度:" + meshAromaPosition2Concentration);
        System.out.println("==BUG  MeshNodeAromaActivity flashNodeAroma 仓号3:" + meshAromaPosition3Id + "  浓度:" + meshAromaPosition3Concentration);

        ivSwitch.setBackgroundResource(meshAromaSwitch == 0 ? R.mipmap.icon_mesh_smart_off : R.mipmap.icon_mesh_smart_on);

        // Each chamber is drawn as active only when meshAromaWorking equals its number, so working
        // 0 shows all three as off.
        ivPosition1.setBackgroundResource(meshAromaWorking == 1 ? R.mipmap.icon_mesh_aroma_position_on : R.mipmap.icon_mesh_aroma_position_off);
        ivPositionSwitch1.setBackgroundResource(meshAromaWorking == 1 ? R.mipmap.icon_mesh_smart_on : R.mipmap.icon_mesh_smart_off);
        tvPositionId1.setTextColor(meshAromaWorking == 1 ? getResources().getColor(R.color.color_007EFF) : getResources().getColor(R.color.gray));
        tvPositionId1.setText(meshAromaPosition1Id > 0 ? getPositionName(meshAromaPosition1Id) :
                getResources().getString(R.string.mesh_aroma_short_position));

        ivPosition2.setBackgroundResource(meshAromaWorking == 2 ? R.mipmap.icon_mesh_aroma_position_on : R.mipmap.icon_mesh_aroma_position_off);
        ivPositionSwitch2.setBackgroundResource(meshAromaWorking == 2 ? R.mipmap.icon_mesh_smart_on : R.mipmap.icon_mesh_smart_off);
        tvPositionId2.setTextColor(meshAromaWorking == 2 ? getResources().getColor(R.color.color_007EFF) : getResources().getColor(R.color.gray));
        tvPositionId2.setText(meshAromaPosition2Id > 0 ? getPositionName(meshAromaPosition2Id) :
                getResources().getString(R.string.mesh_aroma_short_position));

        ivPosition3.setBackgroundResource(meshAromaWorking == 3 ? R.mipmap.icon_mesh_aroma_position_on : R.mipmap.icon_mesh_aroma_position_off);
        ivPositionSwitch3.setBackgroundResource(meshAromaWorking == 3 ? R.mipmap.icon_mesh_smart_on : R.mipmap.icon_mesh_smart_off);
        tvPositionId3.setTextColor(meshAromaWorking == 3 ? getResources().getColor(R.color.color_007EFF) : getResources().getColor(R.color.gray));
        tvPositionId3.setText(meshAromaPosition3Id > 0 ? getPositionName(meshAromaPosition3Id) :
                getResources().getString(R.string.mesh_aroma_short_position));

        // With the switch off, the controls show a fixed 10% at step 1 and 0% surplus, and
        // concentration and cycle editing are disabled. The stored concentrations and surplus are
        // kept, not overwritten.
        if (meshAromaSwitch == 0) {
            tvViscosity.setText(10 + "%");
            seekbarViscosity.setProgress(1);
            seekbarViscosity.setEnabled(false);

            layoutCycle.setEnabled(false);

            tvSurplus.setText(0 + "%");
            tvSurplusHint.setText(0 + "%");
            progressSurplus.setProgress(0);
        } else {
            tvSurplus.setText(meshAromaSurplus + "%");
            tvSurplusHint.setText(meshAromaSurplus + "%");
            progressSurplus.setProgress(meshAromaSurplus);

            // With the switch on but working 0, no branch matches, so the concentration text and
            // bar keep their previous values while the bar is enabled.
            if (meshAromaWorking == 1) {
                tvViscosity.setText(meshAromaPosition1Concentration + "%");
                seekbarViscosity.setProgress(meshAromaPosition1Concentration/10);
            } else if (meshAromaWorking == 2) {
                tvViscosity.setText(meshAromaPosition2Concentration + "%");
                seekbarViscosity.setProgress(meshAromaPosition2Concentration/10);
            } else if (meshAromaWorking == 3) {
                tvViscosity.setText(meshAromaPosition3Concentration + "%");
                seekbarViscosity.setProgress(meshAromaPosition3Concentration/10);
            }

            seekbarViscosity.setEnabled(true);

            layoutCycle.setEnabled(true);
        }

        // Cycle text is refreshed whether the switch is on or off.
        setCycle();
    }

    /**
     * isSend true packs the fields into MeshDataStruct.RcvDeviceData.SYS, and false unpacks them.
     * meshNodal0 holds the switch in bit 0, working in bits 1-2 and cycle from bit 3. meshNodal1
     * to meshNodal7 carry the surplus, then the id and concentration for chambers 1, 2 and 3.
     */
    private void dataChange(boolean isSend) {
        if (isSend) {//发送数据
            // Marks a user edit in MeshUtils and zeroes tempClickNodeTime alongside the struct
            // write.
            MeshUtils.isClickNodeData = true;
            MeshUtils.tempClickNodeTime = 0;

            // Example: switch 1, working 2 and cycle 3 give 1 + 4 + 24 = 29. The fields are added
            // without masking, so each must fit its width: switch 0-1, working 0-3.
            int bit0 = meshAromaSwitch;
            bit0 += meshAromaWorking << 1;
            bit0 += meshAromaCycle << 3;
            System.out.println("==BUG  MeshNodeAromaActivity dataChange nodal0:" + bit0);

            MeshDataStruct.RcvDeviceData.SYS.meshNodal0 = bit0;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal1 = meshAromaSurplus;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal2 = meshAromaPosition1Id;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal3 = meshAromaPosition1Concentration;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal4 = meshAromaPosition2Id;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal5 = meshAromaPosition2Concentration;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal6 = meshAromaPosition3Id;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal7 = meshAromaPosition3Concentration;
        } else {//接收数据
            // Decoding 29 gives 29 & 1 = 1, (29 >> 1) & 3 = 2 and (29 >> 3) & 15 = 3, the reverse
            // of the packing above.
            meshAromaSwitch = (MeshDataStruct.RcvDeviceData.SYS.meshNodal0) & 0x01;
            meshAromaWorking = (MeshDataStruct.RcvDeviceData.SYS.meshNodal0 >> 1) & 0x03;
            meshAromaCycle = (MeshDataStruct.RcvDeviceData.SYS.meshNodal0 >> 3) & 0x0F;

            meshAromaSurplus = MeshDataStruct.RcvDeviceData.SYS.meshNodal1;
            meshAromaPosition1Id = MeshDataStruct.RcvDeviceData.SYS.meshNodal2;
            meshAromaPosition1Concentration = MeshDataStruct.RcvDeviceData.SYS.meshNodal3;
            meshAromaPosition2Id = MeshDataStruct.RcvDeviceData.SYS.meshNodal4;
            meshAromaPosition2Concentration = MeshDataStruct.RcvDeviceData.SYS.meshNodal5;
            meshAromaPosition3Id = MeshDataStruct.RcvDeviceData.SYS.meshNodal6;
            meshAromaPosition3Concentration = MeshDataStruct.RcvDeviceData.SYS.meshNodal7;
        }
    }

    /**
     * Creates the non-cancelable dialog once. The isAdded check keeps the same fragment from being
     * shown twice when several actions request it before a reply.
     */
    public void showMeshLoadingDialog() {
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }

        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(getFragmentManager(), "");
        }
    }

    /**
     * Dismisses only while the dialog is visible, so a call when no wait is shown does nothing.
     */
    public void dismissMeshLoadingDialog() {
        if (null != meshLoadingDialog && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    /**
     * Listens for a single action, and RECEIVER_NOT_EXPORTED limits delivery to broadcasts from
     * this app; the msg extra selects the event.
     */
    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");

        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inner class, so it can call the activity's dataChange, flashNodeAroma and dialog methods
     * directly. Registered without a handler, it runs on the main thread.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast is read for a msg extra, whose string picks one of four branches;
            // other values are ignored.
            String type = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshNodeLightBarActivity BroadcastReceiver msg:" + type);

            // Node state update: redraws only while online, but always ends the loading wait.
            if (type.equals("BoardCast_Mesh_Nodal_Message")) {
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);

                    flashNodeAroma();
                }

                dismissMeshLoadingDialog();
            } else if (type.equals("BoardCast_Mesh_Delete")) {
                // Node deleted: clears the shared wave, ends the wait and closes.
                MeshUtils.tempNodeDeviceWave = 0;

                dismissMeshLoadingDialog();

                finish();
            } else if (type.equals("BoardCast_Mesh_Nodal_Offline")) {
                // The loading dialog is dismissed here without the visibility check. The banner
                // and, if online, the controls are then refreshed from the struct.
                if (null != meshLoadingDialog) {
                    meshLoadingDialog.dismiss();
                }

                viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);

                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);

                    flashNodeAroma();
                }
            } else if (type.equals("BoardCast_MeshBox_Connection_State")) {
                // Losing the mesh box connection closes the screen; a true state does nothing
                // here.
                boolean isConnect = intent.getBooleanExtra("state", false);
                if (!isConnect) {
                    dismissMeshLoadingDialog();

                    finish();
                }
            }
        }
    }
}
