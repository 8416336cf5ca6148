/*
 * Shows and edits one mesh gateway's settings: its name, the count of connected devices, its
 * family member list and a reset action. Most of the state lives in static fields of MeshUtils.
 * This screen reads them on start, changes them after user edits and reads them again when a
 * broadcast on the CHS_Broad_FLASHUI action arrives. onCreate wires the views, fills them from
 * that shared state, registers the receiver and then asks the server for the current member list.
 * Requests run on the io scheduler and update views on the main thread, while broadcasts carrying
 * a msg extra refresh the list or close the screen.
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

import com.vellavio.music.R;
import com.vellavio.music.bean.UserBean;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.GatewayFamilyAdapter;
import com.vellavio.music.chs.mesh_box.bean.SystemGatewayBean;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.GatewayInviteDialog;
import com.vellavio.music.chs.mesh_box.dialog.GatewayNamingDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.view.NestedRecyclerView;
import com.vellavio.music.utils.JUtils;
import com.vellavio.music.net.NewBaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.user.UserHelper;
import com.vellavio.music.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GatewayManageActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvHomeGateway;
    private TextView tvDeviceNumber;
    private TextView tvFamilyNumber;
    private NestedRecyclerView recyclerFamily;

    private TextView tvGatewayReset;

    private GatewayFamilyAdapter gatewayFamilyAdapter;

    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Position of the member row last tapped, stored just before GatewayFamilyActivity starts, and
     * -1 until a row is tapped. Being static, it is one value for the whole process, not one per
     * screen instance.
     */
    public static int tempFamilyPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chs_mesh_gateway_manage);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // initView and initData must run before the detail request, because its callbacks write to
        // tvFamilyNumber and gatewayFamilyAdapter, which those two methods set up.
        this.initView();
        this.initData();
        setBroadcast();
        getMeshGatewayDetail();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the detail request is held in disposables, so clear() stops just that request's
        // callbacks from reaching the views of a destroyed screen.
        disposables.clear();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the check skips it when setBroadcast did not run.
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvHomeGateway = findViewById(R.id.tv_home_gateway);
        tvDeviceNumber = findViewById(R.id.tv_device_number);
        tvFamilyNumber = findViewById(R.id.tv_family_number);
        recyclerFamily = findViewById(R.id.recycler_family);
        tvGatewayReset = findViewById(R.id.tv_gateway_reset);
    }


    private void initData() {
        ivBack.setOnClickListener(v -> {
            finish();

        });

        // TextUtils.isEmpty is true for both null and "", so an unnamed gateway shows the default
        // home box label instead.
        tvHomeGateway.setText(TextUtils.isEmpty(MeshUtils.mSystemGatewayDetail.info.name)?getString(R.string.mesh_home_box): MeshUtils.mSystemGatewayDetail.info.name);
        tvHomeGateway.setOnClickListener(view->{
            GatewayNamingDialog gatewayNamingDialog =new GatewayNamingDialog(this,R.style.BottomSheetDialog);
            gatewayNamingDialog.setTitle(getString(R.string.mesh_gateway_naming));
            // The dialog is prefilled with the current label, so keeping the default label
            // unchanged counts as no change in the callback below.
            gatewayNamingDialog.setName(tvHomeGateway.getText().toString());
            gatewayNamingDialog.setCallBack(name->{
                // Only a changed name goes further. The label, the server and the shared detail
                // are updated together. The server reply is not awaited, and a failed request
                // restores the previous name.
                if (!name.equals(tvHomeGateway.getText().toString())){
                    tvHomeGateway.setText(name);
                    // This call must come before setName, because it reads the old name from the
                    // shared detail to restore on failure. In the other order, a failed request
                    // would "restore" the new name.
                    postMeshGatewayInfo(name);
                    MeshUtils.mSystemGatewayDetail.info.setName(name);
                    // This screen's own receiver has no branch for
                    // BoardCast_Mesh_Gateway_Save_Name, so the message only matters to other
                    // receivers registered for this action.
                    Intent intent2 = new Intent();
                    intent2.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    intent2.putExtra("msg", "BoardCast_Mesh_Gateway_Save_Name"); // 携带数据
                    this.sendBroadcast(intent2); // 发送广播
                }
            });
            gatewayNamingDialog.show();
        });
        // Computed once when the screen opens: with 2 connected nodes the label reads "2" followed
        // by the devices string, and it is not refreshed later.
        tvDeviceNumber.setText(MeshUtils.meshConnectedNodeList.size()+getString(R.string.mesh_gateway_devices));


        gatewayFamilyAdapter =new GatewayFamilyAdapter(this);

        // The user uuid reaches the adapter only when user info exists; otherwise the adapter
        // keeps whatever default it has.
        UserBean UserALL = UserHelper.INSTANCE.getUserinfo();
        if (UserALL != null){
            gatewayFamilyAdapter.setUserUuid(UserALL.uuid);
        }
        gatewayFamilyAdapter.setClickListener(new GatewayFamilyAdapter.onItemClickListener() {
            @Override
            public void onClick(int position) {
                // The tapped position is stored in the static field before the member screen
                // starts, so it is set by the time that screen opens.
                tempFamilyPosition = position;
                Intent intent =new Intent(GatewayManageActivity.this,GatewayFamilyActivity.class);
                startActivity(intent);
            }

            @Override
            public void onClickAdd() {
                // With no network the invite dialog is not opened at all, and only a toast is
                // shown.
                if (JUtils.isNetworkAvailable()) {
                    GatewayInviteDialog gatewayInviteDialog =new GatewayInviteDialog(GatewayManageActivity.this,R.style.BottomSheetDialog);
                    gatewayInviteDialog.setCallBack((nickname,mobile)->{
                        // The loading dialog is dismissed in both onNext and onError of the add
                        // request, so it closes whether the invite succeeds or fails.
                        showMeshLoadingDialog();
                        postMeshGatewayFamilyAdd(mobile, nickname);
                    });
                     gatewayInviteDialog.show();
                } else {
                    ToastUtil.showToast(GatewayManageActivity.this, getString(R.string.mesh_home_error_network));
                }

            }
        });

        LinearLayoutManager manager =new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerFamily.setLayoutManager(manager);
        recyclerFamily.setAdapter(gatewayFamilyAdapter);


        tvGatewayReset.setOnClickListener(view->{
            ConfirmDeleteDialog confirmDeleteDialog =new ConfirmDeleteDialog();
            confirmDeleteDialog.setTitle(getString(R.string.mesh_gateway_reset_hint));
            confirmDeleteDialog.setConfirm(getString(R.string.mesh_confirm));
            confirmDeleteDialog.setCallBack(()->{
                // The dialog stays up until the receiver gets BoardCast_MeshBox_Reset or a
                // lost-connection state, which dismiss it and close this screen.
                showMeshLoadingDialog();
                MeshUtils.postMeshGatewayReset();
            });
            confirmDeleteDialog.show(getFragmentManager(),"");
        });
    }

    private void getMeshGatewayDetail (){
    // The gateway UUID array is turned into a string by arrayTo0x16String, and the same conversion
    // is used for every gatewayId sent from this screen.
    disposables.add(RetrofitUtil.obtainApi(ServiceApi.class)
            .getMeshGatewayDetail(MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(new DisposableObserver<NewBaseResponse<SystemGatewayBean>>() {
                @Override
                public void onNext(@NonNull NewBaseResponse<SystemGatewayBean> newBaseResponse) {

                    // A nonzero errcode changes nothing here, so the list keeps its previous
                    // content. Only memberList is replaced, which leaves the shared info,
                    // including the name, untouched.
                    if (newBaseResponse.errcode == 0) {
                        MeshUtils.mSystemGatewayDetail.memberList = newBaseResponse.data.memberList;
                        tvFamilyNumber.setText(getString(R.string.mesh_gateway_family) +"("+MeshUtils.mSystemGatewayDetail.memberList.size()+")");
                        gatewayFamilyAdapter.setList(MeshUtils.mSystemGatewayDetail.memberList);
                        // isAdmin decides whether the adapter shows the add-member entry, so only
                        // admins get the invite flow.
                        gatewayFamilyAdapter.setShowAdd(newBaseResponse.data.isAdmin);
                        gatewayFamilyAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Fall back to the locally cached gateway detail
                    MeshUtils.mSystemGatewayDetail =MeshUtils.mMeshHawk.hawkSystemGatewayDetail;
                    tvFamilyNumber.setText(getString(R.string.mesh_gateway_family) +"("+MeshUtils.mSystemGatewayDetail.memberList.size()+")");
                    gatewayFamilyAdapter.setList(MeshUtils.mSystemGatewayDetail.memberList);
                    gatewayFamilyAdapter.setShowAdd(MeshUtils.mSystemGatewayDetail.isAdmin);
                    gatewayFamilyAdapter.notifyDataSetChanged();
                }

                @Override
                public void onComplete() {

                }
            }));
    }

    /**
     * Sends the new name for this gateway. This subscription is not added to disposables, so its
     * callbacks can still run after the screen is destroyed.
     */
    private void postMeshGatewayInfo(String name){
        Map<String,String> bodyRequest =new HashMap<>();
        bodyRequest.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        bodyRequest.put("name",name);
        // Captured before the caller updates the shared detail, so it holds the name as it was
        // before this edit.
        final String oldName = MeshUtils.mSystemGatewayDetail.info.name;

        System.out.println("==BUG  postMeshGatewayInfo--->"+bodyRequest.toString());
        RetrofitUtil.obtainApi(ServiceApi.class)
                .postMeshGatewayInfo(bodyRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    // On success only the reply is logged. The label and shared detail already
                    // hold the new name, set by the caller.
                    @Override
                    public void onNext(@NonNull NewBaseResponse<String> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        System.out.println("==BUG  data--->" + newBaseResponse.data);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Puts the shared name, the label and the broadcast back to the old value,
                        // mirroring the three steps the naming callback took, with the same
                        // empty-name fallback as the initial label.
                        MeshUtils.mSystemGatewayDetail.info.setName(oldName);
                        tvHomeGateway.setText(TextUtils.isEmpty(oldName)?getString(R.string.mesh_home_box): oldName);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                        intent.putExtra("msg", "BoardCast_Mesh_Gateway_Save_Name");
                        sendBroadcast(intent);
                    }
                });
    }

    /**
     * Invites a member by mobile and nickname. The returned FamilyBean is what gets added to the
     * list, so the row shows the server's data and not the typed values.
     */
    private void postMeshGatewayFamilyAdd(String mobile,String nickname){
        Map<String,String> bodyRequest =new HashMap<>();
        bodyRequest.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        bodyRequest.put("mobile",mobile);
        bodyRequest.put("nickname",nickname);

        System.out.println("==BUG  postMeshGatewayFamilyAdd--->"+bodyRequest.toString());
        RetrofitUtil.obtainApi(ServiceApi.class)
                .postMeshGatewayFamilyAdd(bodyRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<SystemGatewayBean.FamilyBean>>() {
                    @Override
                    public void onNext(@NonNull NewBaseResponse<SystemGatewayBean.FamilyBean> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        System.out.println("==BUG  data--->" + newBaseResponse.data);

                        if (newBaseResponse.errcode ==0){
                            // Appends to the shared list itself, so other readers of MeshUtils see
                            // the new member too. For example, 2 members become 3 and the label
                            // ends in "(3)".
                            MeshUtils.mSystemGatewayDetail.memberList.add(newBaseResponse.data);
                            tvFamilyNumber.setText(getString(R.string.mesh_gateway_family) +"("+MeshUtils.mSystemGatewayDetail.memberList.size()+")");
                            gatewayFamilyAdapter.setList(MeshUtils.mSystemGatewayDetail.memberList);
                            gatewayFamilyAdapter.notifyDataSetChanged();
                        }
                        // Runs for any errcode, so the dialog closes even when the server refuses
                        // the invite.
                        dismissMeshLoadingDialog();

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dismissMeshLoadingDialog();
                    }
                });
    }

    private MeshLoadingDialog meshLoadingDialog = null;

    /**
     * The dialog is created once and reused. setCancelable(false) keeps the back key from closing
     * it, so only dismissMeshLoadingDialog hides it.
     */
    public void showMeshLoadingDialog() {
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        // isAdded guards against a second show of the same fragment instance when a request starts
        // while the dialog is already up.
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(GatewayManageActivity.this.getFragmentManager(), "");
        }
    }

    public void dismissMeshLoadingDialog() {
        // The null check covers a dismiss before any show, and isVisible skips a dialog that is
        // not currently on screen.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Inner, non-static class, so it can reach the activity's views, adapter and dialog methods
     * directly.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            // Every broadcast on this action must carry a msg extra: without extras or without
            // msg, this lookup throws NullPointerException.
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  CreateSmartSceneActivity BroadcastReceiver msg:"+msg);
            if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                // A missing state extra reads as false, so it is treated like a lost connection
                // and closes the screen.
                Boolean mState = intent.getBooleanExtra("state",false);
                if (!mState){
                    dismissMeshLoadingDialog();
                    finish();
                }

            }else if (msg.equals("BoardCast_Mesh_Gateway_Family_Nickname")){
                // A nickname change does not alter the member count, so only the list is
                // refreshed, from the shared memberList that was changed elsewhere.
                gatewayFamilyAdapter.setList(MeshUtils.mSystemGatewayDetail.memberList);
                gatewayFamilyAdapter.notifyDataSetChanged();
            }else if (msg.equals("BoardCast_Mesh_Gateway_Family_Delete")){
                // A deletion changes the count, so the label is rebuilt from the shared list's
                // current size before the rows are refreshed.
                tvFamilyNumber.setText(getString(R.string.mesh_gateway_family) +"("+MeshUtils.mSystemGatewayDetail.memberList.size()+")");
                gatewayFamilyAdapter.setList(MeshUtils.mSystemGatewayDetail.memberList);
                gatewayFamilyAdapter.notifyDataSetChanged();
            }else if (msg.equals("BoardCast_MeshBox_Reset")){
                // Ends the reset flow started by the reset button: the loading dialog shown there
                // is closed and so is this screen.
                dismissMeshLoadingDialog();
                finish();
            }
        }
    }
}
