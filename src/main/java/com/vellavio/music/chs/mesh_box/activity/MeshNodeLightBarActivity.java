/*
 * Shows and edits one mesh node's light bar: on/off, one of eleven preset modes, a custom RGB
 * colour and a luminance level. Each user action updates the public fields, redraws them with
 * flashNodeLightBar and copies them into the shared MeshDataStruct.RcvDeviceData.SYS slots through
 * dataChange(true). Incoming broadcasts take the other path: dataChange(false) reads the slots
 * back into the fields, then the screen is redrawn. Node identity and status come from static
 * MeshUtils fields such as tempNodeDeviceName, tempNodeDeviceWave and tempNodeDeviceOnline. A
 * loading dialog covers the screen from creation or a delete request until the matching broadcast
 * arrives.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.data.MeshDataStruct;
import com.vellavio.music.chs.mesh_box.dialog.ColorPickerDialog;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.MenuNodeDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.view.MHS_Num_SeekBar;
import com.vellavio.music.utils.SizeUtil;
import com.vellavio.music.utils.ToastUtil;

public class MeshNodeLightBarActivity extends AppCompatActivity {
    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivMeshDeviceMenu;
    private LinearLayout viewOffline;
    private ImageView ivSwitch;
    private LinearLayout layoutLuminance;
    private MHS_Num_SeekBar seekBarLuminance;
    private TextView tvLuminance;
    private TextView tvCustomize;
    /**
     * Both arrays are indexed the same way: indices 0–5 belong to mode 0 with mode values 0–5, and
     * indices 6–10 belong to mode 1 with mode values 0–4.
     */
    private LinearLayout[] layoutList = new LinearLayout[11];
    private ImageView[] ivSelectList = new ImageView[11];

    /**
     * One drawable is shared by the customize label, so each redraw only updates its stroke
     * colour.
     */
    private GradientDrawable shape;

    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    private MeshLoadingDialog meshLoadingDialog = null;

    /**
     * These eight fields map in order onto meshNodal0 to meshNodal7 in dataChange, so adding or
     * reordering one means changing both branches there.
     */
    public int meshLightBarSwitch;
    public int meshLightBarMode;
    public int meshLightBarCustomizeRed;//Customize Red
    public int meshLightBarCustomizeGreen;//Customize Green
    public int meshLightBarCustomizeBlue;//Customize Blue
    public int meshLightBarModeValue;//5:CUSTOMIZE
    public int meshLightBarLuminance;
    public int meshLightBardDark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_light_bar);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        initView();
        initData();
        setBroadcast();
        // The dialog is shown only for an online node, because only the nodal or offline broadcast
        // dismisses it; an offline node would leave it stuck.
        if (MeshUtils.tempNodeDeviceOnline) {
            showMeshLoadingDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Hardware back clears tempNodeDeviceWave to 0, as the back icon and the delete broadcast
        // also do.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MeshUtils.tempNodeDeviceWave = 0;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivBack = findViewById(R.id.iv_back);
        ivMeshDeviceMenu = findViewById(R.id.iv_mesh_device_menu);
        viewOffline = findViewById(R.id.view_offline);
        ivSwitch = findViewById(R.id.iv_switch);
        layoutLuminance = findViewById(R.id.layout_luminance);
        seekBarLuminance = findViewById(R.id.seekbar_luminance);
        tvLuminance = findViewById(R.id.tv_lightbar_luminance);
        tvCustomize = findViewById(R.id.tv_customize);

        layoutList[0] = findViewById(R.id.layout_0);
        layoutList[1] = findViewById(R.id.layout_1);
        layoutList[2] = findViewById(R.id.layout_2);
        layoutList[3] = findViewById(R.id.layout_3);
        layoutList[4] = findViewById(R.id.layout_4);
        layoutList[5] = findViewById(R.id.layout_5);
        layoutList[6] = findViewById(R.id.layout_6);
        layoutList[7] = findViewById(R.id.layout_7);
        layoutList[8] = findViewById(R.id.layout_8);
        layoutList[9] = findViewById(R.id.layout_9);
        layoutList[10] = findViewById(R.id.layout_10);

        ivSelectList[0] = findViewById(R.id.iv_mode0);
        ivSelectList[1] = findViewById(R.id.iv_mode1);
        ivSelectList[2] = findViewById(R.id.iv_mode2);
        ivSelectList[3] = findViewById(R.id.iv_mode3);
        ivSelectList[4] = findViewById(R.id.iv_mode4);
        ivSelectList[5] = findViewById(R.id.iv_mode5);
        ivSelectList[6] = findViewById(R.id.iv_mode6);
        ivSelectList[7] = findViewById(R.id.iv_mode7);
        ivSelectList[8] = findViewById(R.id.iv_mode8);
        ivSelectList[9] = findViewById(R.id.iv_mode9);
        ivSelectList[10] = findViewById(R.id.iv_mode10);
    }

    private void initData() {
        tvTitle.setText(MeshUtils.tempNodeDeviceName);

        ivBack.setOnClickListener((v) -> {
            MeshUtils.tempNodeDeviceWave = 0;
            finish();
        });

        // A wave value of exactly 1 hides the menu icon completely.
        if (MeshUtils.tempNodeDeviceWave == 1) {
            ivMeshDeviceMenu.setVisibility(View.GONE);
        }
        ivMeshDeviceMenu.setOnClickListener((v) -> {
            int[] location = new int[2];
            ivMeshDeviceMenu.getLocationOnScreen(location);
            MenuNodeDialog dialog = new MenuNodeDialog();
            dialog.setTop(location[1]);
            // Firmware update is offered only while the wave value is below 1792.
            dialog.showFirmwareUpdate(MeshUtils.tempNodeDeviceWave < 1792);
            dialog.showDeleteDevice(MeshUtils.tempNodeDeviceWave != 1);
            dialog.setCallBack((options) -> {
                dialog.dismiss();
                switch (options) {
                    // firmware update
                    case 0:
                        // The node's type and wave are copied into the firmware-update fields, and
                        // the update type is set to 2, before FirmwareUpdateActivity starts, so
                        // that screen reads the values already set.
                        if (MeshUtils.tempNodeDeviceOnline) {
                            MeshUtils.tempFirmwareUpdateType = MeshUtils.tempNodeDeviceType;
                            MeshUtils.tempFirmwareUpdateWave = MeshUtils.tempNodeDeviceWave;
                            MeshUtils.getMeshFirmwareUpdateType = 2;
                            Intent intent = new Intent(MeshNodeLightBarActivity.this, FirmwareUpdateActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast(this, getString(R.string.mesh_home_device_offline));
                        }
                        break;
                    // delete device
                    case 1:
                        ConfirmDeleteDialog dialog1 = new ConfirmDeleteDialog();
                        dialog1.setTitle(getString(R.string.mesh_node_delete));
                        dialog1.setCallBack(() -> {
                            // The loading dialog stays up until the BoardCast_Mesh_Delete
                            // broadcast dismisses it and closes this screen.
                            showMeshLoadingDialog();
                            MeshUtils.postNodeDelete();
                        });
                        dialog1.show(getFragmentManager(), "");
                        break;
                }
            });
            dialog.show(getFragmentManager(), "");
        });

        viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);

        ivSwitch.setOnClickListener((v) -> {
            // Toggles between 0 and 1; any value other than 0, not only 1, becomes 0.
            meshLightBarSwitch = meshLightBarSwitch == 0 ? 1 : 0;
            flashNodeLightBar();
            dataChange(true);
        });

        seekBarLuminance.setMax(100);
        // Dragging updates only the field and its label, not the full redraw, before pushing the
        // value out.
        seekBarLuminance.setOnMHS_NumSeekBarChangeListener((seekBar, progress, fromUser) -> {
            meshLightBarLuminance = progress;
            tvLuminance.setText(String.valueOf(progress));
            dataChange(true);
        });

        for (int i = 0; i < layoutList.length; i++) {
            int index = i;
            layoutList[i].setOnClickListener((v) -> {
                // Maps the tapped row to a mode pair, e.g. index 3 gives mode 0 value 3, and index
                // 8 gives mode 1 value 8 − 6 = 2.
                meshLightBarMode = index < 6 ? 0 : 1;
                meshLightBarModeValue = index < 6 ? index : index - 6;
                flashNodeLightBar();
                dataChange(true);
            });
        }

        // Rounded white rectangle with a 10 dp corner radius, used as the customize button
        // background.
        shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(SizeUtil.dp2px(this, 10));
        shape.setColor(getColor(R.color.white));

        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.setCallBack((color) -> {
            // Picking a colour forces mode 0 value 5, so flashNodeLightBar marks ivSelectList[5].
            // Color.red, green and blue each give a 0–255 channel.
            meshLightBarMode = 0;
            meshLightBarModeValue = 5;
            meshLightBarCustomizeRed = Color.red(color);
            meshLightBarCustomizeGreen = Color.green(color);
            meshLightBarCustomizeBlue = Color.blue(color);
            flashNodeLightBar();
            dataChange(true);
        });
        tvCustomize.setOnClickListener((v) -> {
            colorPickerDialog.setActionMove(false);
            colorPickerDialog.show(getFragmentManager(), "");
        });

    }

    /**
     * Redraws every control from the fields alone; it never writes to the shared slots.
     */
    private void flashNodeLightBar() {
        ivSwitch.setBackgroundResource(meshLightBarSwitch == 1 ? R.mipmap.icon_mesh_light_bar_switch_on : R.mipmap.icon_mesh_light_bar_switch_off);

        // The luminance row is shown for any mode other than 0.
        layoutLuminance.setVisibility(meshLightBarMode == 0 ? View.GONE : View.VISIBLE);
        // Setting the progress here can call the seek bar listener, depending on how
        // MHS_Num_SeekBar reports changes.
        seekBarLuminance.setProgress(meshLightBarLuminance);
        tvLuminance.setText(String.valueOf(meshLightBarLuminance));

        // The 1 dp border takes the stored custom RGB, so the button shows the last chosen colour
        // even in preset modes.
        shape.setStroke(SizeUtil.dp2px(this, 1), Color.rgb(meshLightBarCustomizeRed, meshLightBarCustomizeGreen, meshLightBarCustomizeBlue));
        tvCustomize.setBackground(shape);

        // Every mark is reset first so that exactly one row shows as selected.
        for (ImageView imageView : ivSelectList) {
            imageView.setBackgroundResource(R.mipmap.icon_mesh_light_bar_select_off);
        }
        // Uses the same index mapping as the row click, e.g. mode 1 value 4 selects index 10. The
        // mode value must keep the index within 0–10 or the lookup throws.
        ivSelectList[meshLightBarMode == 0 ? meshLightBarModeValue : meshLightBarModeValue + 6].setBackgroundResource(R.mipmap.icon_mesh_light_bar_select_on);
    }

    /**
     * true pushes the fields into the shared SYS slots and raises isClickNodeData; false pulls the
     * slots back into the fields. Every user edit uses true, and every broadcast refresh uses
     * false.
     */
    private void dataChange(boolean isConversion) {
        if (isConversion) {
            MeshUtils.isClickNodeData = true;
            // tempClickNodeTime is zeroed each time the user changes a value.
            MeshUtils.tempClickNodeTime = 0;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal0 = meshLightBarSwitch;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal1 = meshLightBarMode;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal2 = meshLightBarCustomizeRed;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal3 = meshLightBarCustomizeGreen;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal4 = meshLightBarCustomizeBlue;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal5 = meshLightBarModeValue;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal6 = meshLightBarLuminance;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal7 = meshLightBardDark;
        } else {
            meshLightBarSwitch = MeshDataStruct.RcvDeviceData.SYS.meshNodal0;
            meshLightBarMode = MeshDataStruct.RcvDeviceData.SYS.meshNodal1;
            meshLightBarCustomizeRed = MeshDataStruct.RcvDeviceData.SYS.meshNodal2;
            meshLightBarCustomizeGreen = MeshDataStruct.RcvDeviceData.SYS.meshNodal3;
            meshLightBarCustomizeBlue = MeshDataStruct.RcvDeviceData.SYS.meshNodal4;
            meshLightBarModeValue = MeshDataStruct.RcvDeviceData.SYS.meshNodal5;
            meshLightBarLuminance = MeshDataStruct.RcvDeviceData.SYS.meshNodal6;
            meshLightBardDark = MeshDataStruct.RcvDeviceData.SYS.meshNodal7;
        }
    }

    public void showMeshLoadingDialog() {
        // The dialog is created once and made non-cancelable, so the user cannot dismiss it while
        // waiting. The isAdded check stops a second show when it is already attached.
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(getFragmentManager(), "");
        }
    }

    public void dismissMeshLoadingDialog() {
        // It is dismissed only while visible, so calls that arrive when it is hidden or was never
        // created do nothing.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The receiver is registered as not exported, so only broadcasts from inside this app
        // reach it. onDestroy unregisters it.
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on this action must carry a "msg" extra; without extras or that key
            // this line throws.
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshNodeLightBarActivity BroadcastReceiver msg:" + msg);
            // New node data is applied only while the node is online, but the loading dialog is
            // dismissed either way.
            if (msg.equals("BoardCast_Mesh_Nodal_Message")) {
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);
                    flashNodeLightBar();
                }
                dismissMeshLoadingDialog();
            } else if (msg.equals("BoardCast_Mesh_Delete")) {
                // The node was deleted, so the wave value is cleared and the screen closes.
                MeshUtils.tempNodeDeviceWave = 0;
                dismissMeshLoadingDialog();
                finish();
            } else if (msg.equals("BoardCast_Mesh_Nodal_Offline")) {
                dismissMeshLoadingDialog();
                // The banner follows the current online flag, and values are reloaded if the node
                // has come back online.
                viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);
                    flashNodeLightBar();
                }
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // A missing "state" extra counts as false, so it also closes the screen.
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    finish();
                }
            }
        }
    }

}
