/*
 * Hosts the WebView page that forms the device's control screen and links it to Bluetooth, local
 * files and a serial-number server. The page comes from a downloaded local package, or from a
 * development address when CommonDefine.current is 1. It sees this activity as "android": its
 * @JavascriptInterface methods run on a WebView thread, and native code answers by loading
 * "javascript:" URLs on the main thread through mhandle, webView.post or runOnUiThread. Connection
 * state, queued byte frames, LED buffers and U-disk sync flags live in static fields of
 * CommonDefine, ServiceOfCom and UDiskMusicUtil. Serial checks run from setRegionalControl through
 * a per-device cache to token-signed server calls and unlock dialogs.
 */
package com.vellavio.music.chs.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.CheckserialBean;
import com.vellavio.music.chs.bean.DataOutput;
import com.vellavio.music.chs.bean.Data_EQ;
import com.vellavio.music.chs.bean.Define;
import com.vellavio.music.chs.bean.EQData;
import com.vellavio.music.chs.bean.HighTypeArray;
import com.vellavio.music.chs.bean.ReturnEQData;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.chs.bean.fileBean;
import com.vellavio.music.chs.bluetooth.ServiceOfCom;
import com.vellavio.music.chs.bluetooth.UDiskMusicUtil;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.MusicHawk;
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.UsbListData;
import com.vellavio.music.chs.bluetooth.spp_ble.DeviceListActivity;
import com.vellavio.music.chs.broadcast.DataBroadcaseReceiver;
import com.vellavio.music.chs.common.AddCommon;
import com.vellavio.music.chs.common.CommonDefine;
import com.vellavio.music.chs.common.CommonDialog;
import com.vellavio.music.chs.common.CustomToast;
import com.vellavio.music.utils.AlertDialog;
import com.vellavio.music.chs.dialog.ApplyUnlockDialog;
import com.vellavio.music.chs.dialog.AuthorityDialog;
import com.vellavio.music.chs.dialog.CheckSerialDialog;
import com.vellavio.music.chs.dialog.HaveAppliedDialog;
import com.vellavio.music.chs.dialog.UnlockCodeDialog;
import com.vellavio.music.net.BaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.utils.DownloadEffUtil;
import com.vellavio.music.utils.DownloadUtil;
import com.vellavio.music.utils.FileUtils;
import com.vellavio.music.utils.FinalSecurityTool;
import com.vellavio.music.utils.JUtils;
import com.vellavio.music.utils.JsonRWUtil;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.vellavio.music.utils.SharedPreferencesUtil;
import com.vellavio.music.utils.StringUtil;
import com.vellavio.music.utils.ToastUtil;
import com.vellavio.music.utils.Tool;
import com.vellavio.music.chs.tool.Traceroute;
import com.vellavio.music.view.MHS_Music_SeekBar;
import com.ap.mt.m08.datastruct.DataStruct;
import com.ap.mt.m08.util.ToolsUtil;
import com.vellavio.music.user.UserHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.tools.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.hawk.Hawk;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面，加载WebView和接收蓝牙数据
 *
 */
public class TypeActivity extends Activity {

    /**
     * Base address for every serial-server request in this class: checkSerialRule,
     * checkIPForSerialRule, applySerialUnlock, useLog, errLog and signToken are all appended to
     * it. It is public and static, so changing it redirects all of them at once.
     */
    public static String Url = "https://serial-api.example/api";
    /**
     * Request code used when opening DeviceListActivity from the location step and from the result
     * of the location settings screen.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;    //宏定义查询设备句柄
    /**
     * Permission request code for the coarse and fine location request. onRequestPermissionsResult
     * matches it only to close the permission hint.
     */
    private static final int REQUEST_FINE_LOCATION = 168;
    /**
     * Request code for the system "enable Bluetooth" screen. A RESULT_OK answer re-enters
     * CheckAndOpenBluetooth, which now reaches the location step.
     */
    private static final int REQUEST_ENABLE_BT = 2;        //宏定义请求蓝牙响应
    /**
     * Static so that the static methods RecToJSData and sendJSU0RcvFrameFlg can reach the page
     * from other classes. It holds the view of the most recently created instance of this
     * activity.
     */
    private static WebView webView;
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    /**
     * Set by the UpdatePop callback when the server's app_id for this uuid differs from the stored
     * one. That result decides whether the update popup is shown.
     */
    boolean isflag = false;
    private DataBroadcaseReceiver data_broadcastReceiver;
    /**
     * Holds a copy of the last text given to sendData. sendJSU0RcvFrameFlg empties it.
     */
    private static String sendBuf = "";
    private View popupView;
    private PopupWindow popupWindow;
    private TranslateAnimation animation;
    private String down_url;
    /**
     * Last page identifier reported by the page through currentPage.
     */
    private String isMain = "";
    /**
     * Gate for the one-time setup calls in onPageFinished. Handler case 2 clears it so that a
     * freshly downloaded package receives the connection, platform and language calls again.
     */
    private boolean isFirstSuccess = false;
    /**
     * Together with down_url and app_id, filled from the first element of the GET_INFO response.
     * The update popup's download and handler case 2 read them.
     */
    private String mac_name;
    private String app_id;
    /**
     * Screen width in dp and a fixed curve height, both set by initScreenInfo and passed to
     * ReturnEQData.EQDataArray.
     */
    private int Width;
    private String CHS_SEff_Single_TYPE;
    private String CHS_SEff_MAC_TYPE;
    private Button btnIceshi, btn, btn_conneft;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code for the Android 12+ Bluetooth runtime permissions. onRequestPermissionsResult
     * only closes the hint for it.
     */
    private int REQ_PERMISSION_CODE = 303;
    private Messenger mServiceMessenger;
    private Toast mToast;
    /**
     * Intent extra that keys AddCommon.hashMap, the stored package version per device. It is also
     * sent to GET_INFO and saveConnectLog.
     */
    private String uuid;
    /**
     * When true, onResume offers a received sound-effect file once, then clears the flag.
     */
    private boolean matching;
    private String deviceName = "";
    private String AgentNAME;
    private String Mac;
    private int Height;
    private RelativeLayout rl_welcome;
    private ImageView id_welcome;
    private MHS_Music_SeekBar mhs_music_seekBar;
    private TextView txt_loading;
    /**
     * Address returned with a 1004 answer from the IP check. showCheckSerialDialog passes it on to
     * postApplySerialUnlock.
     */
    private String mStrLocation = "";
    /**
     * Serial reported by the page through setRegionalControl. The background runnables and the
     * error logs read it, so it must be set before they start.
     */
    private String testSerial = "";
    public static String unlockedSerial = "";
    /**
     * Worker that runs one of the two IP runnables. Each start replaces the reference; onDestroy
     * interrupts the last one.
     */
    private Thread threadSerialIp = null;
    /**
     * Armed by the intent, setSlaveStatus, onResume or setRegionalControl's callers. The receiver
     * consumes it so that one audio-data push reaches the page per arming.
     */
    private boolean isNewAudioData = false;
    /**
     * Set together with isNewAudioData from the intent. onResume clears it, so the automatic
     * connect attempt happens once.
     */
    private boolean isClickBluetooth = false;
    /**
     * True while a server serial check runs. onKeyDown swallows every key during that time.
     * Handler case 4 sets it; the IP check's success and error paths clear it, as does the non-1
     * branch of postCheckSerialRule.
     */
    private boolean isSerialLoading;
    private LinearLayout layoutSerial;
    private TextView txtSerial;
    private ImageView ivSerial;
    private Runnable runnableSerialIp = () -> {
        try {
            FinalSecurityTool.getRealPublicIp(pingIP -> {
                System.out.println("==BUG" + "  " + "FinalSecurityTool" + "  " + "realIp：" + pingIP);
                if (pingIP.equals("0.0.0.0")) {
                    postErrLog(testSerial, testSerial + "  ErrLog:ping获取到的有效Ip数量0");
                    post360IP(testSerial);
                } else {
                    List<String> mListIp = new ArrayList<>();
                    mListIp.add(pingIP);
                    postCheckIPForSerialRule(testSerial, new Gson().toJson(mListIp));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    /**
     * Runs Traceroute, which fills CommonDefine.mListIp. When the callback finds at least one
     * address, the list is sent as a JSON array to postUseLog. With an empty list nothing is sent.
     */
    private Runnable runnableSerialIpUseLog = () -> {
        try {
            Traceroute.main(() -> {
                if (CommonDefine.mListIp.size() > 0) {
                    String ip = new Gson().toJson(CommonDefine.mListIp);
                    System.out.println("==BUG" + "==" + "  " + "结束" + "  " + ip);
                    postUseLog(testSerial, ip);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
    /**
     * Main-thread dispatcher. what 0 passes downloaded effect JSON to the page; 1 shows package
     * download progress; 2 finishes a package update and reloads the page; 3 pushes received audio
     * data to the page; 4 starts the serial check. Background callbacks post here because WebView
     * and views must be touched on the main thread.
     */
    Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // msg.obj is the JSON text from LoadLocaldata. It is placed between single
                    // quotes, so the page receives it as one string argument.
                    webView.loadUrl("javascript: getiOSEffectOnlineData('" + msg.obj + "')");
                    break;
                case 1:
                    rl_welcome.setVisibility(View.VISIBLE);
                    // msg.obj is the Integer progress sent by onDownloading. For example, 45 shows
                    // the loading text followed by "45%" and moves the seek bar to 45.
                    txt_loading.setText(getString(R.string.text_loading) + msg.obj + "%");
                    mhs_music_seekBar.setProgress((int) msg.obj, false);
                    break;
                case 2:
                    rl_welcome.setVisibility(View.GONE);
                    // Records the new app_id for this uuid and stores the map, so the next
                    // UpdatePop finds matching versions and does not offer the update again.
                    AddCommon.hashMap.put(uuid, app_id);
                    UserHelper.setOldVersion(AddCommon.hashMap);
                    // The package was unzipped under zip/<name from mac_name>, so the page is
                    // reloaded from that folder's index.html.
                    String path = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(mac_name) + "/index.html";
                    System.out.println("BUG 加载本地的地址傻叼---" + path);
                    webView.loadUrl("file://" + path);
                    isFirstSuccess = false;
                    break;
                case 3:
                    System.out.println("==BUG" + "==" + "  " + "what==3" + "  " + msg.obj);
                    // The audio data goes to the page first. Setting mSendSoundEffects lets
                    // sendData mark the frames the page sends in response. BT_AudioData is cleared
                    // so a later broadcast cannot push the same data again.
                    webView.loadUrl("javascript:getNewAudioData('" + msg.obj + "')");
                    ServiceOfCom.mSendSoundEffects = true;
                    CommonDefine.BT_AudioData = null;
                    break;

                case 4:
                    // Online: shows the blocking overlay, starts the server check and locks keys
                    // through isSerialLoading. Offline: asks for a manual unlock code instead. A
                    // correct code caches the serial and enables controls; a wrong one disconnects
                    // Bluetooth and shows a network message.
                    if (JUtils.isNetworkAvailable()) {
                        showIrrevocableLoadingDialog(getResources().getString(R.string.Serial_API_Checking));
                        postCheckSerialRule(testSerial);
                        isSerialLoading = true;
                    } else {
                        UnlockCodeDialog unlockCodeDialog = new UnlockCodeDialog();
                        unlockCodeDialog.setCancelable(false);
                        unlockCodeDialog.setApply_serial(testSerial);
                        unlockCodeDialog.setCallBack(isOK -> {
                            if (isOK) {
                                disposeSerial(testSerial);
                                RegionalControlSettings(true);
                                showHandlerLoadingDialog(getResources().getString(R.string.Serial_Unlocked_Successfully));
                            } else {
                                serialDisconnectBluetooth();
                                showVideoToast(getResources().getString(R.string.Serial_Error_Network));
                            }
                        });
                        unlockCodeDialog.show(getFragmentManager(), "");
                    }
                    break;
            }
        }
    };

    /**
     * 初始化界面、WebView和蓝牙
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        CommonDefine.sdasdf = 1;

        // 状态栏使用深色图标
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.chs_activity_type);

        webView = findViewById(R.id.webView);
        btnIceshi = (Button) findViewById(R.id.btn_text);
        id_welcome = findViewById(R.id.id_welcome);
        rl_welcome = findViewById(R.id.rl_welcome);
        mhs_music_seekBar = findViewById(R.id.id_progress);
        txt_loading = findViewById(R.id.id_loading_text);
        btn = (Button) findViewById(R.id.btn);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Intent intent = getIntent();
        deviceName = intent.getStringExtra("deviceName");
        uuid = intent.getStringExtra("uuid");
        matching = intent.getBooleanExtra("matching", false);
        isNewAudioData = intent.getBooleanExtra("isNewAudioData", false);
        if (isNewAudioData) {
            isClickBluetooth = true;
        }
        // mContext must be assigned before the page loads, because the JavaScript interface
        // methods and download helpers use it.
        mContext = this;
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // Exposes the @JavascriptInterface methods of this object to page scripts as
        // window.android. Those calls arrive on a WebView thread, not the main thread.
        webView.addJavascriptInterface(this, "android");
        // Replaced by MyWebViewClient below. loadUrl only starts the load, so the replacement is
        // in place before the first page finishes and receives its onPageFinished.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true); // 开启DOMStorage缓存
        webView.getSettings().setDatabaseEnabled(true); //开启数据库缓存
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON );
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        MultiLanguageUtil.getInstance().saveSystemCurrentLanguage(TypeActivity.this);
        // Development mode loads the page from the "demo.dsp.url" system property, or its default
        // address. Otherwise the page comes from the package unzipped under zip/<name derived from
        // deviceName>, and UpdatePop checks the server for a newer package.
        if (CommonDefine.current == 1) {
            webView.loadUrl(System.getProperty("demo.dsp.url", "http://192.168.188.234:8080/"));
            System.out.println("BUG 加载在线的地址");
        } else {
            // 本地网页的路径
            String path = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(deviceName) + "/index.html";
            System.out.println("BUG 加载本地的地址" + path);
            System.out.println("BUG 这个的只为---" + CommonDefine.MacType);
            webView.loadUrl("file://" + path);

            //检查网页包是否有更新
            UpdatePop(uuid);
        }


        webView.setWebViewClient(new MyWebViewClient());


        // Pages loaded from file URLs may read other file URLs, such as sibling files of the local
        // package, but are not given universal access to other origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);

        // Receivers must be registered before anything sends the private broadcast action, e.g.
        // setSlaveStatus or the prompt in onResume.
        setBroadcat();


        // Test button: runs LoadLocaldata with an empty name, which loads the default data and
        // writes it to the AP debug file.
        btnIceshi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadLocaldata("");
            }
        });


        // Opens the update popup on demand. It downloads from down_url and mac_name, which
        // UpdatePop fills.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateDevice();
            }
        });

        layoutSerial = findViewById(R.id.layout_Serial);
        // An empty listener makes the overlay consume taps, so the page underneath cannot be used
        // while a serial message is shown.
        layoutSerial.setOnClickListener((V) -> {

        });
        txtSerial = findViewById(R.id.txtMessage_Serial);
        ivSerial = findViewById(R.id.id_loading_dialog_img);
        // Spins the overlay's loading image continuously at constant speed.
        Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.chs_cirle);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);
        ivSerial.startAnimation(rotateAnimation);
    }

    /**
     * Fetches package info for uuid on an IO thread and handles the answer on the main thread. The
     * stored version map is restored first. If the stored app_id for uuid differs from the first
     * server entry's app_id, the download fields are filled and the update popup opens. No stored
     * entry for uuid, an empty server list or a request error leaves the page unchanged. Because
     * the answer arrives later, a call from the main thread returns false.
     */
    private boolean UpdatePop(String uuid) {
        isflag = false;
        RetrofitUtil.obtainApi(ServiceApi.class).GET_INFO(uuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse<List<TopadBean>>>() {
            @Override
            public void onNext(BaseResponse<List<TopadBean>> listBaseResponse) {
                if (UserHelper.getOldVersion() != null) {
                    AddCommon.hashMap = UserHelper.getOldVersion();
                }
                Set<String> keys = AddCommon.hashMap.keySet();
                for (String key : keys) {
                    // Only the first server entry is compared. For example, stored "12" against
                    // server "13" sets isflag; stored "13" against "13" does nothing.
                    if (listBaseResponse.data.size() > 0) {
                        System.out.println("BUG 这个的值为-->" + uuid + "--" + key + "<--key=-->" + AddCommon.hashMap.get(key) + "==app_id==" + listBaseResponse.data.get(0).app_id);
                        if (key.equals(uuid)) {
                            if (!AddCommon.hashMap.get(key).equals(listBaseResponse.data.get(0).app_id)) {
                                isflag = true;
                                down_url = listBaseResponse.data.get(0).app_url;
                                mac_name = listBaseResponse.data.get(0).mac_name;
                                app_id = listBaseResponse.data.get(0).app_id;
                                break;
                            }
                        }
                    }
                }
                if (isflag) {

                    down_url = listBaseResponse.data.get(0).app_url;
                    mac_name = listBaseResponse.data.get(0).mac_name;
                    app_id = listBaseResponse.data.get(0).app_id;
                    updateDevice();
                }

            }

            // Errors are ignored: the already loaded local package stays in use.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });


        return isflag;
    }

    /**
     * Lets the page close this activity from its own back button.
     */
    @JavascriptInterface
    public void back() {
        finish();
    }

    /**
     * 与网页文件交互获取版本号
     *
     * @param mac_type
     */
    @JavascriptInterface
    public void GetVersion(String mac_type) {
        // An empty type keeps the previous CommonDefine.MacType. Any other value replaces it, and
        // later checks compare it with deviceName.
        if (mac_type.equals("")) {

        } else {
            CommonDefine.MacType = mac_type;
        }

    }

    /**
     * Connection state is shared as the strings "YES"/"NO". sendconnect, connect and
     * onPageFinished compare against exactly these values.
     */
    @JavascriptInterface
    public void setConectState(boolean connnect) {
        System.out.println("BUG 设置连接状态进入之类了---" + connnect);

        if (connnect) {

            CommonDefine.ConnectState = "YES";

        } else {
            CommonDefine.ConnectState = "NO";
        }

    }

    @JavascriptInterface
    public void ResetU0SynDataSucessFlg(boolean isflag) {
        CommonDefine.U0SynDataSucessFlg = false;
    }

    @JavascriptInterface
    public void setSlaveStatus(boolean s) {
        isNewAudioData = true;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        intent.putExtra("msg", "BoardCast_AudioData_JBL");
        mContext.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void currentPage(String flag) {
        System.out.println("BUG 即那是电力大厦" + flag);
        isMain = flag;
    }

    //弹出Dialog提示是否重复连接
    public void showDialog() {
        // The confirm button only clears the state and disconnects. It does not start a new
        // connection, so the user has to ask again for this device.
        new AlertDialog(this).builder().setGone().setMsg("你的其中一台设备正在使用蓝牙，是否断开以选择当前设备").setNegativeButton("取消", null).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDefine.ConnectState = "NO";
                CommonDefine.MacType = "";
                ServiceOfCom.disconnectSet();
            }
        }).show();

    }

    @JavascriptInterface
    public void sendconnect(String js_connnect) {

        System.out.println("BUG 从JS接收上来的连接状态设置连接状态进入之类了--->" + js_connnect);
        boolean isShowDialog;
        boolean connnect = Boolean.parseBoolean(js_connnect);
        System.out.println("BUG 从JS接收上来的连接状态设置连接状态进入之类了---" + connnect + "----->" + CommonDefine.ConnectState + "===" + CommonDefine.MacType + "===" + deviceName);
        if (CommonDefine.ConnectState.equals("YES") && !CommonDefine.MacType.equals(deviceName)) {
            isShowDialog = true;
            showDialog();

        } else {
            isShowDialog = false;
            if (CommonDefine.ConnectState.equals("YES")) {

                ServiceOfCom.disconnectSet();
            }
        }
        if (!isShowDialog) {
            concliState(connnect);
        }


    }

    private void concliState(boolean connnect) {
        // true starts the Bluetooth and permission chain that ends in the device list; false
        // disconnects.
        if (connnect) {

            CheckAndOpenBluetooth();

        } else {
            ServiceOfCom.disconnectSet();
        }

    }


    /**
     * 与网页文件交互设置连接状态
     *
     * @param state
     */
    @JavascriptInterface
    public void connect(boolean state) {
        System.out.println("BUG 很拉大");
        if (state && CommonDefine.ConnectState.equals("NO") || !state && CommonDefine.ConnectState.equals("YES")) {
            CommonDefine.ConnectState = "NO";
            if (state) {
                CommonDefine.ConnectState = "YES";
                CommonDefine.MacType = deviceName;
            }

        } else {
            CommonDefine.ConnectState = "NO";
            if (state) {
                CommonDefine.ConnectState = "YES";
                CommonDefine.MacType = deviceName;
            }

        }
        if (CommonDefine.ConnectState.equals("YES")) {
            System.out.println("BUG jinalda da====");
            saveConnectLog(uuid);
            mhandle.post(() -> webView.loadUrl("javascript: getConnnectionState('YES')"));
        } else {
            mhandle.post(() -> webView.loadUrl("javascript: getConnnectionState('NO')"));
        }
        EventBus.getDefault().post("RefreshDevice");

    }


    /**
     * 与网页文件交互发送数据
     *
     * @param senddata
     */
    @JavascriptInterface
    public void sendData(String senddata) {
        sendBuf = "";
        sendBuf = sendBuf + senddata;

        int start = senddata.indexOf("[");
        int end = senddata.lastIndexOf("]");

        // The raw text overwrites the AP/PXE-0850X/write.txt file under the save path, the same
        // file that LoadLocaldata writes.
        writeTextToFileManage(senddata);


        // With no "[" or "]" both indexes are -1 and substring throws
        // StringIndexOutOfBoundsException, so no frame is queued.
        String mSenddata = senddata.substring(start + 1, end);

        System.out.println("BUG 进来大大大----->" + senddata);

        String[] sourceStrArray = mSenddata.split("],");
        System.out.println("BUG 这个的孩子为---" + Arrays.toString(sourceStrArray) + "---" + sourceStrArray.length);

        String[] Rece_byte_data = new String[sourceStrArray.length];

        for (int m = 0; m < sourceStrArray.length; m++) {
            if (!sourceStrArray[m].contains("]")) {
                Rece_byte_data[m] = sourceStrArray[m] + "]";
            } else {
                Rece_byte_data[m] = sourceStrArray[m];
            }
            int receive_start = Rece_byte_data[m].indexOf("[");
            int receive_end = Rece_byte_data[m].lastIndexOf("]");
            String mRece_mSenddata = Rece_byte_data[m].substring(receive_start + 1, receive_end);
            // A non-integer element throws NumberFormatException, which stops the loop. Frames
            // queued before it stay in the list.
            int[] RR = Arrays.asList(mRece_mSenddata.split(",")).stream().mapToInt(Integer::parseInt).toArray();
            byte[] bs = new byte[RR.length];
            for (int h = 0; h < RR.length; h++) {
                // Only the low eight bits are kept: 255 becomes (byte)-1 and 256 becomes 0.
                bs[h] = (byte) (RR[h] & 0xFF);
            }

            if (bs.length > 0) {
                CommonDefine.SendbufferList.add(bs);
            }

            // After handler case 3 has pushed audio data, the first queued frame switches the flag
            // pair to mCurrentSoundEffects. Clearing mSendSoundEffects makes this happen once per
            // push.
            if (ServiceOfCom.mSendSoundEffects) {
                if (CommonDefine.SendbufferList.size() > 0) {
                    ServiceOfCom.mCurrentSoundEffects = true;
                    ServiceOfCom.mSendSoundEffects = false;
                }

            }

            System.out.println("BUG substring(2,10)结果：-为啥不进来--->" + Bytes2HexString(bs) + "------>");
        }


    }

    /**
     * Two upper-case hex digits per byte, with no separator. For example, {0x0A, (byte)0xFF} gives
     * "0AFF"; an empty array gives "".
     */
    public static String Bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 与网页文件交互设置U0RcvFrameFlg标志
     *
     * @param state
     */
    @JavascriptInterface
    public void GetU0RcvFrameFlg(String state) {
        // "YES" gives 1; any other text gives 0.
        if (state.equals("YES")) {
            CommonDefine.U0RcvFrameFlg = 1;
        } else {
            CommonDefine.U0RcvFrameFlg = 0;
        }
    }

    /**
     * 与网页文件交互设置重新发送数据标志
     *
     * @param state
     */
    @JavascriptInterface
    public void GetSendAgainFlg(String state) {
        // "YES" sets the resend flag; any other text clears it.
        if (state.equals("YES")) {
            CommonDefine.BTS_Again = true;
        } else {
            CommonDefine.BTS_Again = false;
        }
    }

    /**
     * Set to this activity in onCreate. It is used by the interface methods, the downloads and the
     * serial requests.
     */
    private Context mContext;

    /**
     * Without a network, a toast is shown and nothing is downloaded. The file name is the text
     * after the last "/", e.g. ".../eff/a.json" gives "a.json", saved under <save path>/jssh. On
     * success the file is parsed by LoadLocaldata and handed to the page through handler case 0.
     * Progress and failure are not reported.
     */
    @JavascriptInterface
    public void effectOnline(String uePath) throws IOException {

        if (!isNetworkAvailable(mContext)) {
            ToastUtil.showToast(getString(R.string.text_network_anomaly));
            return;
        }

        String savePath = Tool.getSavePath(mContext) + "/jssh";
        String fileName = uePath.substring(uePath.lastIndexOf("/") + 1, uePath.length());

        //调用工具类里的文件下载方法
        DownloadEffUtil.get().download(mContext, uePath, fileName, webView, savePath, new DownloadEffUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                String json = LoadLocaldata(path);
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = json;
                mhandle.sendMessage(msg);
            }

            @Override
            public void onDownloading(int progress) {

            }

            @Override
            public void onDownloadFailed() {


            }
        });


    }

    /**
     * Names containing "Seff" have spaces replaced with "1", e.g. "Seff A" becomes "Seff1A",
     * before saving. Sharing happens only if the save returns true. CHS_SEff_Single_ID is not
     * used.
     */
    @JavascriptInterface
    public void shareEff(String trasData, String SEff_Single_NAME, int CHS_SEff_Single_ID, String AgentNAME, String Mac, String CHS_SEff_MAC_TYPE) {
        if (SEff_Single_NAME.contains("Seff")) {
            SEff_Single_NAME = SEff_Single_NAME.replace(" ", "1");
        }
        if (JsonRWUtil.SaveSingleJson2Local(mContext, SEff_Single_NAME, trasData, AgentNAME, Mac, CHS_SEff_MAC_TYPE)) {
            JsonRWUtil.ShareSoundEFFData(mContext, SEff_Single_NAME, AgentNAME, Mac, CHS_SEff_MAC_TYPE);
        }

    }

    @JavascriptInterface
    public void shareLocalEff(String filepath) {

        JsonRWUtil.ShareLocalSoundEFFData(mContext, filepath);
    }

    @JavascriptInterface
    public void SaveEff(String trasData, String SEff_Single_NAME, int CHS_SEff_Single_ID, String AgentNAME, String Mac, String CHS_SEff_MAC_TYPE) {

        // Saves under the name exactly as given, without the "Seff" renaming of shareEff. The save
        // result is ignored.
        JsonRWUtil.SaveSingleJson2Local(mContext, SEff_Single_NAME, trasData, AgentNAME, Mac, CHS_SEff_MAC_TYPE);


    }

    @JavascriptInterface
    public String getLocal(String AgentNAME, String Mac, String Single, String MacType) {
        System.out.println("BUG 这个的值为--->");
        this.AgentNAME = AgentNAME;
        this.Mac = Mac;
        this.CHS_SEff_Single_TYPE = Single;
        this.CHS_SEff_MAC_TYPE = MacType;


        File assers = new File(Tool.getSavePath(mContext), AgentNAME);
        File myPicture = new File(assers.toString() + "/" + Mac);


        if (!myPicture.exists()) {
            myPicture.mkdirs();
        }


        List<fileBean> Listbean = FileUtils.getAllFile(AgentNAME, Mac, Single, MacType, mContext);

        String JSONarray = getFileList(Listbean);


        return JSONarray;
    }

    /**
     * Builds the JSON array by hand: each bean is serialised with Gson and joined with commas. Two
     * beans give "[{...},{...}]"; an empty list gives "[]".
     */
    public String getFileList(List<fileBean> aList) {
        System.out.println("BUG 这个得意在为----");
        System.out.println(aList.size());
        Gson gson = new Gson();
        String jsonData = "";

        for (int i = 0; i < aList.size(); i++) {
            jsonData += gson.toJson(aList.get(i));
            if (i != aList.size() - 1) {
                jsonData += ",";
            }
        }
        String MacData = "[" + jsonData + "]";
        return MacData;
    }


    @JavascriptInterface
    public String LoadLocaldata(String JsonName) {
        String InputSound = "" + FileUtils.loadDataJson2DataStruce(mContext, JsonName);


        try {

            File assers = new File(Tool.getSavePath(mContext), "AP");
            System.out.println("BUG 这个的值sdsadas为dasd sad sad酸--->" + assers.exists());
            //如果该文件夹不存在则创建
            if (!assers.exists()) {
                assers.mkdirs();
            }
            File myPicture = new File(assers.toString() + "/PXE-0850X");
            System.out.println("BUG 这个的值sdsadfdgdsggggdas为dasd sad sad酸--->" + assers.exists());
            if (!myPicture.exists()) {
                myPicture.mkdir();
            }
            System.out.println("BUG 这个的值为dasd sad sad酸--->" + myPicture.exists());
            String txtPath = myPicture.toString() + "/write.txt";// 保存文件路径
            System.out.println("BUG filePath这个的值为" + txtPath);
            // 创建FileWriter以覆盖文件的模式

            FileWriter writer = new FileWriter(txtPath);
            PrintWriter out = new PrintWriter(writer);
            out.write(String.valueOf(InputSound));
            out.println();
            writer.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return InputSound;
    }

    @JavascriptInterface
    public String LoveName(String JsonName, String ChangeName) {

        FileUtils.chageFileName(JsonName, ChangeName);
        List<fileBean> Listbean = FileUtils.getAllFile(AgentNAME, Mac, CHS_SEff_Single_TYPE, CHS_SEff_MAC_TYPE, mContext);
        String NewsData = getFileList(Listbean);

        return NewsData;
    }


    @JavascriptInterface
    public void saveU0SynDataSucessFlg() {
        CommonDefine.U0SynDataSucessFlg = false;
    }

    @JavascriptInterface
    public void iOSSendLEDData(byte[] led_data) {
        // Keeps a reference to the given array as the host LED buffer; it is not copied here.
        CommonDefine.hostsLEDBuffer = led_data;
    }

    @JavascriptInterface
    public void SendCascadeLEDData(String cascadeSwdata) {
        Log.e("==BUG", "SendCascadeLEDData: " + cascadeSwdata);
        JSONObject obj;
        try {
            obj = new JSONObject(cascadeSwdata);
            CommonDefine.isCascade = obj.getInt("isCascade");
            if (CommonDefine.isCascade == 1) {
                JSONArray cascadeSWarray = obj.getJSONArray("cascadeLEDBuffer");
                CommonDefine.cascadeLEDBuffer = new byte[cascadeSWarray.length()];
                for (int i = 0; i < cascadeSWarray.length(); i++) {
                    CommonDefine.cascadeLEDBuffer[i] = (byte) (cascadeSWarray.getInt(i) & 0xFF);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public String DelEff(String JsonName) {
        if (FileUtils.deleteFile(JsonName)) {
            ToastUtil.showToast(getString(R.string.text_del_sucessful));
        }

        List<fileBean> Listbean = FileUtils.getAllFile(AgentNAME, Mac, CHS_SEff_Single_TYPE, CHS_SEff_MAC_TYPE, mContext);
        String NewsData = getFileList(Listbean);

        return NewsData;
    }

    /**
     * Called from outside this class with a received value. It forwards the value, padded with
     * spaces inside the quotes, and the current length of the send queue to the page. Nothing
     * happens before a WebView exists.
     */
    public static void RecToJSData(int receiveData) {
        if (webView != null) {
            webView.loadUrl("javascript: jsCallNativeMethod( ' " + receiveData + " ', '" + CommonDefine.SendbufferList.size() + "')");
        }
    }


    /**
     * 打印网页传来的信息
     */
    @JavascriptInterface
    public void print(String strr) {
        System.out.println("BUG 进来了呗" + strr);
    }

    /**
     * 检测蓝牙开启弹出蓝牙列表
     */
    private void CheckAndOpenBluetooth() {
        // Three cases: without an adapter, a toast is shown; with Bluetooth off, the Android 12+
        // permissions are checked before asking to enable it; with Bluetooth on, the location step
        // follows. When permissions are missing, the request is made and the chain stops, because
        // onRequestPermissionsResult does not resume it.
        if (mBluetoothAdapter == null) {
            ToolsUtil.Toast(mContext, "蓝牙是不可用的");
        } else if (!mBluetoothAdapter.isEnabled()) {
            if (checkBluetoothPermission()) {
                OpenBluetooth();
            }

        } else {
            System.out.println("BUG j333indndd");
            mayRequestLocation();
        }
    }

    /**
     * 开启蓝牙
     */
    private void OpenBluetooth() {
        // The answer arrives in onActivityResult under REQUEST_ENABLE_BT.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    /**
     * Matching list sent by the page through getMatchStrArray. It is passed to DeviceListActivity
     * under CommonDefine.Matching_Bluetooth.
     */
    String deviceListString = "";


    /**
     * Runs on the main thread because it is reached from WebView-thread calls. On Android 6+, a
     * missing coarse-location permission triggers a request for both location permissions and a
     * hint, and stops there. Otherwise, or below Android 6 where no runtime check is made, it
     * continues: Bluetooth off asks to enable it; location services off shows the settings dialog;
     * otherwise the device list opens.
     */
    private void mayRequestLocation() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkCallPhonePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
                    System.out.println("BUG jinlail ====" + checkCallPhonePermission);

                    if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TypeActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                        }, REQUEST_FINE_LOCATION);// 自定义的code
                        AuthorityDialog.Companion.getInstance().showAuthorityToast(TypeActivity.this,AuthorityDialog.ath_location);
                        // The returned rationale flag is not used.
                        ActivityCompat.shouldShowRequestPermissionRationale(TypeActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                    } else {
                        if (mBluetoothAdapter != null) {
                            if (!mBluetoothAdapter.isEnabled()) {
                                Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(enable, REQUEST_ENABLE_BT);
                            } else {
                                if (isLocServiceEnable()) {
                                    Intent BTDevice = new Intent(mContext, DeviceListActivity.class);
                                    BTDevice.putExtra(CommonDefine.Matching_Bluetooth, deviceListString);
                                    startActivityForResult(BTDevice, REQUEST_CONNECT_DEVICE);
                                } else {
                                    showLocationDialog();
                                }
                            }
                        }

                    }
                } else {
                    if (mBluetoothAdapter != null) {
                        if (!mBluetoothAdapter.isEnabled()) {
                            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(enable, REQUEST_ENABLE_BT);
                        } else {
                            if (isLocServiceEnable()) {
                                Intent BTDevice = new Intent(mContext, DeviceListActivity.class);
                                BTDevice.putExtra(CommonDefine.Matching_Bluetooth, deviceListString);
                                startActivityForResult(BTDevice, REQUEST_CONNECT_DEVICE);
                            } else {
                                showLocationDialog();
                            }
                        }
                    }

                }
            }
        });

    }


    /**
     * 注册广播
     */
    private void setBroadcat() {
        //注册显示广播
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        // Both receivers use RECEIVER_NOT_EXPORTED, so only broadcasts from this app reach them.
        // onDestroy unregisters both.
        IntentFilter intentFi = new IntentFilter();
        intentFi.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
        ContextCompat.registerReceiver(this, CHS_Broad_Receiver, intentFi, ContextCompat.RECEIVER_NOT_EXPORTED);

        //注册DATA广播
        data_broadcastReceiver = new DataBroadcaseReceiver();
        IntentFilter intentFi2 = new IntentFilter();
        intentFi2.addAction("android.intent.action.data_broadcastReceiver");
        ContextCompat.registerReceiver(this, data_broadcastReceiver, intentFi2, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 拦截返回键，交给网页处理
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a serial check runs, every key, including back, is consumed. Back (key code 4,
        // KEYCODE_BACK) is handed to the page's routePath() instead of closing the activity, and
        // super is not called for it.
        System.out.println("BUG 互动---" + keyCode + "=-=" + event);
        if (isSerialLoading) {
            return true;
        }


        if (keyCode == 4) {

            webView.loadUrl("javascript: routePath()");
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("BUG 互动-sdasdas --=-=");

    }

    /**
     * 开启蓝牙或定位设置返回后继续连接流程
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_ENABLE_BT with OK repeats CheckAndOpenBluetooth, which now finds Bluetooth on.
        // Code 110, the location settings screen, opens the device list directly when OK. Other
        // codes and results are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    CheckAndOpenBluetooth();
                }
                break;

            case 110:
                if (resultCode == Activity.RESULT_OK) {
                    Intent BTDevice = new Intent(mContext, DeviceListActivity.class);
                    BTDevice.putExtra(CommonDefine.Matching_Bluetooth, deviceListString);
                    startActivityForResult(BTDevice, REQUEST_CONNECT_DEVICE);
                }
                break;
        }

    }


    /**
     * 适配Android 12以上的蓝牙权限
     */
    public boolean checkBluetoothPermission() {
        // A one-element array so the Runnable can write the result.
        final boolean[] isChecked = {true};

        // runOnUiThread runs at once on the main thread but only queues the work from a WebView
        // thread, so the hint and requests may come after this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    AuthorityDialog.Companion.getInstance().showAuthorityToast(TypeActivity.this, AuthorityDialog.ath_bluetooth);

                    if (ActivityCompat.checkSelfPermission(TypeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TypeActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, REQ_PERMISSION_CODE);
                        isChecked[0] = false;
                    } else if (ActivityCompat.checkSelfPermission(TypeActivity.this, Manifest.permission.BLUETOOTH_SCAN)  != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TypeActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, REQ_PERMISSION_CODE);
                        isChecked[0] = false;
                    }
                }
            }
        });

        // The permissions are checked again directly, so the return value does not depend on
        // whether the Runnable above has run yet. On Android 12+ it is false when either CONNECT
        // or SCAN is missing; below 12 it stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && (ActivityCompat.checkSelfPermission(TypeActivity.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(TypeActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED)) {
            isChecked[0] = false;
        }
        return isChecked[0];
    }

    /**
     * Check the network is Available or not.
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected()) {
            return false;
        }
        return networkinfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Does nothing once the activity is being destroyed. The popup and its slide-up animation are
     * built once and reused. The animation runs from the parent's bottom, y 1 to 0, over 200 ms.
     * Dismissing the popup restores the window brightness.
     */
    private void updateDevice() {
        if (CommonDialog.INSTANCE.isDestroy(this)) {
            return;
        }
        if (popupWindow == null) {
            popupView = View.inflate(this, R.layout.chs_item_update, null);
            TextView tv_upgrade = popupView.findViewById(R.id.tv_device);
            tv_upgrade.setText(String.format(getString(R.string.text_update_version), deviceName));
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                }
            });
            // A background is set along with focusable and outside-touchable so that a touch
            // outside the popup dismisses it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(200);
            popupView.findViewById(R.id.tvcancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupView.findViewById(R.id.tvupdate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The package is downloaded into <save path>/zip. Progress goes to handler
                    // case 1 and success to case 2, which reloads the page. A failure hides the
                    // progress screen and shows a toast on the main thread.
                    String path = Tool.getSavePath(mContext) + "/zip";

                    DownloadUtil.downloadFile3(down_url, path, mac_name, mac_name, true, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            Message msg = new Message();
                            msg.what = 2;
                            mhandle.sendMessage(msg);
                        }


                        @Override
                        public void onDownloading(int progress) {
                            // 更新进度

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = progress;
                            mhandle.sendMessage(msg);

                        }

                        @Override
                        public void onDownloadFailed() {
                            // 下载失败
                            runOnUiThread(() -> {
                                rl_welcome.setVisibility(View.GONE);
                                ToastUtil.showToast(getString(R.string.toast_down_fail));
                            });
                        }
                    });
                    System.out.println("BUG 进来住了IE大大说的");
                    // The popup closes at once; the download continues and shows progress on the
                    // welcome layout.
                    popupWindow.dismiss();
                }
            });
        }

        lightoff();
        popupWindow.showAtLocation((View) findViewById(R.id.webView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);

    }

    /**
     * 设置屏幕为半透明
     */
    private void lightoff() {
        // Dims the whole activity window to 80% while the popup is shown. lighton restores full
        // opacity.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
    }

    /**
     * 当popuwindow消失时设置屏幕为全透明
     */
    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * Only logs the current locale; the language value is not used.
     */
    public void getCurrentlanguage() {
        //当前语言环境
        Locale locale = mContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        System.out.println("BUG 语言---" + locale);
    }

    /**
     * Tells the page that synchronisation is done, through the same getConnnectionState function
     * used for "YES"/"NO". It also empties sendBuf.
     */
    public static void sendJSU0RcvFrameFlg() {
        System.out.println("BUG 发送了====");
        sendBuf = "";
        webView.loadUrl("javascript: getConnnectionState('U0SynDataSucessFlg')");

    }


    @Override
    protected void onResume() {
        // When the activity was opened with new audio data and no device is connected, it starts
        // connecting after one second. isClickBluetooth is cleared first, so later resumes do not
        // repeat it.
        super.onResume();

        if (isNewAudioData && isClickBluetooth) {
            if (CommonDefine.ConnectState.equals("NO")) {
                mhandle.postDelayed(() -> {

                    isClickBluetooth = false;
                    CheckAndOpenBluetooth();
                }, 1000);
            }
        }

        // A received effect file is offered once, one second after resuming. isNewAudioData is
        // armed so that the confirm button's broadcast is accepted by the receiver.
        if (matching) {
            mhandle.postDelayed(() -> {

                matching = false;
                isNewAudioData = true;
                new AlertDialog(TypeActivity.this).builder().setGone().setTitle("系统消息").setMsg("接收到一个音效文件数据，是否更新使用").setNegativeButton("取消", null).setPositiveButton("好的", view -> {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                    intent.putExtra("msg", "BoardCast_AudioData_JBL");
                    mContext.sendBroadcast(intent);
                }).show();

            }, 1000);
        }

    }


    /**
     * 广播接收器
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String mRecject_data = intent.getExtras().get("msg").toString();

            if (mRecject_data.equals("BoardCast_FlashUI_MUSIC_Play_STATE_JBL")) {
                boolean Music_state = intent.getBooleanExtra("state", false);

                connect(Music_state);
            } else if (mRecject_data.equals("BoardCast_AudioData_JBL")) {
                System.out.println("==BUG" + "==" + "  " + "what==3" + "  " + "BoardCast_AudioData");
                // The 800 ms delay goes through handler case 3. audioData becomes "null" when
                // BT_AudioData is null.
                if (isNewAudioData && deviceName.equals(CommonDefine.BT_AudioData_MachineType)) {
                    isNewAudioData = false;
                    System.out.println("==BUG" + "==" + "  " + "what==3" + "  " + deviceName);
                    String audioData = CommonDefine.BT_AudioData + "";
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = audioData;
                    mhandle.sendMessageDelayed(message, 800);
                }
            }
            else if (mRecject_data.equals("BoardCast_FlashUI_UDisk_New")) {

                System.out.println("==BUG" + "  " + "BoardCast_FlashUI_UDisk_New" + "  " + "获取U盘列表完成" + "--->");
                getCHSFlashDriveDataManagerDataInfoStatus(10008, 0, "");

            } else if (mRecject_data.equals("BoardCast_FlashUI_UDisk_PauseData_New")) {

                System.out.println("==BUG" + "  " + "BoardCast_FlashUI_UDisk_PauseData_New" + "  " + "暂停当前U盘列表歌曲" + "--->");
                // The progress call with needSendData 0 comes first. 200 ms later the paused list
                // is sent as status 10009, and if another disk still needs syncing, a one-key sync
                // starts from position -1.
                mhandle.post(() -> getCHSFlashDriveDataManagerUpdateDataProgress(UDiskMusicUtil.mRequestUSBIndex, UDiskMusicUtil.mRequestCurIndex, UDiskMusicUtil.mRequestCurTotal, 0, UDiskMusicUtil.mRequestCurIndex, 0, 0));
                mhandle.postDelayed(() -> {
                    getCHSFlashDriveDataManagerDataInfoStatus(10009, 0, "");
                    if (UDiskMusicUtil.isNeedAutomationSyncUDisk()) {
                        UDiskMusicUtil.mUDiskSynchronization = true;
                        UDiskMusicUtil.mRequestUSBSyncOneKey = true;
                        UDiskMusicUtil.mRequestUSBPosition = -1;
                        System.out.println("==BUG" + "  " + "getMusicPackage" + "  " + "暂停某一个U盘后，判断到有其他U盘需要同步");
                        UDiskMusicUtil.getMusicPackage(mContext);
                    } else {
                        UDiskMusicUtil.mUDiskSynchronization = false;
                    }
                }, 200);

            } else if (mRecject_data.equals("BoardCast_FlashUI_UDisk_SyncDataProgress_New")) {

                System.out.println("==BUG" + "  " + "BoardCast_FlashUI_UDisk_SyncDataProgress_New" + "  " + "同步当前U盘列表歌曲进度" + "--->");

                // Reports progress with needSendData, isDownLoadAll and isDownLoading all set to
                // 1.
                mhandle.post(() -> getCHSFlashDriveDataManagerUpdateDataProgress(UDiskMusicUtil.mRequestUSBIndex, UDiskMusicUtil.mRequestCurIndex, UDiskMusicUtil.mRequestCurTotal, 1, UDiskMusicUtil.mRequestCurIndex, 1, 1));

            } else if (mRecject_data.equals("BoardCast_FlashUI_ConnectStateOFMsg")) {
                System.out.println("==BUG" + "  " + "BoardCast_FlashUI_ConnectStateOFMsg" + "  " + "设备不支持--->");

                // This flag is set only by the page's code 1008. It is cleared here so status
                // 10012 is sent at most once per setting.
                if (UDiskMusicUtil.mBoolCurrentOutTimeUDisk) {
                    UDiskMusicUtil.mBoolCurrentOutTimeUDisk = false;
                    getCHSFlashDriveDataManagerDataInfoStatus(10012, 0, "");
                }
            }

        }
    }


    /**
     * WEBVIEW加载网页后配置方式
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            System.out.println("BUG devicename=dddd");
            System.out.println("BUG devicename=" + deviceName + "=========" + CommonDefine.ConnectState);

            if (!isFirstSuccess) {
                if (CommonDefine.MacType.equals(deviceName) && CommonDefine.ConnectState.equals("YES")) {

                    webView.loadUrl("javascript: WebconnectStatus('YES')");
                } else {

                    webView.loadUrl("javascript: WebconnectStatus('NO')");
                }
                webView.loadUrl("javascript:getDeviceType('Android')");
                if (MultiLanguageUtil.getInstance().isZh()) {
                    webView.loadUrl("javascript:SetLanguageStatus('zh-cn')");
                } else {
                    webView.loadUrl("javascript:SetLanguageStatus('en')");
                }

                isFirstSuccess = true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are unregistered, and the serial worker is interrupted and released along
        // with both runnables.
        super.onDestroy();
        unregisterReceiver(CHS_Broad_Receiver);
        unregisterReceiver(data_broadcastReceiver);
        if (threadSerialIp != null) {
            threadSerialIp.interrupt();
        }
        runnableSerialIp = null;
        runnableSerialIpUseLog = null;
        threadSerialIp = null;

    }

    /**
     * Overwrites the same AP/PXE-0850X/write.txt file that LoadLocaldata writes, creating the
     * folders first. Errors are only printed.
     */
    private void writeTextToFileManage(String json) {

        try {

            File assers = new File(Tool.getSavePath(mContext), "AP");
            System.out.println("BUG 这个的值sdsadas为dasd sad sad酸--->" + assers.exists());
            //如果该文件夹不存在则创建
            if (!assers.exists()) {
                assers.mkdirs();
            }
            File myPicture = new File(assers.toString() + "/PXE-0850X");
            System.out.println("BUG 这个的值sdsadfdgdsggggdas为dasd sad sad酸--->" + assers.exists());
            if (!myPicture.exists()) {
                myPicture.mkdir();
            }
            System.out.println("BUG 这个的值为dasd sad sad酸--->" + myPicture.exists());
            String txtPath = myPicture.toString() + "/write.txt";// 保存文件路径
            System.out.println("BUG filePath这个的值为" + txtPath);
            // 创建FileWriter以覆盖文件的模式

            FileWriter writer = new FileWriter(txtPath);
            PrintWriter out = new PrintWriter(writer);
            out.write(String.valueOf(json));
            out.println();
            writer.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void getMatchStrArray(String str) {
        deviceListString = str;
        System.out.println("BUG 从JS接收上来的蓝牙列表" + deviceListString);
    }


    /**
     * Callback for getToken. It is called only when the token request answers with code 0.
     */
    public interface TokenSucessInterface {
        void getTokenSucess(String token);
    }

    /**
     * Accepted from the page and ignored.
     */
    @JavascriptInterface
    public void setInputSource(int currentIndex) {


    }

    /**
     * Accepted from the page and ignored.
     */
    @JavascriptInterface
    public void GetCurQuality(String string) {

    }

    @JavascriptInterface
    public void sendEQView(String eqArray) {
        initScreenInfo();
        Gson gson = new Gson();
        Type listType = new TypeToken<List<EQData>>() {
        }.getType();
        List<EQData> eqjavaBeanList = gson.fromJson(eqArray, listType);

        String type = eqjavaBeanList.get(4).type;


        System.out.println("BUG 进入之类来了---》" + type);

        DataOutput data;
        // "input" selects the input data; any other type selects the output data.
        if (type.equals("input")) {
            data = eqjavaBeanList.get(0).input;
        } else {
            data = eqjavaBeanList.get(0).output;
        }

        List<Data_EQ> dataEqList = new ArrayList<>();
        List<Data_EQ> data_EQList = eqjavaBeanList.get(1).EQ;

        Data_EQ[] Data_EQarray = data_EQList.toArray(new Data_EQ[data_EQList.size()]);

        int FreqLength = eqjavaBeanList.get(2).FreqLength;
        int EQ_max = eqjavaBeanList.get(3).EQ_MAX;

        HighTypeArray highTypeArray = eqjavaBeanList.get(5).HighTypeArray;

        EQData EQ_data = new EQData(data, Data_EQarray, EQ_max, highTypeArray);

        // FreqLength为20时按20K频率范围计算，否则按40K
        int maxFreq;
        // FreqLength 20 gives a 20000 Hz axis and the FREQ20K table; any other value gives 40000
        // Hz and FREQ40K.
        if (FreqLength == 20) {
            maxFreq = 20000;
            Define.currentFREQ241 = Define.FREQ20K;
        } else {
            maxFreq = 40000;
            Define.currentFREQ241 = Define.FREQ40K;
        }

        ReturnEQData.EQDataArray(EQ_data, Width, Height, maxFreq);
        // Arrays.toString gives "[1, 2, 3]", and dropping the first and last characters leaves "1,
        // 2, 3" for the page.
        String pointx = Arrays.toString(Define.X);
        pointx = pointx.substring(1, pointx.length() - 1);
        String pointy = Arrays.toString(Define.Y);
        pointy = pointy.substring(1, pointy.length() - 1);
        System.out.println("BUG 傻逼----》" + eqArray);
        // pointx and pointy are reassigned above, so final copies are needed for the anonymous
        // Runnable.
        String finalPointx = pointx;
        String finalPointy = pointy;
        webView.post(new Runnable() {
            @Override
            public void run() {
                // "output" draws with DrawEQLineMethod; any other type uses DrawInputEQLineMethod.
                // This is posted because WebView calls must run on its thread.
                if (type.equals("output")) {
                    webView.loadUrl("javascript:DrawEQLineMethod('" + finalPointx + "','" + finalPointy + "')");
                } else {
                    webView.loadUrl("javascript:DrawInputEQLineMethod('" + finalPointx + "','" + finalPointy + "')");
                }

            }
        });

        System.out.println("BUG 这个的值我===--->" + finalPointx + "<=========>" + finalPointy);

        System.out.println("BUG Y的职位饿---》" + pointy);


    }


    @JavascriptInterface
    public void sendWidth(int Width) {
        System.out.println("BUG 这个的值我dadada===--->" + Width + "<=========>");
    }


    /**
     * Width is the screen width in dp, e.g. 1080 px at density 3 gives 360. Height is 150 divided
     * by density, e.g. 150 / 3 gives 50, and does not depend on the screen height.
     */
    private void initScreenInfo() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        float density = metrics.density;
        int densityDpi = metrics.densityDpi;
        //屏幕宽
        Width = (int) (widthPixels / density);//屏幕宽度(dp)
        Height = (int) (150 / density);

    }

    /**
     * Sends a MusicHawk JSON object with code = errorCode, data = statusID and msg to the page.
     * 10008 and 10009 also carry the disk list and the total count. 10000 sends an empty string.
     * Every other code sends only code, data and msg. It touches the WebView, so callers post it
     * to mhandle or call it from the receiver on the main thread.
     */
    public void getCHSFlashDriveDataManagerDataInfoStatus(int errorCode, int statusID, String errorResult) {
        System.out.println("==BUG" + "  " + "getCHSFlashriveataManagerDataInfoStatus" + "--->" + "code " + errorCode + "   " + "data " + statusID + "   " + "msg " + errorResult);
        String data = "";
        if (errorCode == 10000) {

        } else if (errorCode == 10008) {

            MusicHawk musicHawk = new MusicHawk();
            musicHawk.setCode(String.valueOf(errorCode));
            musicHawk.setData(String.valueOf(statusID));
            musicHawk.setUsbListData(getUsbList());
            musicHawk.setMsg(errorResult);
            musicHawk.setTotalUSB(UDiskMusicUtil.mUIMusicHawk.getTotalUSB());

            data = new Gson().toJson(musicHawk);

        } else if (errorCode == 10009) {

            MusicHawk musicHawk = new MusicHawk();
            musicHawk.setCode(String.valueOf(errorCode));
            musicHawk.setData(String.valueOf(statusID));
            musicHawk.setUsbListData(getUsbList());
            musicHawk.setMsg(errorResult);
            musicHawk.setTotalUSB(UDiskMusicUtil.mUIMusicHawk.getTotalUSB());

            data = new Gson().toJson(musicHawk);
        } else if (errorCode == 10011) {

            MusicHawk musicHawk = new MusicHawk();
            musicHawk.setCode(String.valueOf(errorCode));
            musicHawk.setData(String.valueOf(statusID));
            musicHawk.setMsg(errorResult);

            data = new Gson().toJson(musicHawk);
        } else if (errorCode == 10012) {

            MusicHawk musicHawk = new MusicHawk();
            musicHawk.setCode(String.valueOf(errorCode));
            musicHawk.setData(String.valueOf(statusID));
            musicHawk.setMsg(errorResult);

            data = new Gson().toJson(musicHawk);
        } else {

            MusicHawk musicHawk = new MusicHawk();
            musicHawk.setCode(String.valueOf(errorCode));
            musicHawk.setData(String.valueOf(statusID));
            musicHawk.setMsg(errorResult);

            data = new Gson().toJson(musicHawk);
        }
        webView.loadUrl("javascript:getCHSFlashDriveDataManagerDataInfoStatus('" + data + "')");
    }

    public void getCHSFlashDriveDataManagerUpdateDataProgress(int usbIndex, int curIndex, int total, int needSendData, int m_nSongIndex_temp, int isDownLoadAll, int isDownLoading) {
        System.out.println("==BUG" + "  " + "getCHSFlashDriveDataManagerUpdateDataProgress" + "--->" + curIndex + "   " + total);

        // All seven values are passed to the page as quoted strings.
        webView.loadUrl("javascript:getCHSFlashDriveDataManagerUpdateDataProgress('" + usbIndex + "','" + curIndex + "','" + total + "','" + needSendData + "','" + m_nSongIndex_temp + "','" + isDownLoadAll + "','" + isDownLoading + "')");

    }

    /**
     * Copies the first getTotalUSB() entries. A total of 0 gives an empty list; a total larger
     * than the stored list throws IndexOutOfBoundsException.
     */
    private List<UsbListData> getUsbList() {
        List<UsbListData> list = new ArrayList<>();
        if (UDiskMusicUtil.mUIMusicHawk.getTotalUSB() > 0) {
            for (int i = 0; i < UDiskMusicUtil.mUIMusicHawk.getTotalUSB(); i++) {
                list.add(UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(i));
            }
        }
        return list;
    }

    @JavascriptInterface
    public void ProcessRecDataWithFrameType(int type) {
        System.out.println("==BUG" + "  " + "ProcessRecDataWithFrameType" + "--->" + type);
        //0x59 正确回应--选择音源文件播放成功
        //0x66 正确回应-- 播放失败
        //0x61 没有U盘
        //0x67 当前发送的指令过去数据失败或错误,1.点播无此歌 2.获取指定数据无结果 3.指令错误
        //0x62 数据同步被打断,U盘被拨出
        //0x68 u盘被拔出
        //0x63 检测到有U盘在扫猫中需等待
        if (type == 89) {

            System.out.println("==BUG" + "  " + type + "正确回应--选择音源文件播放成功");
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10002, 59, ""));
        } else if (type == 102) {
            System.out.println("==BUG" + "  " + type + "正确回应-- 播放失败");
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10003, 66, ""));
        } else if (type == 97) {
            // No disk: the sync is stopped and the total is set to 0, so getUsbList returns an
            // empty list afterwards.
            System.out.println("==BUG" + "  " + type + "没有U盘");
            UDiskMusicUtil.mUDiskSynchronization = false;
            UDiskMusicUtil.mUIMusicHawk.setTotalUSB(0);
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10004, 61, ""));
        } else if (type == 103) {
            System.out.println("==BUG" + "  " + type + "当前发送的指令过去数据失败或错误,1.点播无此歌 2.获取指定数据无结果 3.指令错误");
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10005, 67, ""));
        } else if (type == 98) {
            System.out.println("==BUG" + "  " + type + "数据同步被打断,U盘被拨出");
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10006, 62, ""));
        } else if (type == 104) {
            System.out.println("==BUG" + "  " + type + "u盘被拔出");
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10007, 68, ""));
        } else if (type == 99) {
            // While a disk is still scanning, the music package is requested again after the
            // status is sent.
            System.out.println("==BUG" + "  " + type + "检测到有U盘在扫猫中需等待");
            mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10001, 99, ""));
            System.out.println("==BUG" + "  " + "getMusicPackage" + "  " + "检测到有U盘在扫猫中需等待");
            UDiskMusicUtil.getMusicPackage(mContext);
        }


    }

    @JavascriptInterface
    public void setCHSFlashDriveDataManagerData(String jsonStr) {

        System.out.println("==BUG" + "  " + "setCHSFlashDriveDataManagerData" + "--->" + jsonStr);

        try {
            JSONObject obj = new JSONObject(jsonStr);
            int code = obj.getInt("code");
            System.out.println("==BUG" + "  " + "setCHSFlashDriveDataManagerData" + "--->" + code);
            if (code == 1000) {
                //获取U盘列表完成
                if (UDiskMusicUtil.isNeedAutomationSyncUDisk()) {

                    // A new sync, or one already in one-key mode at position -1, runs as a one-key
                    // sync over all disks. A sync already aimed at one disk keeps that target.
                    if (!UDiskMusicUtil.mUDiskSynchronization || UDiskMusicUtil.mRequestUSBPosition == -1) {
                        UDiskMusicUtil.mRequestUSBSyncOneKey = true;
                        UDiskMusicUtil.mRequestUSBPosition = -1;
                    } else {
                        UDiskMusicUtil.mRequestUSBSyncOneKey = false;
                    }
                    UDiskMusicUtil.mUDiskSynchronization = true;
                    System.out.println("==BUG" + "  " + "getMusicPackage" + "  " + "获取完U盘列表后，有U盘需要同步");
                    UDiskMusicUtil.getMusicPackage(mContext);
                } else {
                    UDiskMusicUtil.mUDiskSynchronization = false;
                    mhandle.post(() -> getCHSFlashDriveDataManagerDataInfoStatus(10011, 0, ""));
                }

            } else if (code == 1001) {
                JSONArray jsarray = obj.getJSONArray("data");
                int dataID = obj.getInt("dataID");
                if (jsarray.length() > 0 ){
                    for (int i = 0; i < jsarray.length(); i++) {

                        // The bytes are written from index 0 of the shared receive buffer, each
                        // masked to 0-255, and the array length is passed on as the valid count.
                        DataStruct.RcvDeviceData.DataBuf[i] =  (jsarray.getInt(i)&0xFF);
                    }

                    if (dataID == 1) {

                        if (UDiskMusicUtil.mBoolCurrentOutTimeUDisk) {
                            UDiskMusicUtil.mBoolCurrentOutTimeUDisk = false;
                        }

                        UDiskMusicUtil.receviceUDiskList(jsarray.length(), mContext);
                    } else {
                        UDiskMusicUtil.receviceMusicList(jsarray.length(), mContext);
                    }

                }

            } else if (code == 1004) {
                int data = obj.getInt("data");
                UDiskMusicUtil.mRequestUSBPosition = data;
                // data is an index into the disk list; an index outside it throws
                // IndexOutOfBoundsException, which is not caught here.
                UsbListData usbListData = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(data);
                usbListData.setHavePaused(true);
            } else if (code == 1005) {
                int data = obj.getInt("data");
                UDiskMusicUtil.mUDiskSynchronization = true;
                UDiskMusicUtil.mRequestUSBSyncOneKey = false;
                UDiskMusicUtil.mRequestUSBPosition = data;
                UDiskMusicUtil.mRequestUSBIndex = data;
                UsbListData usbListData = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(data);
                usbListData.setHavePaused(false);
            } else if (code == 1006) {
                //全部暂停
                if (UDiskMusicUtil.mUIMusicHawk.getTotalUSB() > 0) {
                    for (int i = 0; i < UDiskMusicUtil.mUIMusicHawk.getTotalUSB(); i++) {
                        UsbListData usbListData = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(i);
                        usbListData.setHavePaused(true);
                        usbListData.setPaused(true);
                    }
                }
            } else if (code == 1007) {
                //全部同步
                if (UDiskMusicUtil.mUIMusicHawk.getTotalUSB() > 0) {
                    for (int i = 0; i < UDiskMusicUtil.mUIMusicHawk.getTotalUSB(); i++) {
                        UsbListData usbListData = UDiskMusicUtil.mUIMusicHawk.getUsbListData().get(i);
                        usbListData.setHavePaused(false);
                        usbListData.setPaused(false);
                    }
                }
                UDiskMusicUtil.mUDiskSynchronization = true;
                UDiskMusicUtil.mRequestUSBSyncOneKey = true;
                UDiskMusicUtil.mRequestUSBPosition = -1;
                System.out.println("==BUG" + "  " + "getMusicPackage" + "  " + "开启一键同步按钮");
                UDiskMusicUtil.getMusicPackage(mContext);
            } else if (code == 1008) {
                UDiskMusicUtil.mBoolCurrentOutTimeUDisk = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setRegionalControl(String serial) {
        System.out.println("==BUG" + "  " + "setRegionalControl" + "--->" + serial);
        testSerial = serial;

        System.out.println("==BUG" + "==" + "==" + "serial===" + testSerial);
        if (testSerial != null && !TextUtils.isEmpty(testSerial)) {
            if (Define.isoverseas) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", "BoardCast_AudioData_JBL");
                mContext.sendBroadcast(intent);

                String ipAbroad = SPUtils.getInstance().getString(SharedPreferencesUtil.ADDRESS_ABROAD_IP, "127.0.0.1");
                List<String> mListIp = new ArrayList<>();
                mListIp.add(ipAbroad);
                String ips = new Gson().toJson(mListIp);
                postUseLog(testSerial, ips);

            } else {
                if (judgeSerial(testSerial)) {
                    if (JUtils.isNetworkAvailable()) {
                        // The reference is replaced without interrupting any earlier worker.
                        threadSerialIp = null;
                        threadSerialIp = new Thread(runnableSerialIpUseLog);
                        threadSerialIp.start();
                    }
                    RegionalControlSettings(true);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    mhandle.sendMessage(msg);
                }
            }
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
            intent.putExtra("msg", "BoardCast_AudioData_JBL");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Posted to the main thread. The page receives the text 'true' or 'false', which enables or
     * disables the regional controls.
     */
    private void RegionalControlSettings(boolean isHave) {
        mhandle.post(() -> {
            if (isHave) {
                webView.loadUrl("javascript: RegionalControlSettings('true')");
            } else {
                webView.loadUrl("javascript: RegionalControlSettings('false')");
            }
        });
    }

    /**
     * Marks the page as disconnected, drops the Bluetooth link and shows the offline toast, all on
     * the main thread.
     */
    private void serialDisconnectBluetooth() {
        mhandle.post(() -> {
            webView.loadUrl("javascript: getConnnectionState('NO')");
            ServiceOfCom.disconnectSet();
            ToastUtil.showToast(getString(R.string.offline_link_bt));
        });
    }

    private void post360IP(String apply_serial) {

        mhandle.post(new Runnable() {
            @Override
            public void run() {
                OkGo.<String>get("https://www.ipplus360.com/getIP").execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        CheckserialBean checkserialBean = null;
                        try {
                            checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);
                        } catch (JsonSyntaxException e) {
                            // An unreadable answer gives no address: the local one is sent.
                        }
                        String ip = "127.0.0.1";
                        if (checkserialBean != null) {
                            if (checkserialBean.getCode() == 200) {
                                ip = checkserialBean.getData();
                            }
                        }
                        List<String> mListIp = new ArrayList<>();
                        mListIp.add(ip);
                        String ips = new Gson().toJson(mListIp);
                        postCheckIPForSerialRule(apply_serial, ips);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        List<String> mListIp = new ArrayList<>();
                        mListIp.add("127.0.0.1");
                        String ips = new Gson().toJson(mListIp);
                        postCheckIPForSerialRule(apply_serial, ips);
                    }
                });
            }
        });
    }

    /**
     * Gets a token, then posts the signed serial check. Code 1 leads to a virtual-interface check:
     * if found, it disconnects, logs the error and shows the VPN message; if not, the public-IP
     * worker continues with the IP rule check. Any other non-null code counts as unlocked: the
     * serial is cached, the controls are enabled and usage is logged. A null code does nothing.
     */
    private void postCheckSerialRule(String apply_serial) {

        mhandle.post(new Runnable() {
            @Override
            public void run() {

                Log.e("==666==", "apply_serial: " + apply_serial);
                Log.e("==666==", "apply_model: " + CommonDefine.MacType);

                getToken(new TokenSucessInterface() {
                    @Override
                    public void getTokenSucess(String token) {
                        Map<String, String> params = new HashMap<>();
                        params.put("apply_model", CommonDefine.MacType);
                        params.put("apply_serial", apply_serial);
                        params.put("equipmentId", StringUtil.getUDID(mContext));
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("token", token);
                        // The signature is computed over the map after the token is added, and is
                        // then sent as an extra "sign" field next to the same parameters.
                        String sign = StringUtil.getSHA256(params);
                        OkGo.<String>post(Url + "/v1/checkSerialRule").params(params).params("sign", sign).isMultipart(true).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Gson gson = new Gson();
                                CheckserialBean checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);
                                Log.e("==666==", "postCheckSerialRule: " + checkserialBean.getCode());
                                if (checkserialBean.getCode() != null) {
                                    if (checkserialBean.getCode() == 1) {
                                        boolean isFakeIp= FinalSecurityTool.hasVirtualNic();
                                        System.out.println("==BUG" + "  " + "FinalSecurityTool" + "  " + "isFakeIp：" + isFakeIp);
                                        if (isFakeIp) {
                                            serialDisconnectBluetooth();
                                            postErrLog(testSerial, testSerial + "  当前手机使用了代理/VPN");
                                            showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));

                                            showVideoToast(getResources().getString(R.string.Serial_Virtual_Nic));
                                        } else {
                                            threadSerialIp = null;
                                            threadSerialIp = new Thread(runnableSerialIp);
                                            threadSerialIp.start();
                                        }
                                    } else {
                                        disposeSerial(apply_serial);
                                        showHandlerLoadingDialog(getResources().getString(R.string.Serial_Unlocked_Successfully));
                                        RegionalControlSettings(true);
                                        threadSerialIp = null;
                                        threadSerialIp = new Thread(runnableSerialIpUseLog);
                                        threadSerialIp.start();
                                        isSerialLoading = false;
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // A failed request is handled like a rejected serial: disconnect,
                                // error log and the error message.
                                serialDisconnectBluetooth();
                                postErrLog(testSerial, testSerial + "  ErrLog:判断序列号是否存在接口onError");
                                showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Usage report without a token or signature. The answer is only logged, and errors are
     * ignored.
     */
    private void postUseLog(String apply_serial, String ips) {

        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: " + apply_serial);
                Log.e("==666==", "apply_model: " + CommonDefine.MacType);
                OkGo.<String>post(Url + "/useLog")
                        .params("apply_serial", apply_serial)
                        .params("apply_model", CommonDefine.MacType)
                        .params("ips", ips)
                        .params("clientType", "1")
                        .params("equipmentId", StringUtil.getUDID(mContext))
                        .isMultipart(true).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        CheckserialBean checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);
                        Log.e("==666==", "postUseLog: " + checkserialBean.getCode());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
            }
        });


    }
    /**
     * Error report with the serial and a text description. The result is only logged, and errors
     * are ignored.
     */
    private void postErrLog(String apply_serial, String content) {

        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: " + apply_serial);
                Log.e("==666==", "apply_model: " + CommonDefine.MacType);
                OkGo.<String>post(Url + "/errLog")
                        .params("apply_serial", apply_serial)
                        .params("apply_model", CommonDefine.MacType)
                        .params("content", content)
                        .params("clientType", "1")
                        .isMultipart(true).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson = new Gson();
                        CheckserialBean checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);
                        Log.e("==666==", "postErrLog: " + checkserialBean.getCode());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
            }
        });


    }

    /**
     * Token-signed check of the serial against the collected IP list. Every answer clears
     * isSerialLoading and removes the overlay. Code 0 caches the serial and enables the controls.
     * 1002, already applied, shows the QR dialog. 1004, outside the allowed region, keeps the
     * returned address and opens the apply dialog. Any other code, or a request error,
     * disconnects, logs and shows the error message.
     */
    private void postCheckIPForSerialRule(String apply_serial, String ips) {

        mhandle.post(new Runnable() {
            @Override
            public void run() {
                Log.e("==666==", "apply_serial: " + apply_serial);
                Log.e("==666==", "apply_model: " + CommonDefine.MacType);
                Log.e("==666==", "ips: " + ips);

                getToken(new TokenSucessInterface() {
                    @Override
                    public void getTokenSucess(String token) {
                        Map<String, String> params = new HashMap<>();

                        params.put("apply_model", CommonDefine.MacType);
                        params.put("apply_serial", apply_serial);
                        params.put("equipmentId", StringUtil.getUDID(mContext));
                        params.put("ips", ips);
                        params.put("clientType", "1");
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("token", token);
                        String sign = StringUtil.getSHA256(params);

                        OkGo.<String>post(Url + "/v1/checkIPForSerialRule")
                                .params(params)
                                .params("sign", sign)
                                .isMultipart(true).execute(new StringCallback() {
                            @Override
                            public void onStart(Request<String, ? extends Request> request) {
                                super.onStart(request);
                            }

                            @Override
                            public void onSuccess(Response<String> response) {
                                isSerialLoading = false;
                                dismissIrrevocableDialog();
                                Gson gson = new Gson();
                                CheckserialBean checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);
                                Log.e("==666==", "postCheckIPForSerialRule: " + checkserialBean.getCode());
                                if (checkserialBean.getCode() != null) {
                                    if (checkserialBean.getCode() == 0) {
                                        disposeSerial(apply_serial);
                                        showHandlerLoadingDialog(getResources().getString(R.string.Serial_Unlocked_Successfully));
                                        RegionalControlSettings(true);

                                    } else if (checkserialBean.getCode() == 1002) {
                                        //已经申请过
                                        showHaveApllied(checkserialBean.getQr_url());
                                        RegionalControlSettings(false);
                                    } else if (checkserialBean.getCode() == 1004) {
                                        //序列号生效范围
                                        mStrLocation = "";
                                        mStrLocation = checkserialBean.getAddress();
                                        showCheckSerialDialog(1004);
                                        RegionalControlSettings(false);
                                    } else {
                                        serialDisconnectBluetooth();
                                        postErrLog(testSerial, testSerial + "  ErrLog:根据ip验证序列号接口返回Code不为0,1002,1004；");
                                        showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));
                                    }
                                }

                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                isSerialLoading = false;
                                dismissIrrevocableDialog();
                                serialDisconnectBluetooth();
                                postErrLog(testSerial, testSerial + "  ErrLog:根据ip验证序列号接口onError");

                                showHandlerLoadingDialog(getResources().getString(R.string.Serial_Error_VPN));
                            }
                        });
                    }
                });


            }
        });


    }


    /**
     * Shows the blocking overlay at once and sends the request after one second. Code 0 with a QR
     * address opens the QR dialog. Any other code shows an error toast. A request error only
     * removes the overlay.
     */
    private void postApplySerialUnlock(String apply_name, String apply_serial, String apply_addr) {
        showIrrevocableLoadingDialog(getResources().getString(R.string.Serial_API_Applying_Unlock));
        mhandle.postDelayed(new Runnable() {
            @Override
            public void run() {
                getToken(new TokenSucessInterface() {
                    @Override
                    public void getTokenSucess(String token) {
                        Map<String, String> params = new HashMap<>();
                        params.put("apply_model", CommonDefine.MacType);
                        params.put("apply_serial", apply_serial);
                        params.put("equipmentId", StringUtil.getUDID(mContext));
                        params.put("apply_name", apply_name);
                        params.put("apply_addr", apply_addr);
                        params.put("lang", Locale.getDefault().getLanguage());
                        params.put("token", token);
                        String sign = StringUtil.getSHA256(params);

                        OkGo.<String>post(Url + "/v1/applySerialUnlock").params(params)
                                .params("sign", sign)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        dismissIrrevocableDialog();
                                        Gson gson = new Gson();
                                        CheckserialBean checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);
                                        Log.e("==666==", "postApplySerialUnlock: " + checkserialBean.getQr_url());
                                        if (checkserialBean.getCode() == 0) {
                                            if (checkserialBean.getQr_url() != null) {
                                                showApplyUnlockDialog(checkserialBean.getQr_url());
                                            }
                                        } else {
                                            showVideoToast(getResources().getString(R.string.Serial_Error));
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        dismissIrrevocableDialog();
                                    }
                                });
                    }
                });
            }
        }, 1000);
    }


    /**
     * Stays visible until dismissIrrevocableDialog is called. runOnUiThread is used because
     * callers run on network or WebView threads.
     */
    public void showIrrevocableLoadingDialog(String txt) {
        runOnUiThread(() -> {
            txtSerial.setText(txt);
            layoutSerial.setVisibility(View.VISIBLE);
        });


    }

    public void dismissIrrevocableDialog() {
        runOnUiThread(() -> {
            layoutSerial.setVisibility(View.GONE);
            txtSerial.setText("");
        });

    }

    /**
     * Shows the message, then hides it after 2000 ms. If a device is still connected by then, the
     * audio-data broadcast is sent so that pending effect data reaches the page.
     */
    public void showHandlerLoadingDialog(String txt) {
        runOnUiThread(() -> {
            txtSerial.setText(txt);
            layoutSerial.setVisibility(View.VISIBLE);
        });

        mhandle.postDelayed(() -> {
            dismissIrrevocableDialog();
            if (!CommonDefine.ConnectState.equals("NO")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver");
                intent.putExtra("msg", "BoardCast_AudioData_JBL");
                mContext.sendBroadcast(intent);
            }
        }, 2000);
    }


    /**
     * Skipped once the activity is being destroyed. Confirm applies for unlock with the entered
     * name, the current serial and the address from the 1004 answer. Cancel shows the returned
     * text as a toast when it is not empty. Either way Bluetooth is disconnected afterwards. A
     * show after the state was saved throws IllegalStateException, which is caught and logged.
     */
    private void showCheckSerialDialog(int type) {
        if (CommonDialog.INSTANCE.isDestroy(this)) {
            return;
        }
        CheckSerialDialog dialog = new CheckSerialDialog();
        dialog.setCode(type);
        dialog.setCallBack((isOK, name) -> {
            if (isOK) {
                postApplySerialUnlock(name, testSerial, mStrLocation);
            } else {
                if (!TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(name);
                }
            }
            serialDisconnectBluetooth();
        });
        try {
            dialog.show(getFragmentManager(), "");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e("Fragment", "Failed to show dialog: " + e.getMessage());
        }
    }

    private void showApplyUnlockDialog(String url) {
        ApplyUnlockDialog applyUnlockDialog = new ApplyUnlockDialog();
        applyUnlockDialog.setQr_url(url);
        applyUnlockDialog.show(getFragmentManager(), "");
    }

    /**
     * When the callback reports true, the QR dialog for the earlier application opens. In every
     * case Bluetooth is disconnected afterwards.
     */
    private void showHaveApllied(String url) {
        if (CommonDialog.INSTANCE.isDestroy(this)) {
            return;
        }
        HaveAppliedDialog dialog = new HaveAppliedDialog();
        dialog.setCallBack((isCancel) -> {
            if (isCancel) {
                ApplyUnlockDialog applyUnlockDialog = new ApplyUnlockDialog();
                applyUnlockDialog.setQr_url(url);
                applyUnlockDialog.show(getFragmentManager(), "");
            }
            serialDisconnectBluetooth();
        });
        dialog.show(getFragmentManager(),"");
    }


    /**
     * Shows the message in the custom toast on the main thread. Concatenating with "" prints a
     * null message as "null".
     */
    private void showVideoToast(String msg) {
        runOnUiThread(() -> CustomToast.Builder.newBuilder().setText("" + msg).setSetBg(true).setPaddingWidth(15).setPaddingHeight(15).setResourceId(-1).setTextColor(R.color.black).show(mContext));

    }

    /**
     * True when either the GPS or the network location provider is enabled; the device list is
     * opened only then.
     */
    private Boolean isLocServiceEnable() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;//没有打开定位服务
    }


    private void showLocationDialog() {
        // Confirm opens the system location settings with request code 110. An OK result then
        // opens the device list in onActivityResult.
        CommonDialog.INSTANCE.showSureDialog(this, getString(R.string.text_location_title),
                getString(R.string.text_location_content), getString(R.string.text_location_sure), getString(R.string.text_location_cancel), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onConfirmButtonClick() {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 110);
                    }

                    @Override
                    public void onDissmissButtonClick() {

                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == REQUEST_FINE_LOCATION) {
                AuthorityDialog.Companion.getInstance().dismissAuthority();
            } else if (requestCode == REQ_PERMISSION_CODE) {
                AuthorityDialog.Companion.getInstance().dismissAuthority();
            }
        }
    }


    /**
     * Sends the connection log for uuid on an IO thread. The answer and any error are ignored.
     */
    private void saveConnectLog(String uuid) {
        HashMap<String, String> children = new HashMap<>();
        children.put("uuid", uuid);
        RetrofitUtil.obtainApi(ServiceApi.class).saveConnectLog(children).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse<Object>>() {
            @Override
            public void onNext(BaseResponse<Object> objectBaseResponse) {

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
     * Keeps at most five unlocked serials per device, stored under the device id. For example,
     * [a,b,c,d,e] plus f becomes [b,c,d,e,f]. Duplicates are not checked, so the same serial can
     * appear more than once.
     */
    private void disposeSerial(String serial) {
        List<String> mListSerial = Hawk.get(StringUtil.getUDID(this));
        if (mListSerial == null) {
            mListSerial = new ArrayList<>();
        }

        if (mListSerial.size() == 5) {
            mListSerial.remove(0);
        }

        mListSerial.add(serial);

        if (mListSerial.size() > 0) {
            for (int i = 0; i < mListSerial.size(); i++) {
                Log.e("==666==", "disposeSerial: " + mListSerial.get(i));
            }
        }


        Hawk.put(StringUtil.getUDID(this), mListSerial);
    }

    /**
     * True only when the serial is in this device's stored list. A missing or empty list gives
     * false.
     */
    private boolean judgeSerial(String serial) {
        List<String> mListSerial = Hawk.get(StringUtil.getUDID(this));
        if (mListSerial == null) {
            mListSerial = new ArrayList<>();
        }
        if (mListSerial.size() > 0) {
            for (int i = 0; i < mListSerial.size(); i++) {
                Log.e("==666==", "disposeSerial: " + mListSerial.get(i));
            }
        }
        return mListSerial.contains(serial);
    }

    /**
     * 获取签名用的token
     */
    private void getToken(TokenSucessInterface tokenSucessInterface) {
        OkGo.<String>get(Url + "/signToken").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();

                CheckserialBean checkserialBean = gson.fromJson(response.body(), CheckserialBean.class);

                if (checkserialBean.getCode() == 0) {
                    if (tokenSucessInterface != null) {
                        tokenSucessInterface.getTokenSucess(checkserialBean.getData());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
            }
        });
    }


}
