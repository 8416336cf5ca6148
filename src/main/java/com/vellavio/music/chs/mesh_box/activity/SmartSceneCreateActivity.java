/*
 * Lets the user build a new smart scene or edit an existing one by working on the shared draft in
 * MeshUtils.tempSmartScene, whose condition and action lists back two SmartOrderCompileAdapter
 * lists. Adding or editing an entry either opens a dialog that changes the draft directly, or sets
 * the MeshUtils.tempSmartOrder fields and starts a selection screen. That screen's result arrives
 * as a broadcast, which this activity's receiver applies to the draft. valueConfirm refreshes both
 * lists, the confirm button and the add rows, and runs after every draft change. Confirming passes
 * the draft to MeshUtils, shows a blocking loading dialog, and closes on a success broadcast or a
 * disconnection broadcast.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.SmartOrderCompileAdapter;
import com.vellavio.music.chs.mesh_box.bean.SmartOrderBean;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.dialog.SmartAddActionDialog;
import com.vellavio.music.chs.mesh_box.dialog.SmartAddConditionDialog;
import com.vellavio.music.chs.mesh_box.dialog.SmartDelaySettingDialog;
import com.vellavio.music.chs.mesh_box.dialog.SmartNamingDialog;
import com.vellavio.music.chs.mesh_box.view.NestedRecyclerView;
import com.vellavio.music.net.NewBaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SmartSceneCreateActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvSceneName,tvTitle,tvConfirmCreate;
    private NestedRecyclerView recyclerCondition,recyclerAction;

    /**
     * Two instances of the same adapter, told apart only by setAction(false) or setAction(true)
     * and by which draft list each is given.
     */
    private SmartOrderCompileAdapter adapterCondition,adapterAction;
    /**
     * Created on first use by showMeshLoadingDialog and then reused, so repeated calls never stack
     * dialogs.
     */
    private MeshLoadingDialog meshLoadingDialog = null;

    private CHS_Broad_FLASHUI_BroadcastReceiver broadcastReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_creating_smart_scene);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initView must run first because initData attaches listeners to its views. valueConfirm
        // runs last because setOnClickListener makes the confirm button clickable, and only
        // valueConfirm turns that off while either list is empty.
        initView();
        initData();
        setBroadcast();
        valueConfirm();
    }



    @Override
    public void onDestroy() {
        // The receiver registered in onCreate is removed here, so later broadcasts cannot reach a
        // destroyed activity.
        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }


    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvSceneName = findViewById(R.id.tv_scene_name);
        tvTitle = findViewById(R.id.tv_title);
        recyclerCondition = findViewById(R.id.recycler_condition);
        recyclerAction = findViewById(R.id.recycler_action);
        tvConfirmCreate = findViewById(R.id.tv_confirm_create);
    }

    private void initData() {
        ivBack.setOnClickListener(v -> finish());
        // A list position of -1 marks create mode. Any other value is the index of the scene being
        // edited in MeshUtils.meshSmartSceneList; only then is the name row shown and open to
        // renaming.
        if (MeshUtils.tempSmartSceneListPosition != -1) {
            tvSceneName.setVisibility(View.VISIBLE);
            tvSceneName.setText(MeshUtils.tempSmartScene.scenesName);
            tvTitle.setText(getString(R.string.mesh_compiler_smart_scenes));
            tvConfirmCreate.setText(getString(R.string.mesh_save));
        } else {
            tvSceneName.setVisibility(View.GONE);
            tvTitle.setText(getString(R.string.mesh_creating_smart_scenes));
            tvConfirmCreate.setText(getString(R.string.mesh_create));
        }


        tvSceneName.setOnClickListener(v -> {
            // The naming dialog reads the first condition and the first action, so get(0) on an
            // empty list would throw; in that case the tap does nothing.
            if (MeshUtils.tempSmartScene.conditionList.isEmpty() || MeshUtils.tempSmartScene.actionList.isEmpty()) {
                return;
            }
            SmartNamingDialog smartNamingDialog = new SmartNamingDialog(SmartSceneCreateActivity.this, R.style.BottomSheetDialog);
            smartNamingDialog.setName(tvSceneName.getText().toString());
            smartNamingDialog.setTimerType(MeshUtils.tempSmartScene.conditionList.get(0).orderArray[5]);

            // A first entry of type 65535 passes no image. Each boolean tells the dialog whether
            // its list has more than one entry; for example, two conditions and one action give
            // true and false.
            smartNamingDialog.setImage(MeshUtils.tempSmartScene.conditionList.get(0).meshDeviceType == 65535 ? "" : MeshUtils.tempSmartScene.conditionList.get(0).deviceImage, MeshUtils.tempSmartScene.conditionList.size() > 1, MeshUtils.tempSmartScene.actionList.get(0).meshDeviceType != 65535 ? MeshUtils.tempSmartScene.actionList.get(0).deviceImage : "", MeshUtils.tempSmartScene.actionList.size() > 1);
            smartNamingDialog.setCallBack(new SmartNamingDialog.CallBack() {
                @Override
                public void onConfirm(String name) {
                    // Only a changed name is applied. It updates the label, sends the rename to
                    // the server, renames the scene in meshSmartSceneList and the list stored
                    // through MeshUtils, then broadcasts a Save_Name message. This activity's own
                    // receiver has no branch for that message.
                    if (!name.equals(MeshUtils.tempSmartScene.scenesName)) {
                        tvSceneName.setText(name);
                        postMeshGatewayDetail(MeshUtils.tempSmartScene.serialId,name);
                        MeshUtils.meshSmartSceneList.get(MeshUtils.tempSmartSceneListPosition).setScenesName(name);
                        MeshUtils.putMeshHawkScenesList(MeshUtils.tempSmartScene.serialId, name);
                        Intent broadcast = new Intent();
                        broadcast.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        broadcast.putExtra("msg", "BoardCast_Mesh_Smart_Scene_Save_Name");
                        SmartSceneCreateActivity.this.sendBroadcast(broadcast);
                    }
                }
            });
            smartNamingDialog.show();
        });



        adapterCondition = new SmartOrderCompileAdapter(this);
        // false marks this adapter as the condition list; the action adapter below passes true.
        adapterCondition.setAction(false);
        adapterCondition.setClickListener(new SmartOrderCompileAdapter.onItemClickListener() {
            @Override
            public void onClickCompiler(int position) {
                // These static fields tell the receiver where the chosen order goes: true selects
                // the condition list, and a non-negative position replaces that entry instead of
                // appending.
                MeshUtils.tempSmartOrderCondition = true;
                MeshUtils.tempSmartOrderListPosition = position;

                // A new bean is filled from the entry for the selection screen. orderArray is
                // assigned by reference, though, so in-place changes to that array also reach the
                // draft entry.
                SmartOrderBean smartOrderBean = new SmartOrderBean();
                smartOrderBean.meshDeviceType = MeshUtils.tempSmartScene.conditionList.get(position).meshDeviceType;
                smartOrderBean.meshWaveId = MeshUtils.tempSmartScene.conditionList.get(position).meshWaveId;
                smartOrderBean.deviceName = MeshUtils.tempSmartScene.conditionList.get(position).deviceName;
                smartOrderBean.deviceImage =MeshUtils.tempSmartScene.conditionList.get(position).deviceImage;

                smartOrderBean.orderName = MeshUtils.tempSmartScene.conditionList.get(position).orderName;
                smartOrderBean.orderArray = MeshUtils.tempSmartScene.conditionList.get(position).orderArray;

                MeshUtils.tempSmartOrder = smartOrderBean;
                // Conditions of type 65532 are edited in SmartTimerSelectActivity; every other
                // type goes to SmartOrderSelectActivity.
                Intent intent = MeshUtils.tempSmartScene.conditionList.get(position).meshDeviceType == 65532 ? new Intent(SmartSceneCreateActivity.this, SmartTimerSelectActivity.class) : new Intent(SmartSceneCreateActivity.this, SmartOrderSelectActivity.class);
                startActivity(intent);
            }

            @Override
            public void onClickRemove(int position) {

                ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog();
                confirmDeleteDialog.setTitle(getString(R.string.mesh_delete_condition));
                confirmDeleteDialog.setCallBack(() -> {

                    // position is the row index captured at tap time. valueConfirm then refreshes
                    // both lists and disables confirm if this removed the last condition.
                    MeshUtils.tempSmartScene.conditionList.remove(position);
                    valueConfirm();
                });
                confirmDeleteDialog.show(getFragmentManager(), "");
            }

            @Override
            public void onClickAdd() {
                SmartAddConditionDialog smartAddConditionDialog = new SmartAddConditionDialog();
                smartAddConditionDialog.setCallBack(position -> {
                    MeshUtils.tempSmartOrderCondition = true;
                    // -1 makes the receiver append the selected order to the condition list.
                    MeshUtils.tempSmartOrderListPosition = -1;
                    // Choice 0 picks a device first. Choice 1 starts from an empty bean in
                    // SmartTimerSelectActivity. Any other value does nothing.
                    if (position == 0) {
                        Intent intent = new Intent(SmartSceneCreateActivity.this, SmartDeviceSelectActivity.class);
                        startActivity(intent);
                    } else if (position == 1) {
                        MeshUtils.tempSmartOrder = new SmartOrderBean();
                        Intent intent = new Intent(SmartSceneCreateActivity.this, SmartTimerSelectActivity.class);
                        startActivity(intent);
                    }
                });
                smartAddConditionDialog.show(getFragmentManager(), "");
            }
        });
        LinearLayoutManager conditionLayoutManager = new LinearLayoutManager(this);
        conditionLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerCondition.setLayoutManager(conditionLayoutManager);
        recyclerCondition.setAdapter(adapterCondition);
        // The adapter is given the draft's condition list. Every change this activity makes goes
        // to that list and is followed by valueConfirm, which notifies both adapters.
        adapterCondition.setList(MeshUtils.tempSmartScene.conditionList);




        adapterAction = new SmartOrderCompileAdapter(this);
        adapterAction.setAction(true);
        adapterAction.setClickListener(new SmartOrderCompileAdapter.onItemClickListener() {
            @Override
            public void onClickCompiler(int position) {

                // A delay entry is edited in place. The dialog is prefilled with minutes from byte
                // 3 and seconds from byte 4 of the order array, and its new bean replaces the
                // entry at this position without any broadcast.
                if (MeshUtils.tempSmartScene.actionList.get(position).meshDeviceType == 65535) {
                    //操作的是延时
                    SmartDelaySettingDialog smartDelaySettingDialog = new SmartDelaySettingDialog();
                    smartDelaySettingDialog.setCallBack(smartOrderBean -> {
                        MeshUtils.tempSmartScene.actionList.set(position, smartOrderBean);
                        valueConfirm();
                    });
                    smartDelaySettingDialog.setValueMinute(MeshUtils.tempSmartScene.actionList.get(position).orderArray[3]);
                    smartDelaySettingDialog.setValueSecond(MeshUtils.tempSmartScene.actionList.get(position).orderArray[4]);
                    smartDelaySettingDialog.show(getFragmentManager(), "");
                } else {
                    //操作的不是延时
                    MeshUtils.tempSmartOrderCondition = false;
                    MeshUtils.tempSmartOrderListPosition = position;

                    SmartOrderBean smartOrderBean = new SmartOrderBean();
                    smartOrderBean.meshDeviceType = MeshUtils.tempSmartScene.actionList.get(position).meshDeviceType;
                    smartOrderBean.meshWaveId = MeshUtils.tempSmartScene.actionList.get(position).meshWaveId;
                    smartOrderBean.deviceName = MeshUtils.tempSmartScene.actionList.get(position).deviceName;
                    smartOrderBean.deviceImage = MeshUtils.tempSmartScene.actionList.get(position).deviceImage;

                    smartOrderBean.orderName = MeshUtils.tempSmartScene.actionList.get(position).orderName;
                    smartOrderBean.orderArray = MeshUtils.tempSmartScene.actionList.get(position).orderArray;
                    MeshUtils.tempSmartOrder = smartOrderBean;
                    // SmartSceneSelectActivity sets this same field from the chosen scene's
                    // serialId before it opens SmartOrderSelectActivity.
                    if (MeshUtils.tempSmartScene.actionList.get(position).meshDeviceType == 65533) {
                        MeshUtils.tempSmartOrderSerial = smartOrderBean.orderArray[3];
                    }
                    Intent intent = new Intent(SmartSceneCreateActivity.this, SmartOrderSelectActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onClickRemove(int position) {

                ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog();
                confirmDeleteDialog.setTitle(getString(R.string.mesh_delete_action));
                confirmDeleteDialog.setCallBack(() -> {
                    // Removing the last action makes valueConfirm disable the confirm button.
                    MeshUtils.tempSmartScene.actionList.remove(position);
                    valueConfirm();
                });
                confirmDeleteDialog.show(getFragmentManager(), "");
            }

            @Override
            public void onClickAdd() {
                SmartAddActionDialog smartAddActionDialog = new SmartAddActionDialog();
                smartAddActionDialog.setCallBack(new SmartAddActionDialog.CallBack() {
                    @Override
                    public void onClick(int position) {
                        // Choice 0 appends a device order through the selection screens. Choice 1
                        // appends a delay built in a dialog that starts at 0 minutes 0 seconds,
                        // with no broadcast. Choice 2 appends an order chosen from the scene list
                        // in SmartSceneSelectActivity.
                        if (position == 0) {
                            MeshUtils.tempSmartOrderCondition = false;
                            MeshUtils.tempSmartOrderListPosition = -1;
                            Intent intent = new Intent(SmartSceneCreateActivity.this, SmartDeviceSelectActivity.class);
                            startActivity(intent);
                        } else if (position == 1){

                            SmartDelaySettingDialog smartDelaySettingDialog = new SmartDelaySettingDialog();
                            smartDelaySettingDialog.setCallBack(smartOrderBean -> {
                                MeshUtils.tempSmartScene.actionList.add(smartOrderBean);
                                valueConfirm();
                            });
                            smartDelaySettingDialog.setValueMinute(0);
                            smartDelaySettingDialog.setValueSecond(0);
                            smartDelaySettingDialog.show(getFragmentManager(), "");

                        } else if (position == 2){
                            MeshUtils.tempSmartOrderCondition = false;
                            MeshUtils.tempSmartOrderListPosition = -1;
                            Intent intent = new Intent(SmartSceneCreateActivity.this, SmartSceneSelectActivity.class);
                            startActivity(intent);

                        }
                    }

                });
                smartAddActionDialog.show(getFragmentManager(), "");
            }
        });
        LinearLayoutManager actionLayoutManager = new LinearLayoutManager(this);
        actionLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerAction.setLayoutManager(actionLayoutManager);
        recyclerAction.setAdapter(adapterAction);
        // The action adapter is given the draft's action list, refreshed the same way as the
        // condition list.
        adapterAction.setList(MeshUtils.tempSmartScene.actionList);



        tvConfirmCreate.setOnClickListener(v -> {
            // Both lists are non-empty here because valueConfirm keeps this button unclickable
            // otherwise; the get(0) calls below depend on that. In create mode the scene must be
            // named before it is sent.
            if (MeshUtils.tempSmartSceneListPosition == -1) {
                SmartNamingDialog smartNamingDialog = new SmartNamingDialog(SmartSceneCreateActivity.this, R.style.BottomSheetDialog);
                smartNamingDialog.setName("");
                smartNamingDialog.setTimerType(MeshUtils.tempSmartScene.conditionList.get(0).orderArray[5]);
                smartNamingDialog.setImage(MeshUtils.tempSmartScene.conditionList.get(0).meshDeviceType == 65535 ? "" : MeshUtils.tempSmartScene.conditionList.get(0).deviceImage, MeshUtils.tempSmartScene.conditionList.size() > 1, MeshUtils.tempSmartScene.actionList.get(0).meshDeviceType != 65535 ? MeshUtils.tempSmartScene.actionList.get(0).deviceImage : "", MeshUtils.tempSmartScene.actionList.size() > 1);

                smartNamingDialog.setCallBack(new SmartNamingDialog.CallBack() {
                    @Override
                    public void onConfirm(String name) {

                        // The name reaches MeshUtils through tempSmartSceneName, not as an
                        // argument to postSmartSceneAdd.
                        MeshUtils.tempSmartSceneName = name;

                        showMeshLoadingDialog();
                        // The argument is 12 for each condition and action plus 3. For example, 2
                        // conditions and 3 actions give 5 * 12 + 3 = 63. The loading dialog stays
                        // up until the receiver gets the Add message or a disconnection.
                        MeshUtils.postSmartSceneAdd((MeshUtils.tempSmartScene.conditionList.size() + MeshUtils.tempSmartScene.actionList.size()) * 12 + 3);

                    }
                });
                smartNamingDialog.show();
            } else {

                // Edit mode saves straight away with the same length formula; renaming is handled
                // separately through the name row.
                showMeshLoadingDialog();
                MeshUtils.postSmartSceneSave((MeshUtils.tempSmartScene.conditionList.size() + MeshUtils.tempSmartScene.actionList.size()) * 12 + 3);
            }


        });
    }



    /**
     * Confirm is enabled only when both lists have at least one entry. Both add rows hide once the
     * lists hold 30 or more entries together. For example, at 29 entries one more can be added,
     * and at 30 the add rows disappear.
     */
    private void valueConfirm() {
        if (MeshUtils.tempSmartScene.conditionList.size() > 0 && MeshUtils.tempSmartScene.actionList.size() > 0) {
            tvConfirmCreate.setClickable(true);
            tvConfirmCreate.setBackgroundResource(R.drawable.round_bg_mesh_22_007eff);
        } else {
            tvConfirmCreate.setClickable(false);
            tvConfirmCreate.setBackgroundResource(R.drawable.round_bg_mesh_22_50007eff);
        }
        if (MeshUtils.tempSmartScene.conditionList.size() + MeshUtils.tempSmartScene.actionList.size() > 29) {
            adapterCondition.setShowAdd(false);
            adapterAction.setShowAdd(false);
        } else {
            adapterCondition.setShowAdd(true);
            adapterAction.setShowAdd(true);
        }
        // Both adapters are notified because a change to either list can flip the add row in the
        // other.
        adapterCondition.notifyDataSetChanged();
        adapterAction.notifyDataSetChanged();
    }

    /**
     * Sends a scene rename to the server. gatewayId is the gateway UUID formatted by
     * MeshUtils.arrayTo0x16String, type is fixed at "1", and serialId identifies the scene. The
     * request runs on the io scheduler, and its result is delivered on the main thread.
     */
    private void postMeshGatewayDetail(int  serialId,String name) {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        postData.put("type", "1");
        postData.put("serialId", String.valueOf(serialId));
        postData.put("scenesName", name);
        System.out.println("==BUG  postMeshGatewayDetail--->" + postData.toString());
        RetrofitUtil.obtainApi(ServiceApi.class)
                .postMeshGatewayDetail(postData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    // The response is only printed to standard output. The local rename was
                    // already applied before the request was made.
                    @Override
                    public void onNext(NewBaseResponse<String> stringNewBaseResponse) {
                        System.out.println("==BUG  errcode--->" + stringNewBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + stringNewBaseResponse.msg);
                        System.out.println("==BUG  data--->" + stringNewBaseResponse.data);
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
     * Not cancelable, so the user cannot dismiss it while a create or save is pending. The isAdded
     * check stops the same fragment from being shown twice.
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

    public void dismissMeshLoadingDialog() {
        // Does nothing if the dialog was never created or is not showing, so every result branch
        // can call it.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    private void setBroadcast() {
        broadcastReceiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // Registered as not exported, so only broadcasts on this action from within the app
        // arrive. The action string must match the one senders use.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast on this action must carry a "msg" extra; without it this line
            // throws.
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  CreateSmartSceneActivity BroadcastReceiver msg:" + msg);

            // Result of a selection screen. The static fields set before launch choose the list
            // and whether to append (position -1) or replace. For example, condition false with
            // position 2 replaces the third action.
            if (msg.equals("BoardCast_Mesh_Order_Select_Confirm")) {
                if (MeshUtils.tempSmartOrderCondition) {
                    if (MeshUtils.tempSmartOrderListPosition == -1) {
                        MeshUtils.tempSmartScene.conditionList.add(MeshUtils.tempSmartOrder);
                    } else {
                        MeshUtils.tempSmartScene.conditionList.set(MeshUtils.tempSmartOrderListPosition, MeshUtils.tempSmartOrder);
                    }
                } else {
                    if (MeshUtils.tempSmartOrderListPosition == -1) {
                        MeshUtils.tempSmartScene.actionList.add(MeshUtils.tempSmartOrder);
                    } else {
                        MeshUtils.tempSmartScene.actionList.set(MeshUtils.tempSmartOrderListPosition, MeshUtils.tempSmartOrder);
                    }
                }
                valueConfirm();
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Add")) {
                dismissMeshLoadingDialog();
                ToastUtil.showToast(SmartSceneCreateActivity.this, getString(R.string.mesh_creating_success));
                finish();
            } else if (msg.equals("BoardCast_Mesh_Smart_Scene_Save")) {
                dismissMeshLoadingDialog();

                ToastUtil.showToast(SmartSceneCreateActivity.this, getString(R.string.mesh_compiler_success));
                finish();
            } else if (msg.equals("BoardCast_MeshBox_Connection_State")) {

                // A false state, which is also the default when the extra is missing, closes the
                // screen even during a pending create or save.
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    dismissMeshLoadingDialog();
                    finish();
                }

            }
        }
    }
}
