/*
 * Shows and edits the ambient-lighting settings of one mesh node, whose name, online flag and wave
 * value are read from static MeshUtils fields. Each user edit changes the public meshLighting*
 * fields, calls flashNodeLighting to repaint every control from those fields, then calls
 * dataChange(true) to copy them into the shared slots MeshDataStruct.RcvDeviceData.SYS.meshNodal0
 * to meshNodal7. Incoming broadcasts go the other way: dataChange(false) loads those slots back
 * into the fields before the repaint. A non-cancelable loading dialog is shown when an online node
 * is opened and when a delete is confirmed, and the broadcast handler is where it gets dismissed.
 * The receiver is registered in onCreate and unregistered in onDestroy.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.NodeLightingModeAdapter;
import com.vellavio.music.chs.mesh_box.data.MeshDataStruct;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.MenuNodeDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.view.MHS_Num_SeekBar;
import com.vellavio.music.chs.mesh_box.view.NestedRecyclerView;
import com.vellavio.music.utils.ToastUtil;

public class MeshNodeAmbientLightingActivity extends AppCompatActivity {

    private TextView tvTitle;
    private ImageView ivBack, ivMeshDeviceMenu, ivSwitch;
    private LinearLayout viewOffline;

    /**
     * Current lighting state, mirrored into meshNodal0 to meshNodal7 by dataChange. Switch, screen
     * linkage and linkage dynamics are 0/1 toggles. Zone indexes layoutZone and ivZone (0 to 2).
     * Mode picks the active list (0 scene, 1 gradient, 2 monochrome). The three value fields are
     * positions within their lists. Brightness is bounded to 0 to 100 by the seekbar's max.
     */
    public int meshLightingSwitch, meshLightingZone, meshLightingBrightness,
            meshLightingScreenLinkage, meshLightingScreenLinkageDynamics,
            meshLightingMode, meshLightingSceneValue, meshLightingGradientValue, meshLightingMonochromeValue;
    /**
     * Index 0 is the whole-bar layout and 1 and 2 are the two zones; the index is the value stored
     * in meshLightingZone.
     */
    private LinearLayout[] layoutZone = new LinearLayout[3];
    private ImageView[] ivZone = new ImageView[3];
    private MHS_Num_SeekBar seekBarBrightness;
    private TextView tvBrightness;

    private ImageView ivScreenLinkage, ivScreenLinkageSwitch, ivLinkageDynamics, ivLinkageDynamicsSwitch;

    private RelativeLayout layoutSceneMode;
    private ImageView ivSceneMode, ivSceneModeArrow;
    private TextView tvSceneMode;
    private NestedRecyclerView recyclerSceneMode;
    private NodeLightingModeAdapter adapterSceneMode;

    private RelativeLayout layoutGradientPreset;
    private ImageView ivGradientPreset, ivGradientPresetArrow;
    private TextView tvGradientPreset;
    private NestedRecyclerView recyclerGradientPreset;
    private NodeLightingModeAdapter adapterGradientPreset;

    private RelativeLayout layoutClassicMonochrome;
    private ImageView ivClassicMonochrome, ivClassicMonochromeArrow;
    private TextView tvClassicMonochrome;
    private NestedRecyclerView recyclerClassicMonochrome;
    private NodeLightingModeAdapter adapterClassicMonochrome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_ambient_lighting);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
        // Only an online node gets the loading dialog; an offline one instead shows the offline
        // view set up in initData.
        if (MeshUtils.tempNodeDeviceOnline) showMeshLoadingDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK. The shared wave value is cleared exactly as the toolbar back
        // arrow does, so leaving by either route resets it.
        if (keyCode == 4) {
            MeshUtils.tempNodeDeviceWave = 0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards the case where setBroadcast was never reached, so unregisterReceiver is only
        // called for a receiver that was created.
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    /**
     * Only binds views; initData and flashNodeLighting dereference every field set here, so this
     * must run first. The zone arrays are filled in a fixed order so that an array index equals
     * the zone number.
     */
    private void initView() {
        tvTitle = findViewById(R.id.tv_toolbar_title);
        ivBack = findViewById(R.id.iv_toolbar_back);
        ivMeshDeviceMenu = findViewById(R.id.iv_mesh_device_menu);
        viewOffline = findViewById(R.id.view_offline);
        ivSwitch = findViewById(R.id.iv_switch);
        layoutZone[0] = findViewById(R.id.layout_whole);
        layoutZone[1] = findViewById(R.id.layout_zone1);
        layoutZone[2] = findViewById(R.id.layout_zone2);
        ivZone[0] = findViewById(R.id.iv_whole);
        ivZone[1] = findViewById(R.id.iv_zone1);
        ivZone[2] = findViewById(R.id.iv_zone2);
        seekBarBrightness = findViewById(R.id.seekbar_brightness);
        tvBrightness = findViewById(R.id.tv_brightness);

        ivScreenLinkage = findViewById(R.id.iv_screen_linkage);
        ivScreenLinkageSwitch = findViewById(R.id.iv_screen_linkage_switch);
        ivLinkageDynamics = findViewById(R.id.iv_linkage_dynamics);
        ivLinkageDynamicsSwitch = findViewById(R.id.iv_linkage_dynamics_switch);

        layoutSceneMode = findViewById(R.id.layout_scene_mode);
        ivSceneMode = findViewById(R.id.iv_scene_mode);
        tvSceneMode = findViewById(R.id.tv_scene_mode);
        ivSceneModeArrow = findViewById(R.id.iv_scene_mode_arrow);
        recyclerSceneMode = findViewById(R.id.recycler_scene_mode);

        layoutGradientPreset = findViewById(R.id.layout_gradient_preset);
        ivGradientPreset = findViewById(R.id.iv_gradient_preset);
        tvGradientPreset = findViewById(R.id.tv_gradient_preset);
        ivGradientPresetArrow = findViewById(R.id.iv_gradient_preset_arrow);
        recyclerGradientPreset = findViewById(R.id.recycler_gradient_preset);

        layoutClassicMonochrome = findViewById(R.id.layout_classic_monochrome);
        ivClassicMonochrome = findViewById(R.id.iv_classic_monochrome);
        tvClassicMonochrome = findViewById(R.id.tv_classic_monochrome);
        ivClassicMonochromeArrow = findViewById(R.id.iv_classic_monochrome_arrow);
        recyclerClassicMonochrome = findViewById(R.id.recycler_classic_monochrome);
    }

    /**
     * Wires all listeners. Each edit listener follows the same order: change a field, repaint with
     * flashNodeLighting, then publish with dataChange(true). Most edits are ignored while
     * meshLightingSwitch is 0.
     */
    private void initData() {
        tvTitle.setText(MeshUtils.tempNodeDeviceName);
        ivBack.setOnClickListener(v -> {
            MeshUtils.tempNodeDeviceWave = 0;
            this.finish();
        });

        // A wave value of 1 hides the menu icon; the same value also hides the delete entry
        // further down.
        if (MeshUtils.tempNodeDeviceWave == 1) ivMeshDeviceMenu.setVisibility(View.GONE);
        ivMeshDeviceMenu.setOnClickListener(v -> {
            // The icon's on-screen y position anchors the menu dialog just at the icon.
            int[] location = new int[2];
            ivMeshDeviceMenu.getLocationOnScreen(location);
            MenuNodeDialog dialog = new MenuNodeDialog();
            dialog.setTop(location[1]);
            // The firmware entry is offered only while the wave value is below 1792; delete is
            // offered for any wave value except 1.
            dialog.showFirmwareUpdate(MeshUtils.tempNodeDeviceWave < 1792);
            dialog.showDeleteDevice(MeshUtils.tempNodeDeviceWave != 1);
            dialog.setCallBack(index -> {
                dialog.dismiss();
                // Index 0 starts firmware update, and only for an online node; index 1 asks for
                // delete confirmation. Any other index only closes the menu.
                if (index == 0) {
                    if (MeshUtils.tempNodeDeviceOnline) {
                        // The node's type and wave are copied into the firmware-update slots, and
                        // the update type is set to 2, before startActivity, so they are in place
                        // when FirmwareUpdateActivity starts.
                        MeshUtils.tempFirmwareUpdateType = MeshUtils.tempNodeDeviceType;
                        MeshUtils.tempFirmwareUpdateWave = MeshUtils.tempNodeDeviceWave;
                        MeshUtils.getMeshFirmwareUpdateType = 2;
                        startActivity(new Intent(this, FirmwareUpdateActivity.class));
                    } else {
                        ToastUtil.showToast(this, getString(R.string.mesh_home_device_offline));
                    }
                } else if (index == 1) {
                    ConfirmDeleteDialog dialog1 = new ConfirmDeleteDialog();
                    dialog1.setTitle(getString(R.string.mesh_node_delete));
                    dialog1.setCallBack(() -> {
                        // The loading dialog goes up before the delete is posted; the
                        // BoardCast_Mesh_Delete case in the receiver dismisses it and finishes the
                        // screen.
                        showMeshLoadingDialog();
                        MeshUtils.postNodeDelete();
                    });
                    dialog1.show(getFragmentManager(), "");
                }
            });
            dialog.show(getFragmentManager(), "");
        });

        // Reflects the online flag at open time; the BoardCast_Mesh_Nodal_Offline case
        // re-evaluates it later.
        viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);

        ivSwitch.setOnClickListener(v -> {
            // Power is the only edit accepted while the light is off. It flips 0 and 1; for
            // example, 1 becomes 0, and the repaint then disables the brightness seekbar through
            // setTouch.
            meshLightingSwitch = meshLightingSwitch == 0 ? 1 : 0;
            flashNodeLighting();
            dataChange(true);
        });

        for (int i = 0; i < 3; i++) {
            // A per-iteration copy, so each lambda captures its own zone index. Tapping the zone
            // that is already selected, or any zone while off, neither repaints nor publishes.
            int zoneIndex = i;
            layoutZone[i].setOnClickListener(v -> {
                if (meshLightingSwitch == 1 && meshLightingZone != zoneIndex) {
                    meshLightingZone = zoneIndex;
                    flashNodeLighting();
                    dataChange(true);
                }
            });
        }

        // The max of 100 bounds the value stored in meshNodal2. The listener has no switch check;
        // dragging while off is blocked only by setTouch in flashNodeLighting. It updates just the
        // number label, not the whole screen, before publishing.
        seekBarBrightness.setMax(100);
        seekBarBrightness.setOnMHS_NumSeekBarChangeListener((seekbar, progress, fromUser) -> {
            meshLightingBrightness = progress;
            tvBrightness.setText(String.valueOf(progress));
            dataChange(true);
        });

        ivScreenLinkageSwitch.setOnClickListener(v -> {
            // Screen linkage toggles only while the light is on, and dynamics also needs linkage
            // on. Turning linkage off leaves the dynamics value as it is, so that value is still
            // published in the high nibble of meshNodal3.
            if (meshLightingSwitch == 1) {
                meshLightingScreenLinkage = meshLightingScreenLinkage == 0 ? 1 : 0;
                flashNodeLighting();
                dataChange(true);
            }
        });
        ivLinkageDynamicsSwitch.setOnClickListener(v -> {
            if (meshLightingSwitch == 1 && meshLightingScreenLinkage == 1) {
                meshLightingScreenLinkageDynamics = meshLightingScreenLinkageDynamics == 0 ? 1 : 0;
                flashNodeLighting();
                dataChange(true);
            }
        });

        // Tapping the header row makes scene the active mode but keeps the stored scene position;
        // tapping a list item sets both the mode and the position.
        layoutSceneMode.setOnClickListener(v -> {
            if (meshLightingSwitch == 1 && meshLightingMode != 0) {
                meshLightingMode = 0;
                flashNodeLighting();
                dataChange(true);
            }
        });
        // The arrow only expands or collapses the list and swaps its icon to match. It changes no
        // state and publishes nothing.
        ivSceneModeArrow.setOnClickListener(v -> {
            if (recyclerSceneMode.getVisibility() == View.VISIBLE) {
                recyclerSceneMode.setVisibility(View.GONE);
                ivSceneModeArrow.setImageResource(R.mipmap.icon_mesh_lighting_arrow_down);
            } else {
                recyclerSceneMode.setVisibility(View.VISIBLE);
                ivSceneModeArrow.setImageResource(R.mipmap.icon_mesh_lighting_arrow_up);
            }
        });
        // Each adapter's type equals the mode its list selects (0, 1 or 2). flashNodeLighting
        // passes the current mode and position to all three adapters.
        adapterSceneMode = new NodeLightingModeAdapter(this);
        adapterSceneMode.setAdapterType(0);
        adapterSceneMode.setClickListener(pos -> {
            if (meshLightingSwitch == 1) {
                meshLightingMode = 0;
                meshLightingSceneValue = pos;
                flashNodeLighting();
                dataChange(true);
            }
        });
        // Each RecyclerView gets its own LinearLayoutManager, because one LayoutManager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerSceneMode.setLayoutManager(manager1);
        recyclerSceneMode.setAdapter(adapterSceneMode);

        layoutGradientPreset.setOnClickListener(v -> {
            if (meshLightingSwitch == 1 && meshLightingMode != 1) {
                meshLightingMode = 1;
                flashNodeLighting();
                dataChange(true);
            }
        });
        ivGradientPresetArrow.setOnClickListener(v -> {
            if (recyclerGradientPreset.getVisibility() == View.VISIBLE) {
                recyclerGradientPreset.setVisibility(View.GONE);
                ivGradientPresetArrow.setImageResource(R.mipmap.icon_mesh_lighting_arrow_down);
            } else {
                recyclerGradientPreset.setVisibility(View.VISIBLE);
                ivGradientPresetArrow.setImageResource(R.mipmap.icon_mesh_lighting_arrow_up);
            }
        });
        adapterGradientPreset = new NodeLightingModeAdapter(this);
        adapterGradientPreset.setAdapterType(1);
        adapterGradientPreset.setClickListener(pos -> {
            if (meshLightingSwitch == 1) {
                meshLightingMode = 1;
                meshLightingGradientValue = pos;
                flashNodeLighting();
                dataChange(true);
            }
        });
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerGradientPreset.setLayoutManager(manager2);
        recyclerGradientPreset.setAdapter(adapterGradientPreset);

        layoutClassicMonochrome.setOnClickListener(v -> {
            if (meshLightingSwitch == 1 && meshLightingMode != 2) {
                meshLightingMode = 2;
                flashNodeLighting();
                dataChange(true);
            }
        });
        ivClassicMonochromeArrow.setOnClickListener(v -> {
            if (recyclerClassicMonochrome.getVisibility() == View.VISIBLE) {
                recyclerClassicMonochrome.setVisibility(View.GONE);
                ivClassicMonochromeArrow.setImageResource(R.mipmap.icon_mesh_lighting_arrow_down);
            } else {
                recyclerClassicMonochrome.setVisibility(View.VISIBLE);
                ivClassicMonochromeArrow.setImageResource(R.mipmap.icon_mesh_lighting_arrow_up);
            }
        });
        adapterClassicMonochrome = new NodeLightingModeAdapter(this);
        adapterClassicMonochrome.setAdapterType(2);
        adapterClassicMonochrome.setClickListener(pos -> {
            if (meshLightingSwitch == 1) {
                meshLightingMode = 2;
                meshLightingMonochromeValue = pos;
                flashNodeLighting();
                dataChange(true);
            }
        });
        LinearLayoutManager manager3 = new LinearLayoutManager(this);
        manager3.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerClassicMonochrome.setLayoutManager(manager3);
        recyclerClassicMonochrome.setAdapter(adapterClassicMonochrome);
    }

    /**
     * Repaints every control from the meshLighting* fields only and never touches MeshDataStruct.
     * Callers therefore run dataChange(false) before it to show received data, or dataChange(true)
     * after it to publish an edit.
     */
    private void flashNodeLighting() {
        ivSwitch.setBackgroundResource(meshLightingSwitch == 1 ? R.mipmap.icon_mesh_lighting_switch_on : R.mipmap.icon_mesh_lighting_switch_off);
        for (int i = 0; i < 3; i++) {
            ivZone[i].setBackgroundResource(meshLightingZone == i ? R.mipmap.icon_mesh_light_bar_select_on : R.mipmap.icon_mesh_light_bar_select_off);
        }
        seekBarBrightness.setProgress(meshLightingBrightness);
        // Brightness can be dragged only while the light is on.
        seekBarBrightness.setTouch(meshLightingSwitch == 1);
        tvBrightness.setText(String.valueOf(meshLightingBrightness));

        // Each linkage setting has an icon and a switch image. The dynamics images follow their
        // own value even while linkage is off.
        ivScreenLinkage.setBackgroundResource(meshLightingScreenLinkage == 1 ? R.mipmap.icon_mesh_lighting_linkage_on : R.mipmap.icon_mesh_lighting_linkage_off);
        ivScreenLinkageSwitch.setBackgroundResource(meshLightingScreenLinkage == 1 ? R.mipmap.icon_mesh_smart_on : R.mipmap.icon_mesh_smart_off);
        ivLinkageDynamics.setBackgroundResource(meshLightingScreenLinkageDynamics == 1 ? R.mipmap.icon_mesh_lighting_dynamics_on : R.mipmap.icon_mesh_lighting_dynamics_off);
        ivLinkageDynamicsSwitch.setBackgroundResource(meshLightingScreenLinkageDynamics == 1 ? R.mipmap.icon_mesh_smart_on : R.mipmap.icon_mesh_smart_off);

        // Only the active mode's icon is "on" and only its title is in color_007EFF; the other two
        // are black, since meshLightingMode can match at most one of 0, 1 and 2.
        ivSceneMode.setBackgroundResource(meshLightingMode == 0 ? R.mipmap.icon_mesh_lighting_scene_on : R.mipmap.icon_mesh_lighting_scene_off);
        tvSceneMode.setTextColor(meshLightingMode == 0 ? getColor(R.color.color_007EFF) : getColor(R.color.black));
        // The title names the stored scene position whether or not scene mode is active. A
        // position outside 0 to 4, for example 7, matches no branch and leaves the previous text
        // unchanged.
        if (meshLightingSceneValue == 0) {
            tvSceneMode.setText(R.string.mesh_lighting_scene_aurola);
        } else if (meshLightingSceneValue == 1) {
            tvSceneMode.setText(R.string.mesh_lighting_scene_lounge);
        } else if (meshLightingSceneValue == 2) {
            tvSceneMode.setText(R.string.mesh_lighting_scene_lake);
        } else if (meshLightingSceneValue == 3) {
            tvSceneMode.setText(R.string.mesh_lighting_scene_forest);
        } else if (meshLightingSceneValue == 4) {
            tvSceneMode.setText(R.string.mesh_lighting_scene_music_venue);
        }
        // The adapter receives both mode and position before a full refresh, so it can mark the
        // selected row and whether its own list is active.
        adapterSceneMode.setLightingMode(meshLightingMode);
        adapterSceneMode.setLightingModePosition(meshLightingSceneValue);
        adapterSceneMode.notifyDataSetChanged();

        ivGradientPreset.setBackgroundResource(meshLightingMode == 1 ? R.mipmap.icon_mesh_lighting_gradient_on : R.mipmap.icon_mesh_lighting_gradient_off);
        tvGradientPreset.setTextColor(meshLightingMode == 1 ? getColor(R.color.color_007EFF) : getColor(R.color.black));
        // Same pattern as the scene title: gradient positions 0 to 4 have names, and any other
        // value keeps the old text.
        if (meshLightingGradientValue == 0) {
            tvGradientPreset.setText(R.string.mesh_lighting_gradient_moonlight);
        } else if (meshLightingGradientValue == 1) {
            tvGradientPreset.setText(R.string.mesh_lighting_gradient_twilight);
        } else if (meshLightingGradientValue == 2) {
            tvGradientPreset.setText(R.string.mesh_lighting_gradient_rainbow);
        } else if (meshLightingGradientValue == 3) {
            tvGradientPreset.setText(R.string.mesh_lighting_gradient_dawn);
        } else if (meshLightingGradientValue == 4) {
            tvGradientPreset.setText(R.string.mesh_lighting_gradient_warmth);
        }
        adapterGradientPreset.setLightingMode(meshLightingMode);
        adapterGradientPreset.setLightingModePosition(meshLightingGradientValue);
        adapterGradientPreset.notifyDataSetChanged();

        ivClassicMonochrome.setBackgroundResource(meshLightingMode == 2 ? R.mipmap.icon_mesh_lighting_monochrome_on : R.mipmap.icon_mesh_lighting_monochrome_off);
        tvClassicMonochrome.setTextColor(meshLightingMode == 2 ? getColor(R.color.color_007EFF) : getColor(R.color.black));
        // The monochrome list has ten named positions, 0 to 9; any other value leaves the text as
        // it was.
        if (meshLightingMonochromeValue == 0) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_blue);
        } else if (meshLightingMonochromeValue == 1) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_clear_sky_blue);
        } else if (meshLightingMonochromeValue == 2) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_desert_sand_powder);
        } else if (meshLightingMonochromeValue == 3) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_sunset_orange);
        } else if (meshLightingMonochromeValue == 4) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_dailuo_zi);
        } else if (meshLightingMonochromeValue == 5) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_purple_night_purple);
        } else if (meshLightingMonochromeValue == 6) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_pine_smoke_green);
        } else if (meshLightingMonochromeValue == 7) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_tundra_green);
        } else if (meshLightingMonochromeValue == 8) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_mangcao_gold);
        } else if (meshLightingMonochromeValue == 9) {
            tvClassicMonochrome.setText(R.string.mesh_lighting_monochrome_willow_bud_yellow);
        }
        adapterClassicMonochrome.setLightingMode(meshLightingMode);
        adapterClassicMonochrome.setLightingModePosition(meshLightingMonochromeValue);
        adapterClassicMonochrome.notifyDataSetChanged();
    }

    /**
     * The flag sets the direction. True writes the nine fields into the eight SYS slots and marks
     * a user change through isClickNodeData, with tempClickNodeTime reset to 0. False reads the
     * slots back into the fields. Linkage and dynamics share meshNodal3, which is why there is one
     * slot fewer than fields.
     */
    private void dataChange(boolean isChange) {
        if (isChange) {
            MeshUtils.isClickNodeData = true;
            MeshUtils.tempClickNodeTime = 0;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal0 = meshLightingSwitch;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal1 = meshLightingZone;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal2 = meshLightingBrightness;
            // Low nibble: screen linkage, high nibble: linkage dynamics
            MeshDataStruct.RcvDeviceData.SYS.meshNodal3 = meshLightingScreenLinkage + (meshLightingScreenLinkageDynamics << 4);
            // Mode and the three list positions are stored separately, so switching modes keeps
            // each list's last position on both sides.
            MeshDataStruct.RcvDeviceData.SYS.meshNodal4 = meshLightingMode;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal5 = meshLightingSceneValue;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal6 = meshLightingGradientValue;
            MeshDataStruct.RcvDeviceData.SYS.meshNodal7 = meshLightingMonochromeValue;
        } else {
            meshLightingSwitch = MeshDataStruct.RcvDeviceData.SYS.meshNodal0;
            meshLightingZone = MeshDataStruct.RcvDeviceData.SYS.meshNodal1;
            meshLightingBrightness = MeshDataStruct.RcvDeviceData.SYS.meshNodal2;
            // Unpacking reverses the packing above. For example, linkage 1 and dynamics 1 pack to
            // 1 + (1 << 4) = 17 (0x11); 17 & 0x0F gives 1 and (17 >> 4) & 0x0F gives 1. The value
            // 0x10 gives linkage 0 and dynamics 1.
            meshLightingScreenLinkage = MeshDataStruct.RcvDeviceData.SYS.meshNodal3 & 0x0F;
            meshLightingScreenLinkageDynamics = (MeshDataStruct.RcvDeviceData.SYS.meshNodal3 >> 4) & 0x0F;
            meshLightingMode = MeshDataStruct.RcvDeviceData.SYS.meshNodal4;
            meshLightingSceneValue = MeshDataStruct.RcvDeviceData.SYS.meshNodal5;
            meshLightingGradientValue = MeshDataStruct.RcvDeviceData.SYS.meshNodal6;
            meshLightingMonochromeValue = MeshDataStruct.RcvDeviceData.SYS.meshNodal7;
        }
    }

    /**
     * Created lazily on first use and then reused; because it is not cancelable, only
     * dismissMeshLoadingDialog closes it.
     */
    private MeshLoadingDialog meshLoadingDialog = null;

    public void showMeshLoadingDialog() {
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        // The isAdded check stops the same fragment being shown twice, which would throw. That can
        // happen if a delete is confirmed while the open-time dialog is still up.
        if (!meshLoadingDialog.isAdded()) meshLoadingDialog.show(getFragmentManager(), "");
    }

    public void dismissMeshLoadingDialog() {
        // A dialog that was never created, or is not currently visible, is left as it is.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) meshLoadingDialog.dismiss();
    }

    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // RECEIVER_NOT_EXPORTED means other apps cannot deliver to this receiver; only broadcasts
        // with this action from within the app reach it.
        filter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Chooses its action from the "msg" extra string; any message not listed below is ignored.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshNodeLightBarActivity BroadcastReceiver msg:" + msg);
            // Received node data is loaded and repainted only while the node is online; otherwise
            // the fields keep their last values. The loading dialog is dismissed either way.
            if (msg.equals("BoardCast_Mesh_Nodal_Message")) {
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);
                    flashNodeLighting();
                }
                dismissMeshLoadingDialog();
            } else if (msg.equals("BoardCast_Mesh_Delete")) {
                // A completed delete clears the wave value, as back navigation does, and closes
                // the screen.
                MeshUtils.tempNodeDeviceWave = 0;
                dismissMeshLoadingDialog();
                finish();
            } else if (msg.equals("BoardCast_Mesh_Nodal_Offline")) {
                // The offline view is re-evaluated from the current online flag. If the node is
                // online again, its stored data is reloaded and repainted.
                dismissMeshLoadingDialog();
                viewOffline.setVisibility(MeshUtils.tempNodeDeviceOnline ? View.GONE : View.VISIBLE);
                if (MeshUtils.tempNodeDeviceOnline) {
                    dataChange(false);
                    flashNodeLighting();
                }
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // A missing "state" extra defaults to false, so it also closes the screen, just as
                // a reported disconnect does.
                if (!intent.getBooleanExtra("state", false)) finish();
            }
        }
    }
}
