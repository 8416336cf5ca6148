/*
 * Runs a mesh node scan screen: a radar animation and a 30-second timeout frame each scan, and
 * node results arrive as app broadcasts and are shown in a list. Tapping a node checks network
 * access and a per-type node limit. It then hands the node's UUID to MeshUtils to connect and
 * shows a loading dialog the user cannot cancel. Later broadcasts carry the outcome: a successful
 * connection posts gateway details to the server, and that reply, or a failed connection, becomes
 * a "go network" broadcast that restarts scanning and shows a result toast. The shared flag
 * MeshUtils.isNodeSearch marks a running scan and is cleared when the scan stops or the user
 * leaves the screen.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellavio.music.R;
import com.vellavio.music.chs.mesh_box.MeshUtils;
import com.vellavio.music.chs.mesh_box.adapter.NodeSearchAdapter;
import com.vellavio.music.chs.mesh_box.dialog.MeshLoadingDialog;
import com.vellavio.music.chs.mesh_box.view.RadarView;
import com.vellavio.music.utils.JUtils;
import com.vellavio.music.net.NewBaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MeshNodeSearchActivity extends AppCompatActivity {

    private ImageView ivBack;
    private RadarView radarView;
    private TextView tvScanning;
    private RecyclerView recyclerNodeSearch;
    private NodeSearchAdapter nodeSearchAdapter;
    /**
     * Created on first use by showMeshLoadingDialog and reused after that, so show and dismiss
     * always act on the same fragment.
     */
    private MeshLoadingDialog meshLoadingDialog = null;

    /**
     * Null until setBroadcast runs in onCreate; onDestroy unregisters it only when it was set.
     */
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    /**
     * Picks a branch from the "msg" string extra, so every intent sent with this action must carry
     * "msg". Receivers registered this way run on the main thread, so the branches can touch views
     * directly.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getExtras().get("msg").toString();
            System.out.println("==BUG  MeshNodeSearchActivity BroadcastReceiver msg:" + msg);
            if (msg.equals("BoardCast_Mesh_Search")) {

                // The list itself is filled by MeshUtils; this branch only points the adapter at
                // it again and redraws.
                nodeSearchAdapter.setList(MeshUtils.nodeSearchList);
                nodeSearchAdapter.notifyDataSetChanged();

            } else if (msg.equals("BoardCast_Mesh_Go_Network")) {

                // Scanning resumes after any connect attempt, whether it succeeded or failed.
                MeshUtils.isNodeSearch = true;

                // The UI restart, timeout and toast run one second later; onDestroy's
                // removeCallbacksAndMessages drops this block if the screen closes first.
                mHandler.postDelayed(() -> {

                    boolean connectValue = intent.getBooleanExtra("connectValue", false);

                    radarView.startSearch();
                    tvScanning.setText(getString(R.string.mesh_search_scanning));

                    if (mHandler != null) {
                        // Removing first keeps a single timeout pending, so an older timeout
                        // cannot end this new scan early.
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 1000 * 30);
                    }

                    dismissMeshLoadingDialog();

                    if (connectValue) {
                        ToastUtil.showToast(MeshNodeSearchActivity.this, getString(R.string.mesh_search_node_connect_success));
                    }else {
                        ToastUtil.showToast(MeshNodeSearchActivity.this, getString(R.string.mesh_search_node_connect_failed));
                    }

                }, 1000);

            } else if (msg.equals("BoardCast_MeshBox_Gateway_Detail")) {

                // On success the extras type, uuid and waveId are passed on to the server; missing
                // ints default to 0.
                boolean connectValue = intent.getBooleanExtra("connectValue", false);
                if (connectValue) {
                    int type = intent.getIntExtra("type", 0);
                    String uuid = intent.getStringExtra("uuid");
                    int waveId = intent.getIntExtra("waveId", 0);
                    postMeshGatewayDetail(type, uuid, waveId);
                }else {
                    // A failed connection restarts the mesh search and broadcasts failure to this
                    // same receiver, which then runs the "go network" branch and shows the failure
                    // toast.
                    MeshUtils.postMeshSearch();
                    Intent mintent = new Intent();
                    mintent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    mintent.putExtra("msg", "BoardCast_Mesh_Go_Network");
                    mintent.putExtra("connectValue", false);
                    sendBroadcast(mintent);
                }

            }else if (msg.equals("BoardCast_MeshBox_Connection_State")) {

                boolean state = intent.getBooleanExtra("state", false);
                // Only a lost connection (state false) matters here: the scan flag is cleared, the
                // dialog closed and the screen finished.
                if (!state) {
                    MeshUtils.isNodeSearch = false;
                    dismissMeshLoadingDialog();
                    finish();
                }

            }


        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, the main
     * thread, so posted blocks can update views.
     */
    private Handler mHandler = new Handler();

    /**
     * Ends a scan 30 seconds after it is posted: stops the radar, offers a rescan, and shows a
     * hint only when the scan found no nodes.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run () {
            MeshUtils.isNodeSearch = false;
            radarView.stopSearch();
            tvScanning.setText(getString(R.string.mesh_search_rescan));
            if (MeshUtils.nodeSearchList.size() == 0) {
                ToastUtil.showToast(MeshNodeSearchActivity.this, getString(R.string.mesh_search_rescan_hint));
            }
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chs_mesh_node_search);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        initView();
        initData();
        setBroadcast();
        radarView.startSearch();
        tvScanning.setText(getString(R.string.mesh_search_scanning));
        // 1000 * 30 = 30000 ms, the same timeout used by every scan restart.
        mHandler.postDelayed(mRunnable, 1000 * 30);
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
        // Back clears the scan flag, then still passes the key to super, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MeshUtils.isNodeSearch = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (mHandler != null) {
            // Pending timeouts and delayed blocks would otherwise touch this screen's views after it is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
    }

    private void initView () {

        ivBack = findViewById(R.id.iv_back);
        radarView = findViewById(R.id.radar_View);
        tvScanning = findViewById(R.id.tv_scanning);
        recyclerNodeSearch = findViewById(R.id.recycler_node_search);

    }

    private void initData () {

        ivBack.setOnClickListener(v -> {
            MeshUtils.isNodeSearch = false;
            finish();
        });

        tvScanning.setOnClickListener(v -> {
            // Starts a new scan only when none is running, so taps during a scan do nothing.
            if (!MeshUtils.isNodeSearch) {
                radarView.startSearch();
                tvScanning.setText(getString(R.string.mesh_search_scanning));
                mHandler.postDelayed(mRunnable, 1000 * 30);
                MeshUtils.isNodeSearch = true;
                // Resets the shared scan buffer, its length and both result lists, then redraws
                // the empty list, so results from the last scan are not carried over.
                MeshUtils.isClearNodeSearch = true;
                MeshUtils.tempNodeSearchLength = 0;
                Arrays.fill(MeshUtils.tempNodeSearchData, 0);
                MeshUtils.tempSearchConnectedList.clear();
                MeshUtils.nodeSearchList.clear();
                nodeSearchAdapter.setList(MeshUtils.nodeSearchList);
                nodeSearchAdapter.notifyDataSetChanged();
            }
        });

        nodeSearchAdapter = new NodeSearchAdapter(this);
        nodeSearchAdapter.setClickListener(connectUUID -> {

            if (JUtils.isNetworkAvailable()) {

                boolean connectEnable = false;

                // The first two values pick the node kind: 0x32,0x10 is allowed while
                // currentMeshCanSize is under 62, and 0x32,0x12 while currentMeshNodeSize is under
                // 32. For example, 31 nodes allows the connection and 32 refuses it. Any other
                // prefix leaves connectEnable false and shows the limit toast.
                if (connectUUID[0] == 0x32 && connectUUID[1] == 0x10) {
                    if (MeshUtils.currentMeshCanSize() < 62) {
                        connectEnable = true;
                    }
                }else if (connectUUID[0] == 0x32 && connectUUID[1] == 0x12) {
                    if (MeshUtils.currentMeshNodeSize() < 32) {
                        connectEnable = true;
                    }
                }

                if (connectEnable) {
                    if (mHandler != null) {
                        // Cancels the pending timeout so it cannot stop the radar or reset the
                        // text while the connection is under way; scanning restarts through the
                        // "go network" branch.
                        mHandler.removeCallbacks(mRunnable);
                    }
                    showMeshLoadingDialog();
                    MeshUtils.isNodeSearch = false;
                    radarView.stopSearch();
                    // Stored so postUUIDListError can reuse it as the delete target if the server
                    // rejects the node.
                    MeshUtils.tempNodeConnectUUID = connectUUID;
                    MeshUtils.postNodeConnectMessage();
                }else {
                    ToastUtil.showToast(MeshNodeSearchActivity.this, getString(R.string.mesh_search_node_max));
                }

            }else {
                ToastUtil.showToast(MeshNodeSearchActivity.this, getString(R.string.mesh_home_error_network));
            }

        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerNodeSearch.setLayoutManager(layoutManager);
        recyclerNodeSearch.setAdapter(nodeSearchAdapter);
    }

    /**
     * Sends the gateway id, built by arrayTo0x16String from MeshUtils.meshGatewayUUID, with the
     * node's type, uuid and waveId as string form fields. The request runs on an IO thread and the
     * reply is handled on the main thread.
     */
    private void postMeshGatewayDetail (int type, String uuid, int waveId) {

        Map<String, String> params = new HashMap<>();
        String gatewayId = MeshUtils.arrayTo0x16String(MeshUtils.meshGatewayUUID);
        params.put("gatewayId", gatewayId);
        params.put("type", String.valueOf(type));
        params.put("uuid", uuid);
        params.put("waveId", String.valueOf(waveId));
        System.out.println("==BUG  postMeshGatewayDetail--->" + params.toString());
        RetrofitUtil.obtainApi(ServiceApi.class)
                .postMeshGatewayDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<NewBaseResponse<String>>() {

                    @Override
                    public void onNext(NewBaseResponse<String> getResponse) {
                        System.out.println("==BUG  errcode--->" + getResponse.errcode);
                        System.out.println("==BUG  msg--->" + getResponse.msg);
                        System.out.println("==BUG  data--->" + getResponse.data);

                        // errcode 0 counts as success. Any other code, like a request error, goes
                        // to postUUIDListError, so a "go network" broadcast follows in every case.
                        if (getResponse.errcode == 0) {
                            MeshUtils.postMeshSearch();
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                            intent.putExtra("msg", "BoardCast_Mesh_Go_Network");
                            intent.putExtra("connectValue", true);
                            sendBroadcast(intent);
                        }else {
                            postUUIDListError();
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        System.out.println("==BUG  onError--->" + t.getMessage());
                        postUUIDListError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Undoes a node the server did not accept. It sets the delete UUID and wave from the connect
     * fields, calls postNodeDelete, restarts the mesh search and broadcasts a failed connection.
     */
    private void postUUIDListError () {
        MeshUtils.tempNodeDeleteUUID = MeshUtils.tempNodeConnectUUID;
        MeshUtils.tempNodeDeleteWave = MeshUtils.tempNodeConnectWave;
        MeshUtils.postNodeDelete();

        MeshUtils.postMeshSearch();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        intent.putExtra("msg", "BoardCast_Mesh_Go_Network");
        intent.putExtra("connectValue", false);
        sendBroadcast(intent);
    }


    /** loading */
    public void showMeshLoadingDialog () {

        // Non-cancelable, so back and outside taps cannot close it while a connection is pending;
        // only dismissMeshLoadingDialog closes it.
        if (meshLoadingDialog == null) {
            meshLoadingDialog = new MeshLoadingDialog();
            meshLoadingDialog.setCancelable(false);

        }
        // The isAdded check stops the same fragment from being shown twice when a second connect
        // tap arrives first.
        if (!meshLoadingDialog.isAdded()) {
            meshLoadingDialog.show(getFragmentManager(), "");
        }
    }
    public void dismissMeshLoadingDialog () {
        // Does nothing when the dialog was never created or is not showing.
        if (meshLoadingDialog != null && meshLoadingDialog.isVisible()) {
            meshLoadingDialog.dismiss();
        }
    }


    private void setBroadcast () {

        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app, such as those
        // sent by this class.
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

}
