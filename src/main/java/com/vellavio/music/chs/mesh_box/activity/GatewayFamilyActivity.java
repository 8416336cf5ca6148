/*
 * Shows one member of a mesh gateway's family and lets the user rename or remove that member
 * through the server API. The member is read from the shared
 * MeshUtils.mSystemGatewayDetail.memberList at index GatewayManageActivity.tempFamilyPosition.
 * Rename and delete each show a loading dialog, post a form map with the gateway id and user id,
 * and on errcode 0 update that shared list in place, then send a broadcast so other screens
 * refresh. The same broadcast action also carries the mesh connection state, and a lost connection
 * closes this screen.
 */
package com.vellavio.music.chs.mesh_box.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.bean.UserBean;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.bean.SystemGatewayBean;
import com.vellavio.music.chs.dialog.ConfirmDeleteDialog;
import com.vellavio.music.chs.mesh_box.dialog.GatewayNamingDialog;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.utils.JUtils;
import com.vellavio.music.net.NewBaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.user.UserHelper;
import com.vellavio.music.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 成员信息
 */
public class GatewayFamilyActivity extends AppCompatActivity {

    private ImageView ivBack;
    private ImageView ivFamilyAvatar;// 成员头像
    private TextView tvFamilyName;// 成员名字
    private TextView tvFamilyManager;// 管理员标志
    private LinearLayout layoutNickname;// 昵称布局
    private TextView tvFamilyNickname;// 成员昵称
    private ImageView ivNickname;// 修改昵称图标
    private TextView tvFamilyPhone;// 成员手机号码
    private TextView tvDeleteMember;// 删除成员按钮
    /**
     * Created lazily by showMeshLoadingDialog and reused for every later request on this screen.
     */
    private MeshLoadingDialog meshLoadingDialog = null;
    /**
     * Set in setBroadcast and unregistered in onDestroy; the null check there skips unregistering
     * when registration never happened.
     */
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;// 广播接收器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_gateway_family);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);// 状态栏使用深色图标
        // initView must run before initData, because initData dereferences the view fields it
        // assigns.
        initView();
        initData();
        setBroadcast();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    // 初始化界面控件
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivFamilyAvatar = (ImageView) findViewById(R.id.iv_family_avatar);
        tvFamilyName = (TextView) findViewById(R.id.tv_family_name);
        tvFamilyManager = (TextView) findViewById(R.id.tv_family_manager);
        layoutNickname = (LinearLayout) findViewById(R.id.layout_nickname);
        tvFamilyNickname = (TextView) findViewById(R.id.tv_family_nickname);
        tvFamilyPhone = (TextView) findViewById(R.id.tv_family_phone);
        tvDeleteMember = (TextView) findViewById(R.id.tv_delete_member);
        ivNickname = (ImageView) findViewById(R.id.iv_nickname);
    }

    // 初始化数据
    private void initData() {
        ivBack.setOnClickListener(view -> {
            finish();
        });
        // May be null, for example when no user is stored; the rename check below tests for that
        // before reading uuid.
        UserBean userinfo = UserHelper.INSTANCE.getUserinfo();
        // Precondition: tempFamilyPosition must be a valid index into memberList when this screen
        // opens. This object is also the one whose userId the rename and delete callbacks send.
        SystemGatewayBean.FamilyBean bean = MeshUtils.mSystemGatewayDetail.memberList.get(GatewayManageActivity.tempFamilyPosition);
        Glide.with(GatewayFamilyActivity.this)
                .load(bean.userAvatar)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivFamilyAvatar);
        tvFamilyName.setText(bean.nickname);
        tvFamilyManager.setVisibility(bean.isAdmin ? View.VISIBLE : View.GONE);
        tvFamilyNickname.setText(bean.nickname);
        tvFamilyPhone.setText(bean.mobile);
        // Renaming is offered when the viewer administers the gateway or is looking at their own
        // entry; the uuid match compares the stored user's uuid with the member's.
        if (MeshUtils.mSystemGatewayDetail.isAdmin || (userinfo != null && userinfo.uuid.equals(bean.uuid))) {
            ivNickname.setVisibility(View.VISIBLE);
            // 修改成员昵称
            layoutNickname.setOnClickListener(view -> {
                SystemGatewayBean.FamilyBean familyBean = MeshUtils.mSystemGatewayDetail.memberList.get(GatewayManageActivity.tempFamilyPosition);// 再次获取数据，以获取到最新的昵称
                GatewayNamingDialog gatewayNamingDialog = new GatewayNamingDialog(this, R.style.BottomSheetDialog);
                gatewayNamingDialog.setTitle(getString(R.string.mesh_gateway_family_naming));
                gatewayNamingDialog.setName(familyBean.nickname);
                gatewayNamingDialog.setCallBack(name -> {
                    // An unchanged name sends nothing and shows no spinner. For example, saving
                    // "Anna" over "Anna" does nothing, while "Anna" to "Ann" posts a request.
                    if (!name.equals(familyBean.nickname)) {
                        // The spinner opened here is closed by dismissMeshLoadingDialog in onNext
                        // or onError of the request.
                        showMeshLoadingDialog();
                        postMeshGatewayFamilyNaming(bean.userId, name);
                    }
                });
                gatewayNamingDialog.show();
            });
        } else {
            ivNickname.setVisibility(View.GONE);
        }
        // Delete is shown only to a gateway admin viewing a member who is not an admin, so admin
        // entries cannot be removed from this screen.
        if (MeshUtils.mSystemGatewayDetail.isAdmin && !bean.isAdmin) {
            tvDeleteMember.setVisibility(View.VISIBLE);
            // 删除成员
            tvDeleteMember.setOnClickListener(view -> {
                // Network availability is checked before the confirm dialog opens; when offline,
                // only a toast is shown.
                if (JUtils.isNetworkAvailable()) {
                    ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog();
                    confirmDeleteDialog.setTitle(getString(R.string.mesh_gateway_family_delete));
                    confirmDeleteDialog.setCallBack(() -> {
                        showMeshLoadingDialog();
                        postMeshGatewayFamilyDelete(bean.userId);
                    });
                    confirmDeleteDialog.show(getFragmentManager(), "");
                } else {
                    ToastUtil.showToast(this, getString(R.string.mesh_home_error_network));
                }
            });
        } else {
            tvDeleteMember.setVisibility(View.GONE);
        }
    }

    // 修改成员昵称
    private void postMeshGatewayFamilyNaming(int userId, String nickname) {
        HashMap<String, String> map = new HashMap<>();
        // gatewayId is MeshUtils.meshGatewayUUID passed through arrayTo0x16String; userId goes as
        // decimal text, so 42 becomes "42".
        map.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        map.put("userId", String.valueOf(userId));
        map.put("nickname", nickname);
        System.out.println("==BUG  postMeshGatewayFamilyNaming--->" + map.toString());
        // The request runs on the io scheduler and results are observed on the main thread, so the
        // callbacks below can touch views and dialogs.
        RetrofitUtil.obtainApi(ServiceApi.class)
                .postMeshGatewayFamilyNaming(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    @Override
                    public void onNext(NewBaseResponse<String> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        System.out.println("==BUG  data--->" + newBaseResponse.data);
                        // Dismissed before the errcode check so the spinner closes on both success
                        // and a server-side error.
                        dismissMeshLoadingDialog();
                        if (newBaseResponse.errcode == 0) {
                            // Writes back into the shared list at the same index, so the next
                            // rename click re-reads the new name and the comparison at the
                            // callback uses it.
                            MeshUtils.mSystemGatewayDetail.memberList.get(GatewayManageActivity.tempFamilyPosition).setNickname(nickname);
                            // 刷新最新的昵称
                            tvFamilyName.setText(nickname);
                            tvFamilyNickname.setText(nickname);
                            // 通知其他页面刷新昵称
                            Intent intent = new Intent();
                            // Same action as the filter in setBroadcast, so this activity also
                            // receives its own broadcast; its receiver acts only on the
                            // connection-state message.
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_Mesh_Gateway_Family_Nickname");
                            sendBroadcast(intent);
                        } else {
                            // A non-zero errcode leaves the shared list and the labels unchanged,
                            // and shows the server's msg instead.
                            ToastUtil.showToast(GatewayFamilyActivity.this, newBaseResponse.msg);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A transport failure only closes the spinner; no message is shown and
                        // nothing is changed.
                        dismissMeshLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 删除成员
    private void postMeshGatewayFamilyDelete(int userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("gatewayId", MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID));
        map.put("userId", String.valueOf(userId));
        System.out.println("==BUG  postMeshGatewayFamilyDelete--->" + map.toString());
        RetrofitUtil.obtainApi(ServiceApi.class)
                .postMeshGatewayFamilyDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {
                    @Override
                    public void onNext(NewBaseResponse<String> newBaseResponse) {
                        System.out.println("==BUG  errcode--->" + newBaseResponse.errcode);
                        System.out.println("==BUG  msg--->" + newBaseResponse.msg);
                        System.out.println("==BUG  data--->" + newBaseResponse.data);
                        dismissMeshLoadingDialog();
                        if (newBaseResponse.errcode == 0) {
                            // 刷新最新的成员列表
                            MeshUtils.mSystemGatewayDetail.memberList.remove(GatewayManageActivity.tempFamilyPosition);
                            // 通知其他页面刷新成员
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_Mesh_Gateway_Family_Delete");
                            sendBroadcast(intent);
                            // Closes only on success; after a server error the user stays here and
                            // can try again.
                            finish();
                        } else {
                            ToastUtil.showToast(GatewayFamilyActivity.this, newBaseResponse.msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As with rename, a failed delete request only closes the spinner and
                        // keeps the member in the list.
                        dismissMeshLoadingDialog();
                    }
                });
    }

    // 显示加载中Dialog
    public void showMeshLoadingDialog() {
        // Built once; setCancelable(false) keeps the user from dismissing it while a request is
        // pending.
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);
        }
        // The isAdded check keeps a second call, such as a quick double tap, from adding the same
        // fragment again.
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(getFragmentManager(), "");
        }
    }

    // 隐藏加载中Dialog
    public void dismissMeshLoadingDialog() {
        // Only a visible dialog is dismissed, so calling this when nothing is showing does
        // nothing.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }

    // 注册广播接收器
    private void setBroadcast() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter CHS_Broad_Filter = new IntentFilter();
        CHS_Broad_Filter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app, such as
        // the nickname and delete notices above.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, CHS_Broad_Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    // 接收广播，连接断开时关闭页面
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final StringBuilder stringBuilder = new StringBuilder();
            Bundle bundle = intent.getExtras();
            // Every broadcast on this action must carry a "msg" extra; missing extras or a missing
            // msg make this line throw.
            String msg = bundle.get("msg").toString();
            stringBuilder.append(msg);
            System.out.println("==BUG  CreateSmartSceneActivity BroadcastReceiver msg:" + stringBuilder);
            // Nickname and delete messages fall through untouched. A connection-state message with
            // state false, or with no state extra (the default is false), closes the spinner and
            // the screen. State true is ignored.
            if (msg.equals("BoardCast_MeshBox_Connection_State")) {
                boolean state = intent.getBooleanExtra("state", false);
                if (!state) {
                    dismissMeshLoadingDialog();
                    finish();
                }
            }
        }
    }
}
