/*
 * Drives the mesh home screen: a device tab and a smart-scene tab backed by lists held in
 * MeshUtils, an edit mode for choosing entries to delete, and the buttons that connect to or
 * disconnect from the mesh box. Setup runs in two steps: initDataAndEvent binds views, and
 * initDataAndEventLazy registers the broadcast receiver, wires listeners and attaches the
 * adapters. Connection progress arrives as broadcasts on one action, keyed by a "msg" extra. The
 * password message starts a server chain (password, device catalogue, gateway detail, then
 * MeshUtils.getSmartSceneSerial) that falls back to values cached with Hawk when a call fails.
 * Before a Bluetooth search opens, the code checks login, Bluetooth permissions, the adapter
 * state, location permission and the location service, and a granted request or accepted prompt
 * re-enters that flow from its result callback. Much of the state is shared through static fields
 * of MeshUtils, MeshDefine and CommonDefine rather than passed in Intents.
 */
package com.vellavio.music.chs.mesh_box;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.medialibrary.constants.PreferencesConstants;
import com.vellavio.music.R;
import com.vellavio.music.base.BaseFragment;
import com.vellavio.music.chs.common.CommonDefine;
import com.vellavio.music.chs.bluetooth.ServiceOfCom;
import com.vellavio.music.chs.mesh_box.activity.BluetoothSearchActivity;
import com.vellavio.music.chs.mesh_box.activity.FirmwareUpdateActivity;
import com.vellavio.music.chs.mesh_box.activity.GatewayManageActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodeAmbientLightingActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodeAromaActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodeButtonActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodeDspActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodeLightBarActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodePlayerActivity;
import com.vellavio.music.chs.mesh_box.activity.MeshNodeSearchActivity;
import com.vellavio.music.chs.mesh_box.activity.SmartSceneCreateActivity;
import com.vellavio.music.chs.mesh_box.adapter.MeshDeviceAdapter;
import com.vellavio.music.chs.mesh_box.adapter.SmartSceneAdapter;
import com.vellavio.music.chs.mesh_box.bean.SmartSceneBean;
import com.vellavio.music.chs.mesh_box.bean.SystemDeviceBean;
import com.vellavio.music.chs.mesh_box.bean.SystemGatewayBean;
import com.vellavio.music.chs.mesh_box.data.MeshDefine;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.MenuAddDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.utils.JUtils;
import com.vellavio.music.home.ui.MainActivity;
import com.vellavio.music.net.NewBaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.onekeylogin.OneKeyLoginActivity;
import com.vellavio.music.user.UserHelper;
import com.vellavio.music.utils.AlertDialog;
import com.vellavio.music.utils.DialogUtils;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.vellavio.music.utils.ToastUtil;
import com.vellavio.music.utils.VoiceWakeuperUtils;
import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the mesh home screen. The fields below hold view references bound in initDataAndEvent and
 * the two adapters built in initDataAndEventLazy. The receiver and every click listener are only
 * created in the lazy step, so they run after both steps have filled these fields.
 */
public class MeshFragment extends BaseFragment {

    private TextView tvHomeGateway;
    private ImageView ivMeshBluetoothSwitch, ivMeshDeviceAdd, ivEditSelectAll, ivEditConfirm, ivMeshDeviceEdit;
    private RelativeLayout layoutEdit, layoutGateway;
    private TextView tvEditNumber, tvHomeDevice, tvHomeSmart;
    private View viewHomeDevice, viewHomeSmart;
    private RecyclerView recyclerMeshDevice, recyclerSmartScene;
    private MeshDeviceAdapter meshDeviceAdapter;
    private TextView tvMeshGatewayName;
    private TextView tvMeshGatewayHint;
    /**
     * Created on first use by showMeshLoadingDialog and then reused, so one instance serves every
     * loading state; null means it has not been shown yet.
     */
    private MeshLoadingDialog meshLoadingDialog = null;
    /**
     * Selects the visible tab: true shows the device grid and gateway bar, false shows the scene
     * list. flashTitle, refreshEditValue, refreshSelectAll, the select-all button and
     * clickSelectDelete all branch on it, so it also decides which selection list they act on.
     */
    private boolean isShowDevice = true;
    /**
     * True while the delete-selection mode is on. Tab clicks and the gateway bar are ignored while
     * it is set, so the selection list in use cannot change under the user. refreshEditValue is
     * the only place in this class that writes it.
     */
    public boolean isEditDelete = false;
    private SmartSceneAdapter smartSceneAdapter;

    @Override
    public int layoutResId() {
        return R.layout.chs_mesh_fragment;
    }

    @Override
    public void initDataAndEvent() {
        // Views must be bound here before refreshConnected below, which reads
        // ivMeshBluetoothSwitch and tvMeshGatewayHint.
        tvHomeGateway = rootView.findViewById(R.id.tv_home_gateway);
        ivMeshBluetoothSwitch = rootView.findViewById(R.id.iv_mesh_bluetooth_switch);
        ivMeshDeviceAdd = rootView.findViewById(R.id.iv_mesh_device_add);
        layoutEdit = rootView.findViewById(R.id.layout_edit);
        ivEditSelectAll = rootView.findViewById(R.id.iv_edit_select_all);
        tvEditNumber = rootView.findViewById(R.id.tv_edit_number);
        ivEditConfirm = rootView.findViewById(R.id.iv_edit_confirm);
        tvHomeDevice = rootView.findViewById(R.id.tv_home_device);
        viewHomeDevice = rootView.findViewById(R.id.view_home_device);
        tvHomeSmart = rootView.findViewById(R.id.tv_home_smart);
        viewHomeSmart = rootView.findViewById(R.id.view_home_smart);
        ivMeshDeviceEdit = rootView.findViewById(R.id.iv_mesh_device_edit);
        layoutGateway = rootView.findViewById(R.id.layout_gateway);
        tvMeshGatewayName = rootView.findViewById(R.id.tv_mesh_gateway_name);
        tvMeshGatewayHint = rootView.findViewById(R.id.tv_gateway_hint);
        recyclerMeshDevice = rootView.findViewById(R.id.recycler_mesh_device);
        recyclerSmartScene = rootView.findViewById(R.id.recycler_smart_scene);

        // Paints the switch icon and hint from MeshDefine.MeshBoxConnected, so the header matches
        // the connection flag even before the lazy step adds any listener.
        refreshConnected();
    }

    @Override
    public void initDataAndEventLazy() {
        // The receiver is registered here rather than in initDataAndEvent, which is why onDestroy
        // checks the field for null before unregistering.
        setBroadcast();
        // Kept for the Bluetooth checks below. getDefaultAdapter returns null when the device has
        // no Bluetooth adapter, and mayRequestLocation tests for that case.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The switch has three outcomes. When CommonDefine.ConnectState is "YES", showDialog asks
        // to drop that connection first. When the mesh box is connected, it is disconnected here.
        // Otherwise a logged-in user enters the Bluetooth permission flow, and anyone else is sent
        // to the login screen.
        ivMeshBluetoothSwitch.setOnClickListener(v -> {
            if (CommonDefine.ConnectState.equals("YES")) {
                showDialog();
            } else {
                if (MeshDefine.MeshBoxConnected) {
                    // The local teardown matches the Reset branch of the receiver. The flag drops
                    // first, the switch and hint take their off look, both lists are emptied and
                    // rebound without the add tile, and the buffered network bytes are zeroed
                    // before disconnectSet closes the link.
                    MeshDefine.MeshBoxConnected = false;
                    ivMeshBluetoothSwitch.setImageResource(R.mipmap.icon_mesh_bluetooth_off);
                    tvMeshGatewayHint.setTextColor(getResources().getColor(R.color.gray));
                    tvMeshGatewayHint.setText(getString(R.string.mesh_home_gateway_hint_off));
                    MeshUtils.meshConnectedNodeList.clear();
                    meshDeviceAdapter.setList(MeshUtils.meshConnectedNodeList);
                    meshDeviceAdapter.setShowAdd(false);
                    meshDeviceAdapter.notifyDataSetChanged();

                    MeshUtils.meshSmartSceneList.clear();
                    smartSceneAdapter.setList(MeshUtils.meshSmartSceneList);
                    smartSceneAdapter.setShowAdd(false);
                    smartSceneAdapter.notifyDataSetChanged();

                    // Length and buffer are reset together, so the next connection starts from
                    // zero length and an all-zero buffer.
                    MeshUtils.tempNetworkLength = 0;
                    Arrays.fill(MeshUtils.tempNetworkData, 0);
                    ServiceOfCom.disconnectSet();
                } else {
                    if (UserHelper.isLogin()) {
                        CheckAndOpenBluetooth();
                    } else {
                        startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                    }
                }
            }
        });

        // With the box connected, the gateway bar opens gateway management. Otherwise it follows
        // the same ConnectState, login and Bluetooth checks as the switch. Taps are ignored in
        // edit mode.
        layoutGateway.setOnClickListener(v -> {
            if (!isEditDelete) {
                if (CommonDefine.ConnectState.equals("YES")) {
                    showDialog();
                } else {
                    if (MeshDefine.MeshBoxConnected) {
                        startActivity(new Intent(getContext(), GatewayManageActivity.class));

                    } else {
                        if (UserHelper.isLogin()) {
                            CheckAndOpenBluetooth();
                        } else {
                            startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                        }
                    }
                }
            }
        });

        // Anchors the add menu to this button. getLocationOnScreen fills x at index 0 and y at
        // index 1, and only the y value is handed to the dialog as its top.
        ivMeshDeviceAdd.setOnClickListener(v -> {
            int[] location = new int[2];
            ivMeshDeviceAdd.getLocationOnScreen(location);
            MenuAddDialog dialog = new MenuAddDialog();
            dialog.setTop(location[1]);
            // The menu closes before any branch runs. A choice only acts when ConnectState is not
            // "YES" and the mesh box is connected. Otherwise the user gets the same prompt, login
            // screen or Bluetooth flow as with the switch.
            dialog.setCallBack(type -> {
                dialog.dismiss();
                if (CommonDefine.ConnectState.equals("YES")) {
                    showDialog();
                } else {
                    if (MeshDefine.MeshBoxConnected) {
                        switch (type) {
                            // Type 0 starts a node search. The search flags are set, and the
                            // previous search length, byte buffer and result list are cleared, so
                            // nothing from an earlier search remains in MeshUtils when
                            // MeshNodeSearchActivity starts.
                            case 0:
                                MeshUtils.isNodeSearch = true;
                                MeshUtils.isClearNodeSearch = true;
                                MeshUtils.tempNodeSearchLength = 0;
                                Arrays.fill(MeshUtils.tempNodeSearchData, 0);
                                MeshUtils.tempSearchConnectedList.clear();
                                Intent intent0 = new Intent(getContext(), MeshNodeSearchActivity.class);
                                startActivity(intent0);
                                break;
                            case 1:
                                // Scenes are capped at 100: with 99 stored a new one may be
                                // created, with 100 a toast is shown instead. A fresh
                                // SmartSceneBean with position -1 marks a new scene, unlike the
                                // scene list's onClick, which stores the tapped position.
                                if (MeshUtils.meshSmartSceneList.size() < 100) {
                                    MeshUtils.tempSmartScene = new SmartSceneBean();
                                    MeshUtils.tempSmartSceneListPosition = -1;
                                    Intent intentS = new Intent(getContext(), SmartSceneCreateActivity.class);
                                    startActivity(intentS);
                                } else {
                                    ToastUtil.showToast(getContext(), getString(R.string.mesh_smart_scenes_max));
                                }
                                break;
                            case 2:
                                // firmware update
                                MeshUtils.tempFirmwareUpdateType = 0;
                                // Together with tempFirmwareUpdateType set to 0 above, these
                                // MeshUtils values are what this branch sets before starting
                                // FirmwareUpdateActivity, whose Intent carries no extras.
                                MeshUtils.tempFirmwareUpdateWave = 1;
                                MeshUtils.getMeshFirmwareUpdateType = 1;
                                startActivity(new Intent(getContext(), FirmwareUpdateActivity.class));
                                break;
                            case 3:// 网关管理
                                startActivity(new Intent(getContext(), GatewayManageActivity.class));
                                break;
                            // Types 4 to 6 store test keys 1 to 3 in MeshUtils.tempMeshTestKey and
                            // then call postMeshTest. The key is set before the call because
                            // postMeshTest takes no argument.
                            case 4:
                                MeshUtils.tempMeshTestKey = 1;
                                MeshUtils.postMeshTest();
                                break;
                            case 5:
                                MeshUtils.tempMeshTestKey = 2;
                                MeshUtils.postMeshTest();
                                break;
                            case 6:
                                MeshUtils.tempMeshTestKey = 3;
                                MeshUtils.postMeshTest();
                                break;
                        }
                    } else {
                        if (UserHelper.isLogin()) {
                            CheckAndOpenBluetooth();
                        } else {
                            startActivity(new Intent(getContext(), OneKeyLoginActivity.class));
                        }
                    }
                }
            });
            // The menu is shown through the activity's platform FragmentManager
            // (getFragmentManager), not the AndroidX one.
            dialog.show(requireActivity().getFragmentManager(), "");
        });

        // From this button, edit mode can only be entered while the mesh box is connected; when
        // disconnected, both lists have been cleared.
        ivMeshDeviceEdit.setOnClickListener(v -> {
            if (MeshDefine.MeshBoxConnected) {
                refreshEditValue(true);
            }
        });

        // Toggles select-all for the visible tab. If everything is already selected, the selection
        // list is cleared. Otherwise each missing index is added, with a contains check so no
        // index appears twice. refreshSelectAll then recomputes the flag that decides the next
        // toggle.
        ivEditSelectAll.setOnClickListener(v -> {
            if (isShowDevice) {
                if (MeshUtils.isSelectAllDelete) {
                    MeshUtils.intCheckDeleteList.clear();
                } else {
                    if (MeshUtils.meshConnectedNodeList.size() != 0) {
                        for (int i = 0; i < MeshUtils.meshConnectedNodeList.size(); i++) {
                            // Nodes whose meshWaveId is 1 are never added by select-all.
                            // refreshSelectAll subtracts one from its target count for such a node
                            // only when it sits at index 0.
                            if (MeshUtils.meshConnectedNodeList.get(i).meshWaveId != 1) {
                                if (!MeshUtils.intCheckDeleteList.contains(i)) {
                                    MeshUtils.intCheckDeleteList.add(i);
                                }
                            }
                        }
                    }
                }
                meshDeviceAdapter.notifyDataSetChanged();
            } else {
                if (MeshUtils.isSelectAllSceneDelete) {
                    MeshUtils.intCheckDeleteSceneList.clear();
                } else {
                    if (MeshUtils.meshSmartSceneList.size() != 0) {
                        for (int i = 0; i < MeshUtils.meshSmartSceneList.size(); i++) {
                            if (!MeshUtils.intCheckDeleteSceneList.contains(i)) {
                                MeshUtils.intCheckDeleteSceneList.add(i);
                            }
                        }
                    }
                }
                smartSceneAdapter.notifyDataSetChanged();
            }
            refreshSelectAll();
        });

        // Leaving edit mode through this button drops both selections, so a later edit session
        // starts empty on either tab.
        ivEditConfirm.setOnClickListener(v -> {
            MeshUtils.intCheckDeleteList.clear();
            MeshUtils.intCheckDeleteSceneList.clear();
            refreshEditValue(false);
        });

        // Tab switches are ignored in edit mode and when the chosen tab is already showing, so
        // flashTitle only runs on a real change.
        tvHomeDevice.setOnClickListener(v -> {
            if (!isEditDelete) {
                if (!isShowDevice) {
                    isShowDevice = true;
                    flashTitle();
                }
            }
        });

        tvHomeSmart.setOnClickListener(v -> {
            if (!isEditDelete) {
                if (isShowDevice) {
                    isShowDevice = false;
                    flashTitle();
                }
            }
        });

        // Device adapter callbacks. Each click handler copies the tapped node's name, type, wave
        // and, for most kinds, its UUID and online state into MeshUtils, then opens the matching
        // activity with a bare Intent. The MeshUtils fields are the only place this class puts
        // those values.
        meshDeviceAdapter = new MeshDeviceAdapter(getContext());
        meshDeviceAdapter.setClickListener(new MeshDeviceAdapter.onItemClickListener() {
            @Override
            public void onClickDSP(int[] uuid, int type, int wave, boolean isOnline, String deviceName) {
                MeshUtils.tempNodeDeviceName = deviceName;
                MeshUtils.tempNodeDeviceType = type;
                MeshUtils.tempNodeDeviceWave = wave;
                MeshUtils.tempNodeDeleteUUID = uuid;
                MeshUtils.tempNodeDeleteWave = wave;
                MeshUtils.tempNodeDeviceOnline = isOnline;
                // Clears the click-data flag, the timer and the byte buffer before opening the
                // page, so values left from a node opened earlier do not remain in MeshUtils.
                MeshUtils.isClickNodeData = false;
                MeshUtils.tempClickNodeTime = 0;
                Arrays.fill(MeshUtils.tempNodeDeviceData, 0);
                Intent intent = new Intent(getContext(), MeshNodeDspActivity.class);
                startActivity(intent);
            }

            // Button nodes pass no UUID or online state, so tempNodeDeleteUUID, tempNodeDeleteWave
            // and tempNodeDeviceOnline keep whatever an earlier click stored.
            @Override
            public void onClickButton(int type, int wave, String deviceName) {
                MeshUtils.tempNodeDeviceName = deviceName;
                MeshUtils.tempNodeDeviceType = type;
                MeshUtils.tempNodeDeviceWave = wave;
                MeshUtils.isClickNodeData = false;
                MeshUtils.tempClickNodeTime = 0;
                Arrays.fill(MeshUtils.tempNodeDeviceData, 0);
                Intent intent = new Intent(getContext(), MeshNodeButtonActivity.class);
                startActivity(intent);
            }

            @Override
            public void onClickPlayer(int[] uuid, int type, int wave, boolean isOnline, String deviceName) {
                MeshUtils.tempNodeDeviceName = deviceName;
                MeshUtils.tempNodeDeviceType = type;
                MeshUtils.tempNodeDeviceWave = wave;
                MeshUtils.tempNodeDeleteUUID = uuid;
                MeshUtils.tempNodeDeleteWave = wave;
                MeshUtils.tempNodeDeviceOnline = isOnline;
                MeshUtils.isClickNodeData = false;
                MeshUtils.tempClickNodeTime = 0;
                Arrays.fill(MeshUtils.tempNodeDeviceData, 0);
                Intent intent = new Intent(getContext(), MeshNodePlayerActivity.class);
                startActivity(intent);
            }

            @Override
            public void onClickLightBar(int[] uuid, int type, int wave, boolean isOnline, String deviceName) {
                MeshUtils.tempNodeDeviceName = deviceName;
                MeshUtils.tempNodeDeviceType = type;
                MeshUtils.tempNodeDeviceWave = wave;
                MeshUtils.tempNodeDeleteUUID = uuid;
                MeshUtils.tempNodeDeleteWave = wave;
                MeshUtils.tempNodeDeviceOnline = isOnline;
                MeshUtils.isClickNodeData = false;
                MeshUtils.tempClickNodeTime = 0;
                Arrays.fill(MeshUtils.tempNodeDeviceData, 0);
                Intent intent = new Intent(getContext(), MeshNodeLightBarActivity.class);
                startActivity(intent);
            }

            @Override
            public void onClickAmbientLighting(int[] uuid, int type, int wave, boolean isOnline, String deviceName) {
                MeshUtils.tempNodeDeviceName = deviceName;
                MeshUtils.tempNodeDeviceType = type;
                MeshUtils.tempNodeDeviceWave = wave;
                MeshUtils.tempNodeDeleteUUID = uuid;
                MeshUtils.tempNodeDeleteWave = wave;
                MeshUtils.tempNodeDeviceOnline = isOnline;
                MeshUtils.isClickNodeData = false;
                MeshUtils.tempClickNodeTime = 0;
                Arrays.fill(MeshUtils.tempNodeDeviceData, 0);
                Intent intent = new Intent(getContext(), MeshNodeAmbientLightingActivity.class);
                startActivity(intent);
            }

            // Aroma nodes also pass an image, which is stored in tempNodeDeviceImage; the rest
            // matches the other node handlers.
            @Override
            public void onClickAroma(int[] uuid, int type, int wave, boolean isOnline, String deviceName, String deviceImage) {
                MeshUtils.tempNodeDeviceName = deviceName;
                MeshUtils.tempNodeDeviceImage = deviceImage;
                MeshUtils.tempNodeDeviceType = type;
                MeshUtils.tempNodeDeviceWave = wave;
                MeshUtils.tempNodeDeleteUUID = uuid;
                MeshUtils.tempNodeDeleteWave = wave;
                MeshUtils.tempNodeDeviceOnline = isOnline;
                MeshUtils.isClickNodeData = false;
                MeshUtils.tempClickNodeTime = 0;
                Arrays.fill(MeshUtils.tempNodeDeviceData, 0);
                Intent intent = new Intent(getContext(), MeshNodeAromaActivity.class);
                startActivity(intent);
            }

            // A long press enters edit mode if needed and toggles the pressed position in
            // intCheckDeleteList. The cast in remove((Integer) position) matters: an int argument
            // would pick List.remove(int) and drop the entry at that index instead of the matching
            // value.
            @Override
            public void onLongDeleteNode(int position) {
                if (!isEditDelete) {
                    refreshEditValue(true);
                }
                if (MeshUtils.intCheckDeleteList.contains(position)) {
                    MeshUtils.intCheckDeleteList.remove((Integer) position);
                } else {
                    MeshUtils.intCheckDeleteList.add(position);
                }
                meshDeviceAdapter.notifyDataSetChanged();
                refreshSelectAll();
            }

            // In edit mode, a tap toggles the position the same way as a long press; the adapter
            // then redraws and the counter is recomputed.
            @Override
            public void onEditSelect(int position) {
                if (MeshUtils.intCheckDeleteList.contains(position)) {
                    MeshUtils.intCheckDeleteList.remove((Integer) position);
                } else {
                    MeshUtils.intCheckDeleteList.add(position);
                }
                meshDeviceAdapter.notifyDataSetChanged();
                refreshSelectAll();
            }

            // The add tile reports type 1 for a node search and type 2 for a new scene. Both use
            // the same preparation and 100-scene cap as the add menu, and any other type does
            // nothing.
            @Override
            public void onClickAdd(int type) {
                if (type == 1) {
                    MeshUtils.isNodeSearch = true;
                    MeshUtils.isClearNodeSearch = true;
                    MeshUtils.tempNodeSearchLength = 0;
                    Arrays.fill(MeshUtils.tempNodeSearchData, 0);
                    MeshUtils.tempSearchConnectedList.clear();
                    Intent intent = new Intent(getContext(), MeshNodeSearchActivity.class);
                    startActivity(intent);
                } else if (type == 2) {
                    if (MeshUtils.meshSmartSceneList.size() < 100) {
                        MeshUtils.tempSmartScene = new SmartSceneBean();
                        MeshUtils.tempSmartSceneListPosition = -1;
                        Intent intentS = new Intent(getContext(), SmartSceneCreateActivity.class);
                        startActivity(intentS);
                    } else {
                        ToastUtil.showToast(getContext(), getString(R.string.mesh_smart_scenes_max));
                    }
                }
            }
        });
        // Devices are shown in a two-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerMeshDevice.setLayoutManager(layoutManager);
        recyclerMeshDevice.setAdapter(meshDeviceAdapter);

        // Scene adapter callbacks take positions into MeshUtils.meshSmartSceneList, the same list
        // the adapter is bound to.
        smartSceneAdapter = new SmartSceneAdapter(getContext());
        smartSceneAdapter.setClickListener(new SmartSceneAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                // Copies the tapped scene into a new SmartSceneBean for editing. The condition and
                // action lists go into new ArrayLists, so adding or removing items in the copy
                // leaves the stored scene's lists as they are, though the items themselves are
                // shared. The stored position, set twice here, is what separates this path from
                // the new-scene path, which stores -1.
                int serial_id = MeshUtils.meshSmartSceneList.get(position).getSerialId();
                String scenes_name = MeshUtils.meshSmartSceneList.get(position).getScenesName();
                int go_live = MeshUtils.meshSmartSceneList.get(position).getGoLive();
                ArrayList conditionList = new ArrayList<>(MeshUtils.meshSmartSceneList.get(position).getConditionList());
                ArrayList actionList = new ArrayList<>(MeshUtils.meshSmartSceneList.get(position).getActionList());
                MeshUtils.tempSmartSceneListPosition = position;
                MeshUtils.tempSmartScene = new SmartSceneBean();
                MeshUtils.tempSmartScene.setSerialId(serial_id);
                MeshUtils.tempSmartScene.setScenesName(scenes_name);
                MeshUtils.tempSmartScene.setGoLive(go_live);
                MeshUtils.tempSmartScene.setConditionList(conditionList);
                MeshUtils.tempSmartScene.setActionList(actionList);
                MeshUtils.tempSmartSceneListPosition = position;
                Intent intentS = new Intent(getContext(), SmartSceneCreateActivity.class);
                startActivity(intentS);
            }

            @Override
            public void onClickGoLive(int position) {
                // Shows the loading dialog and records the scene position before
                // postSmartSceneLive, which takes no argument. The dialog stays up until the
                // receiver gets BoardCast_Mesh_Smart_Scene_Live.
                showMeshLoadingDialog();
                MeshUtils.tempSmartSceneLivePosition = position;
                MeshUtils.postSmartSceneLive();
            }

            @Override
            public void onLongDelete(int position) {
                // Mirrors the device long press on intCheckDeleteSceneList, including the boxed
                // remove.
                if (!isEditDelete) {
                    refreshEditValue(true);
                }
                if (MeshUtils.intCheckDeleteSceneList.contains(position)) {
                    MeshUtils.intCheckDeleteSceneList.remove((Integer) position);
                } else {
                    MeshUtils.intCheckDeleteSceneList.add(position);
                }
                smartSceneAdapter.notifyDataSetChanged();
                refreshSelectAll();
            }

            @Override
            public void onEditSelect(int position) {
                if (MeshUtils.intCheckDeleteSceneList.contains(position)) {
                    MeshUtils.intCheckDeleteSceneList.remove((Integer) position);
                } else {
                    MeshUtils.intCheckDeleteSceneList.add(position);
                }
                smartSceneAdapter.notifyDataSetChanged();
                refreshSelectAll();
            }

            @Override
            public void onClickAdd() {
                if (MeshUtils.meshSmartSceneList.size() < 100) {
                    MeshUtils.tempSmartScene = new SmartSceneBean();
                    MeshUtils.tempSmartSceneListPosition = -1;
                    Intent intentS = new Intent(getContext(), SmartSceneCreateActivity.class);
                    startActivity(intentS);
                } else {
                    ToastUtil.showToast(getContext(), getString(R.string.mesh_smart_scenes_max));
                }
            }
        });
        // Scenes are shown in a single vertical list.
        LinearLayoutManager layoutManagerS = new LinearLayoutManager(getContext());
        layoutManagerS.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerSmartScene.setLayoutManager(layoutManagerS);
        recyclerSmartScene.setAdapter(smartSceneAdapter);

        // Applies the current tab's styling once the views and adapters exist.
        flashTitle();

        // If the box was already connected before this setup, both shared lists are bound at once
        // with the add tile. Otherwise the adapters stay as created until a connection broadcast
        // arrives.
        if (MeshDefine.MeshBoxConnected) {
            meshDeviceAdapter.setList(MeshUtils.meshConnectedNodeList);
            meshDeviceAdapter.setShowAdd(true);
            meshDeviceAdapter.notifyDataSetChanged();

            smartSceneAdapter.setList(MeshUtils.meshSmartSceneList);
            smartSceneAdapter.setShowAdd(true);
            smartSceneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CHS_Broad_Receiver is only set in the lazy setup step, so this check skips unregistering
        // when that step never ran.
        if (CHS_Broad_Receiver != null) {
            requireContext().unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    /**
     * Fetches the device catalogue in the app language: "zh" when the UI is Chinese, "en"
     * otherwise. The call runs on an IO thread and results arrive on the main thread. With errcode
     * 0 it preloads every item image with Glide, stores the list in MeshUtils and the Hawk cache,
     * and chains to getMeshGatewayDetail; a non-zero errcode ends the chain here. On error, the
     * cached list is used and the chain continues.
     */
    private void getNodeDeviceList() {
        String language = "en";
        if (MultiLanguageUtil.getInstance().isZh()) {
            language = "zh";
        }
        RetrofitUtil.obtainApi(ServiceApi.class).getMeshDeviceList(language)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<List<SystemDeviceBean>>>() {
                    @Override
                    public void onNext(NewBaseResponse<List<SystemDeviceBean>> list) {
                        if (list.errcode == 0) {
                            if (list.data.size() > 0) {
                                for (int i = 0; i < list.data.size(); i++) {
                                    Glide.with(getContext()).load(list.data.get(i).image).preload();
                                }
                            }
                            MeshUtils.mListSystemDevice = list.data;
                            // The same list goes to MeshUtils.mListSystemDevice and the Hawk
                            // holder, and then the whole holder is written back under
                            // Key_Hawk_Mesh, so the cache keeps the last catalogue that came back
                            // with errcode 0.
                            MeshUtils.mMeshHawk.hawkSystemDeviceList = list.data;
                            Hawk.put(MeshUtils.Key_Hawk_Mesh, MeshUtils.mMeshHawk);

                            getMeshGatewayDetail();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure, the code falls back to the cached catalogue, which
                        // holds whatever an earlier success stored.
                        MeshUtils.mListSystemDevice = MeshUtils.mMeshHawk.hawkSystemDeviceList;
                        getMeshGatewayDetail();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Loads gateway details keyed by the arrayTo0x16String form of meshGatewayUUID. Both outcomes
     * end the same way: the two gateway labels show info.name, or the mesh_home_box string when
     * that name is empty, and then MeshUtils.getSmartSceneSerial is called. Success with errcode 0
     * first refreshes MeshUtils and the Hawk cache. An error reads the cached detail instead,
     * whose info is dereferenced and so must be present.
     */
    private void getMeshGatewayDetail() {
        RetrofitUtil.obtainApi(ServiceApi.class).getMeshGatewayDetail(MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<SystemGatewayBean>>() {
                    @Override
                    public void onNext(NewBaseResponse<SystemGatewayBean> list) {
                        if (list.errcode == 0) {
                            MeshUtils.mSystemGatewayDetail = list.data;
                            MeshUtils.mMeshHawk.hawkSystemGatewayDetail = list.data;
                            Hawk.put(MeshUtils.Key_Hawk_Mesh, MeshUtils.mMeshHawk);

                            tvHomeGateway.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name) ? getString(R.string.mesh_home_box) : MeshUtils.mSystemGatewayDetail.info.name);
                            tvMeshGatewayName.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name) ? getString(R.string.mesh_home_box) : MeshUtils.mSystemGatewayDetail.info.name);
                            MeshUtils.getSmartSceneSerial();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MeshUtils.mSystemGatewayDetail = MeshUtils.mMeshHawk.hawkSystemGatewayDetail;
                        tvHomeGateway.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name) ? getString(R.string.mesh_home_box) : MeshUtils.mSystemGatewayDetail.info.name);
                        tvMeshGatewayName.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name) ? getString(R.string.mesh_home_box) : MeshUtils.mSystemGatewayDetail.info.name);
                        MeshUtils.getSmartSceneSerial();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Sends the gateway id and current password to the server. With errcode 0, a non-empty reply
     * is parsed by ox16StringToArray6 into a new password and applied through
     * setMeshGatewayPassword. In either case the resulting password is cached in Hawk before the
     * device catalogue is requested. A non-zero errcode disconnects, broadcasts a false connection
     * state and shows the server's message.
     */
    private void postMeshPassword() {
        HashMap<String, String> map = new HashMap<>();
        map.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        map.put("password", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayPassword));
        System.out.println("==BUG  postMeshPassword--->" + map.get("gatewayId"));
        RetrofitUtil.obtainApi(ServiceApi.class).postMeshPassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    @Override
                    public void onNext(NewBaseResponse<String> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        if (newBaseResponse.errcode == 0) {
                            if (newBaseResponse.data.length() > 0) {
                                MeshUtils.meshGatewayPassword = MeshUtils.ox16StringToArray6(newBaseResponse.data);
                                MeshUtils.setMeshGatewayPassword();
                            }
                            MeshUtils.mMeshHawk.hawkGatewayPassword = MeshUtils.meshGatewayPassword;
                            Hawk.put(MeshUtils.Key_Hawk_Mesh, MeshUtils.mMeshHawk);
                            getNodeDeviceList();
                        } else {
                            ServiceOfCom.disconnectSet();
                            // The false state is delivered through this fragment's own receiver,
                            // so the switch, hint and lists are reset in one place, the receiver's
                            // Connection_State branch.
                            Intent intentMsg = new Intent();
                            intentMsg.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intentMsg.putExtra("msg", "BoardCast_MeshBox_Connection_State");
                            intentMsg.putExtra("state", false);
                            getContext().sendBroadcast(intentMsg);
                            ToastUtil.showToast(getContext(), newBaseResponse.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // When the call fails, the connection is kept only if the cached password
                        // equals the current one, compared element by element with Arrays.equals.
                        // Otherwise the box is disconnected and the user is told there is no
                        // entitlement.
                        if (Arrays.equals(MeshUtils.mMeshHawk.hawkGatewayPassword, MeshUtils.meshGatewayPassword)) {
                            getNodeDeviceList();
                        } else {
                            ServiceOfCom.disconnectSet();
                            Intent intentMsg = new Intent();
                            intentMsg.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intentMsg.putExtra("msg", "BoardCast_MeshBox_Connection_State");
                            intentMsg.putExtra("state", false);
                            getContext().sendBroadcast(intentMsg);
                            ToastUtil.showToast(getContext(), getString(R.string.mesh_home_no_entitlement));
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Reports an entry to the server for this gateway. Type 1 sends a scene name and serial id and
     * ignores uuid and waveId. Any other type sends uuid and waveId and ignores the scene fields.
     * All values go as strings in the map. The reply is only printed and errors are dropped, so
     * callers get no result.
     */
    private void postMeshGatewayDetail(int type, String uuid, int waveId, int serial_id, String scenes_name) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        map.put("type", String.valueOf(type));
        if (type == 1) {
            map.put("scenesName", scenes_name);
            map.put("serialId", String.valueOf(serial_id));
        } else {
            map.put("uuid", uuid);
            map.put("waveId", String.valueOf(waveId));
        }
        System.out.println("==BUG  postMeshGatewayDetail--->" + map.toString());
        RetrofitUtil.obtainApi(ServiceApi.class).postMeshGatewayDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    @Override
                    public void onNext(NewBaseResponse<String> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        System.out.println("==BUG  data--->" + newBaseResponse.data);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Asks the server to remove a scene entry, always as type 1 with the given serial id. Like
     * postMeshGatewayDetail, it only prints the reply and drops errors.
     */
    private void deleteMeshGatewayDetail(int serial_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        map.put("type", "1");
        map.put("serialId", String.valueOf(serial_id));
        System.out.println("==BUG  deleteMeshGatewayDetail--->" + map.toString());
        RetrofitUtil.obtainApi(ServiceApi.class).deleteMeshGatewayDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    @Override
                    public void onNext(NewBaseResponse<String> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        System.out.println("==BUG  data--->" + newBaseResponse.data);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Receives every broadcast on the CHS_Broad_FLASHUI_BroadcastReceiver action and dispatches on
     * its "msg" extra. Each sender must include that extra, because it is read and converted with
     * toString before any check. Unknown messages fall through with no effect. As an inner class,
     * the receiver uses this fragment's views and adapters directly, and its callbacks run on the
     * main thread.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshFragment BroadcastReceiver msg:" + msg);
            // Loading only shows the dialog. Later Connection_State, Reset, Delete, Scene_Delete
            // or Scene_Live messages dismiss it.
            if (msg.equals("BoardCast_MeshBox_Loading")) {
                showMeshLoadingDialog();
            } else if (msg.equals("BoardCast_MeshBox_Password")) {
                // With a network connection, the password check goes to the server chain. Offline,
                // it accepts the box only if the cached password matches the current one; it then
                // loads the cached device list and gateway detail, sets the labels and asks for
                // the scene serial, skipping all server calls. On a mismatch it disconnects and
                // reports a network error.
                if (JUtils.isNetworkAvailable()) {
                    postMeshPassword();
                } else {
                    if (Arrays.equals(MeshUtils.mMeshHawk.hawkGatewayPassword, MeshUtils.meshGatewayPassword)) {
                        System.out.println("==BUG  BoardCast_MeshBox_Password--->无网络状态下，密码验证通过");
                        MeshUtils.mListSystemDevice = MeshUtils.mMeshHawk.hawkSystemDeviceList;
                        MeshUtils.mSystemGatewayDetail = MeshUtils.mMeshHawk.hawkSystemGatewayDetail;
                        tvHomeGateway.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name) ? getString(R.string.mesh_home_box) : MeshUtils.mSystemGatewayDetail.info.name);
                        tvMeshGatewayName.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name) ? getString(R.string.mesh_home_box) : MeshUtils.mSystemGatewayDetail.info.name);
                        MeshUtils.getSmartSceneSerial();
                    } else {
                        ServiceOfCom.disconnectSet();
                        Intent intentMsg = new Intent();
                        intentMsg.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intentMsg.putExtra("msg", "BoardCast_MeshBox_Connection_State");
                        intentMsg.putExtra("state", false);
                        getContext().sendBroadcast(intentMsg);
                        ToastUtil.showToast(getContext(), getString(R.string.mesh_home_error_network));
                    }
                }
            } else if (msg.equals("BoardCast_MeshBox_Reset")) {
                // Reset performs the full local teardown, plus a toast when the sender sets
                // "toast" to true; the flag defaults to false.
                boolean flashToast = intent.getBooleanExtra("toast", false);
                if (flashToast) {
                    ToastUtil.showToast(getContext(), getString(R.string.mesh_home_box_reset));
                }
                dismissMeshLoadingDialog();
                MeshDefine.MeshBoxConnected = false;
                ivMeshBluetoothSwitch.setImageResource(R.mipmap.icon_mesh_bluetooth_off);
                tvMeshGatewayHint.setTextColor(getResources().getColor(R.color.gray));
                tvMeshGatewayHint.setText(getString(R.string.mesh_home_gateway_hint_off));
                MeshUtils.meshConnectedNodeList.clear();
                meshDeviceAdapter.setList(MeshUtils.meshConnectedNodeList);
                meshDeviceAdapter.setShowAdd(false);
                meshDeviceAdapter.notifyDataSetChanged();

                MeshUtils.meshSmartSceneList.clear();
                smartSceneAdapter.setList(MeshUtils.meshSmartSceneList);
                smartSceneAdapter.setShowAdd(false);
                smartSceneAdapter.notifyDataSetChanged();

                MeshUtils.tempNetworkLength = 0;
                Arrays.fill(MeshUtils.tempNetworkData, 0);
                ServiceOfCom.disconnectSet();
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // A Connection_State message without "state" counts as disconnected. True only
                // rebinds the scene list with its add tile; the device list is rebound by
                // BoardCast_Mesh_Connected_NodeList. False clears both lists, hides the add tiles
                // and zeroes the network buffer, but unlike Reset it does not call disconnectSet
                // itself.
                boolean state = intent.getBooleanExtra("state", false);
                System.out.println("==BUG  MeshFragment BroadcastReceiver state:" + state);
                dismissMeshLoadingDialog();
                MeshDefine.MeshBoxConnected = state;
                ivMeshBluetoothSwitch.setImageResource(state ? R.mipmap.icon_mesh_bluetooth_on : R.mipmap.icon_mesh_bluetooth_off);
                tvMeshGatewayHint.setTextColor(state ? getResources().getColor(R.color.color_007EFF) : getResources().getColor(R.color.gray));
                tvMeshGatewayHint.setText(getString(state ? R.string.mesh_home_gateway_hint : R.string.mesh_home_gateway_hint_off));
                if (!state) {
                    MeshUtils.meshConnectedNodeList.clear();
                    meshDeviceAdapter.setList(MeshUtils.meshConnectedNodeList);
                    meshDeviceAdapter.setShowAdd(false);
                    meshDeviceAdapter.notifyDataSetChanged();

                    MeshUtils.meshSmartSceneList.clear();
                    smartSceneAdapter.setList(MeshUtils.meshSmartSceneList);
                    smartSceneAdapter.setShowAdd(false);
                    smartSceneAdapter.notifyDataSetChanged();

                    MeshUtils.tempNetworkLength = 0;
                    Arrays.fill(MeshUtils.tempNetworkData, 0);
                } else {
                    smartSceneAdapter.setList(MeshUtils.meshSmartSceneList);
                    smartSceneAdapter.setShowAdd(true);
                    smartSceneAdapter.notifyDataSetChanged();
                }
            } else if (msg.equals("BoardCast_Mesh_Connected_NodeList")) {
                // Rebinds MeshUtils.meshConnectedNodeList with the add tile shown, once the node
                // list message arrives.
                meshDeviceAdapter.setList(MeshUtils.meshConnectedNodeList);
                meshDeviceAdapter.setShowAdd(true);
                meshDeviceAdapter.notifyDataSetChanged();
            } else if (msg.equals("BoardCast_Mesh_Delete")) {
                dismissMeshLoadingDialog();
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Add")) {
                // A newly added scene switches the screen to the scene tab, records the scene's
                // serial id and name in the Hawk cache, and reports them to the server as type 1
                // with an empty uuid and zero wave before redrawing the list.
                if (isShowDevice) {
                    isShowDevice = false;
                    flashTitle();
                }
                MeshUtils.putMeshHawkScenesList(MeshUtils.tempSmartSceneSerialId, MeshUtils.tempSmartSceneName);
                postMeshGatewayDetail(1, "", 0, MeshUtils.tempSmartSceneSerialId, MeshUtils.tempSmartSceneName);
                smartSceneAdapter.notifyDataSetChanged();
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Save")) {
                smartSceneAdapter.notifyDataSetChanged();
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Save_Name")) {
                smartSceneAdapter.notifyDataSetChanged();
            } else if (msg.equals("BoardCast_Mesh_Gateway_Save_Name")) {
                // A gateway rename sets both labels straight from info.name, without the
                // empty-name fallback used elsewhere.
                tvHomeGateway.setText(MeshUtils.mSystemGatewayDetail.info.name);
                tvMeshGatewayName.setText(MeshUtils.mSystemGatewayDetail.info.name);
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Delete")) {
                // The serial id defaults to 0 when the extra is missing. It is sent to the server
                // before the dialog is dismissed and the success toast is shown.
                int serialId = intent.getIntExtra("serialId", 0);
                deleteMeshGatewayDetail(serialId);
                dismissMeshLoadingDialog();
                ToastUtil.showToast(getContext(), getString(R.string.mesh_scenes_delete_success));
                smartSceneAdapter.notifyDataSetChanged();
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Live")) {
                dismissMeshLoadingDialog();
                smartSceneAdapter.notifyDataSetChanged();
            }
        }
    }

    public void refreshConnected() {
        // Sets the switch icon, hint colour and hint text from MeshDefine.MeshBoxConnected alone;
        // unlike the receiver branches, it leaves the lists untouched.
        ivMeshBluetoothSwitch.setImageResource(MeshDefine.MeshBoxConnected ? R.mipmap.icon_mesh_bluetooth_on : R.mipmap.icon_mesh_bluetooth_off);
        tvMeshGatewayHint.setTextColor(MeshDefine.MeshBoxConnected ? getResources().getColor(R.color.color_007EFF) : getResources().getColor(R.color.gray));
        tvMeshGatewayHint.setText(getString(MeshDefine.MeshBoxConnected ? R.string.mesh_home_gateway_hint : R.string.mesh_home_gateway_hint_off));
    }

    private void flashTitle() {
        // The active tab's title turns black and bold with its underline view and list shown; the
        // other title turns gray and normal with both hidden. The gateway bar only shows on the
        // device tab.
        if (isShowDevice) {
            layoutGateway.setVisibility(View.VISIBLE);
            tvHomeDevice.setTextColor(getResources().getColor(R.color.black));
            tvHomeDevice.setTypeface(null, Typeface.BOLD);
            viewHomeDevice.setVisibility(View.VISIBLE);
            recyclerMeshDevice.setVisibility(View.VISIBLE);
            tvHomeSmart.setTextColor(getResources().getColor(R.color.gray));
            tvHomeSmart.setTypeface(null, Typeface.NORMAL);
            viewHomeSmart.setVisibility(View.GONE);
            recyclerSmartScene.setVisibility(View.GONE);
        } else {
            layoutGateway.setVisibility(View.GONE);
            tvHomeDevice.setTextColor(getResources().getColor(R.color.gray));
            tvHomeDevice.setTypeface(null, Typeface.NORMAL);
            viewHomeDevice.setVisibility(View.GONE);
            recyclerMeshDevice.setVisibility(View.GONE);
            tvHomeSmart.setTextColor(getResources().getColor(R.color.black));
            tvHomeSmart.setTypeface(null, Typeface.BOLD);
            viewHomeSmart.setVisibility(View.VISIBLE);
            recyclerSmartScene.setVisibility(View.VISIBLE);
        }
    }

    public void refreshEditValue(boolean editDelete) {
        // Sets the flag, then asks MainActivity.activityInstance, which must be non-null here, to
        // change the status bar. It swaps the edit icon for the edit bar and passes the mode only
        // to the visible tab's adapter, so the other adapter keeps its previous mode. The counter
        // and select-all icon are then recomputed.
        isEditDelete = editDelete;
        MainActivity.activityInstance.statusBar(editDelete);
        ivMeshDeviceEdit.setVisibility(editDelete ? View.GONE : View.VISIBLE);
        layoutEdit.setVisibility(editDelete ? View.VISIBLE : View.GONE);
        if (isShowDevice) {
            meshDeviceAdapter.setEditDelete(editDelete);
            meshDeviceAdapter.notifyDataSetChanged();
        } else {
            smartSceneAdapter.setEditDelete(editDelete);
            smartSceneAdapter.notifyDataSetChanged();
        }
        refreshSelectAll();
    }

    /**
     * Recomputes the select-all icon, the counter text and the MeshUtils flag that the select-all
     * button reads. An empty selection or an empty list turns all three off. For devices, a node
     * at index 0 with meshWaveId 1 is left out of the target count: with 5 nodes where the first
     * has wave 1, 4 selections turn select-all on and 5 leave it off. Scenes are compared against
     * the full list size.
     */
    public void refreshSelectAll() {
        if (isShowDevice) {
            if (MeshUtils.intCheckDeleteList.size() == 0 || MeshUtils.meshConnectedNodeList.size() == 0) {
                ivEditSelectAll.setImageResource(R.mipmap.icon_mesh_select_all_off);
                tvEditNumber.setText(getString(R.string.mesh_home_edit_please_select));
                MeshUtils.isSelectAllDelete = false;
            } else {
                int temp = MeshUtils.meshConnectedNodeList.get(0).getMeshWaveId() == 1 ? 1 : 0;
                if (MeshUtils.intCheckDeleteList.size() == MeshUtils.meshConnectedNodeList.size() - temp) {
                    ivEditSelectAll.setImageResource(R.mipmap.icon_mesh_select_all_on);
                    MeshUtils.isSelectAllDelete = true;
                } else {
                    ivEditSelectAll.setImageResource(R.mipmap.icon_mesh_select_all_off);
                    MeshUtils.isSelectAllDelete = false;
                }
                // The counter reads as the mesh_home_edit_selected string followed by the count,
                // for example that string then 3.
                tvEditNumber.setText(getString(R.string.mesh_home_edit_selected) + MeshUtils.intCheckDeleteList.size());
            }
        } else {
            if (MeshUtils.intCheckDeleteSceneList.size() == 0 || MeshUtils.meshSmartSceneList.size() == 0) {
                ivEditSelectAll.setImageResource(R.mipmap.icon_mesh_select_all_off);
                tvEditNumber.setText(getString(R.string.mesh_home_edit_please_select));
                MeshUtils.isSelectAllSceneDelete = false;
            } else {
                if (MeshUtils.intCheckDeleteSceneList.size() == MeshUtils.meshSmartSceneList.size()) {
                    ivEditSelectAll.setImageResource(R.mipmap.icon_mesh_select_all_on);
                    MeshUtils.isSelectAllSceneDelete = true;
                } else {
                    ivEditSelectAll.setImageResource(R.mipmap.icon_mesh_select_all_off);
                    MeshUtils.isSelectAllSceneDelete = false;
                }
                tvEditNumber.setText(getString(R.string.mesh_home_edit_selected) + MeshUtils.intCheckDeleteSceneList.size());
            }
        }
    }

    /**
     * Asks for confirmation and, only on confirm, starts a delete for the visible tab; with
     * nothing selected, no dialog appears. For devices, the first selected index is read, its
     * node's UUID and wave are copied into MeshUtils, that index is removed from
     * intCheckDeleteList, postNodeDelete is called and edit mode ends. Any other selected indexes
     * stay in the list.
     */
    public void clickSelectDelete() {
        if (isShowDevice) {
            if (MeshUtils.intCheckDeleteList.size() > 0) {
                ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
                dialog.setTitle(getString(R.string.mesh_home_device_delete));
                dialog.setCallBack(() -> {
                    showMeshLoadingDialog();
                    int delete = MeshUtils.intCheckDeleteList.get(0);
                    MeshUtils.tempNodeDeleteUUID = MeshUtils.meshConnectedNodeList.get(delete).meshUUID;
                    MeshUtils.tempNodeDeleteWave = MeshUtils.meshConnectedNodeList.get(delete).meshWaveId;
                    MeshUtils.intCheckDeleteList.remove(0);
                    MeshUtils.postNodeDelete();
                    refreshEditValue(false);
                });
                dialog.show(requireActivity().getFragmentManager(), "");
            }
        } else {
            if (MeshUtils.intCheckDeleteSceneList.size() > 0) {
                ConfirmDeleteDialog dialog = new ConfirmDeleteDialog();
                dialog.setTitle(getString(R.string.mesh_scenes_delete));
                dialog.setCallBack(() -> {
                    // Sorting ascending and taking the last entry picks the largest index. For
                    // example, selections 4, 1, 7 sort to 1, 4, 7 and 7 goes first; removing a
                    // higher position leaves the lower positions pointing at the same scenes. The
                    // position is stored before postSmartSceneDelete and only afterwards dropped
                    // from the selection.
                    MeshUtils.intCheckDeleteSceneList.sort(null);// 从小到大排序，从后往前删
                    showMeshLoadingDialog();
                    MeshUtils.tempSmartSceneDeletePosition = MeshUtils.intCheckDeleteSceneList.get(MeshUtils.intCheckDeleteSceneList.size() - 1);
                    MeshUtils.postSmartSceneDelete();
                    MeshUtils.intCheckDeleteSceneList.remove(MeshUtils.intCheckDeleteSceneList.size() - 1);
                    refreshEditValue(false);
                });
                dialog.show(requireActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Runs when CommonDefine.ConnectState is "YES". Confirming resets ConnectState to "NO" and
     * MacType to empty, closes the link with disconnectSet and broadcasts a false mesh connection
     * state so the receiver clears the screen. Cancelling does nothing.
     */
    public void showDialog() {
        new AlertDialog(getContext()).builder().setGone()
                .setMsg("你的其中一台设备正在使用蓝牙，是否断开以选择当前设备")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", view1 -> {
                    CommonDefine.ConnectState = "NO";
                    CommonDefine.MacType = "";
                    ServiceOfCom.disconnectSet();
                    Intent intentMsg = new Intent();
                    intentMsg.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    intentMsg.putExtra("msg", "BoardCast_MeshBox_Connection_State");
                    intentMsg.putExtra("state", false);
                    getContext().sendBroadcast(intentMsg);
                }).show();
    }

    /**
     * Creates the dialog once as non-cancelable, so back or an outside tap cannot close it. It is
     * shown only when not already added, because showing an added DialogFragment again throws.
     */
    public void showMeshLoadingDialog() {
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(requireActivity().getFragmentManager(), "");
        }
    }

    public void dismissMeshLoadingDialog() {
        // Dismisses only a dialog that exists and is visible, so receiver branches may call this
        // whether or not a dialog was opened.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request codes for startActivityForResult and requestPermissions. onActivityResult and
     * onRequestPermissionsResult tell the steps apart by these distinct values.
     */
    private final int REQUEST_ENABLE_BT = 2022;
    private final int REQUEST_LOCATION_SETTINGS = 2023;
    private final int REQUEST_PERMISSION_BLUETOOTH = 2024;
    private final int REQUEST_PERMISSION_LOCATION = 2025;

    /**
     * The last step of the Bluetooth flow: it sets MeshUtils.mCurrentMeshConnectionCallBack before
     * opening the search screen.
     */
    private void openBluetoothSearch() {
        MeshUtils.mCurrentMeshConnectionCallBack = true;
        startActivity(new Intent(getContext(), BluetoothSearchActivity.class));
    }

    /**
     * Entry point of the Bluetooth flow. With the adapter off, it needs the Bluetooth permissions:
     * with them it asks the system to turn Bluetooth on, and without them (Android 12 and later
     * only) it requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN. With the adapter on, it moves to the
     * location step. Results return through onActivityResult and onRequestPermissionsResult, which
     * call this method again.
     */
    private void CheckAndOpenBluetooth() {
        if (!mBluetoothAdapter.isEnabled()) {
            if (checkBluetoothPermission()) {
                System.out.println("==BUG  Permission  有蓝牙权限");
                OpenBluetooth();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    System.out.println("==BUG  Permission  没蓝牙权限");
                    this.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, REQUEST_PERMISSION_BLUETOOTH);
                }
            }
        } else {
            mayRequestLocation();
        }
    }

    /**
     * On Android 12 (Build.VERSION_CODES.S) and later, returns true only when both
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted, and shows the authority toast first on
     * every call. On older versions, no runtime Bluetooth permission applies and it returns true.
     */
    public boolean checkBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            VoiceWakeuperUtils.Companion.getInstance().showAuthorityToast(getActivity(), PreferencesConstants.ath_bluetooth);
            if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void OpenBluetooth() {
        // Starts the system prompt to enable Bluetooth; the answer arrives in onActivityResult
        // under REQUEST_ENABLE_BT.
        Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBT, REQUEST_ENABLE_BT);
    }

    /**
     * Location step. Without coarse location, it requests coarse and fine location together and
     * shows the location authority toast. With the permission and an adapter present: if Bluetooth
     * is still off, the enable prompt opens; if Bluetooth is on and a location provider is
     * enabled, the search opens; with no provider enabled, the location settings dialog opens. A
     * null adapter ends the flow here.
     */
    private void mayRequestLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            System.out.println("==BUG  Permission  没定位权限");
            VoiceWakeuperUtils.Companion.getInstance().showAuthorityToast(getActivity(), PreferencesConstants.ath_location);
        } else {
            if (mBluetoothAdapter != null) {
                if (!mBluetoothAdapter.isEnabled()) {
                    System.out.println("==BUG  Permission  开启蓝牙");
                    Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBT, REQUEST_ENABLE_BT);
                } else {
                    if (isLocServiceEnable()) {
                        System.out.println("==BUG  Permission  进入蓝牙搜索");
                        openBluetoothSearch();
                    } else {
                        showLocationDialog();
                        System.out.println("==BUG  Permission  没GPS");
                    }
                }
            }
        }
    }

    /**
     * Returns true when either the GPS or the network location provider is enabled; one is enough.
     */
    private Boolean isLocServiceEnable() {
        LocationManager locationManager
                = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Offers to open the system location settings; returning from there lands in onActivityResult
     * under REQUEST_LOCATION_SETTINGS. Dismissing does nothing, so the flow stops.
     */
    private void showLocationDialog() {
        DialogUtils.INSTANCE.showFlowDialog(getActivity(), getString(R.string.text_location_title), getString(R.string.text_location_content), getString(R.string.text_location_sure), getString(R.string.text_location_cancel),
                new DialogUtils.OnDialogButtonClick() {
                    @Override
                    public void onConfirmButtonClick() {
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
                    }

                    @Override
                    public void onDissmissButtonClick() {

                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("==BUG  onRequestPermissionsResult  requestCode--" + requestCode);
        // An empty result array, as when the request is interrupted, is ignored. Otherwise the
        // flow re-runs only when the needed permissions were granted.
        if (grantResults.length > 0) {
            // For the Bluetooth result, every requested permission must be granted before
            // CheckAndOpenBluetooth runs again; the authority toast is hidden in either case.
            if (requestCode == REQUEST_PERMISSION_BLUETOOTH) {
                System.out.println("==BUG  Permission  返回蓝牙权限申请");
                VoiceWakeuperUtils.Companion.getInstance().dimissAuthority();
                if (allGranted(grantResults)) {
                    CheckAndOpenBluetooth();
                }
            } else if (requestCode == REQUEST_PERMISSION_LOCATION) {
                // The location result checks coarse location alone, not the grant array, so
                // granting coarse but not fine still re-enters the flow.
                System.out.println("==BUG  Permission  返回定位权限申请");
                VoiceWakeuperUtils.Companion.getInstance().dimissAuthority();
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    CheckAndOpenBluetooth();
                }
            }
        }

    }

    /**
     * Returns false at the first entry that is not PERMISSION_GRANTED, otherwise true. An empty
     * array would return true, but the caller only reaches this with a non-empty one.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("==BUG  onActivityResultPermission  requestCode--" + requestCode + "  " + resultCode);
        // An accepted enable prompt re-enters the flow, which now passes the Bluetooth step; a
        // refusal ends it. Back from location settings, the search opens directly if a provider is
        // now on, without rechecking Bluetooth or permissions.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                System.out.println("==BUG  Permission  返回蓝牙开启");
                CheckAndOpenBluetooth();
            }
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            if (isLocServiceEnable()) {
                System.out.println("==BUG  Permission  返回GPS开启");
                openBluetoothSearch();
            }
        }
    }

    /**
     * Registers for the app's flash-UI action with RECEIVER_NOT_EXPORTED, which keeps broadcasts
     * from other apps out. The instance is kept in CHS_Broad_Receiver so onDestroy can unregister
     * it.
     */
    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(requireContext(), CHS_Broad_Receiver, myIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Null until setBroadcast runs; onDestroy reads it to decide whether to unregister.
     */
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

}
