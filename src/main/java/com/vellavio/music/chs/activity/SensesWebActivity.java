/*
 * Hosts an HTML control page in a WebView and connects it to native Bluetooth LE scanning,
 * connecting and data transfer. The page calls the @JavascriptInterface methods that are exposed
 * under the name "android". The activity answers by loading javascript: URLs that call page
 * functions such as getCHSBLEDevices, getCHSBLEConnectLog and getCHSBLEConnnectionState. Native
 * results come back as broadcasts on an app-local action, and an inner receiver dispatches them on
 * the "msg" extra and forwards them to the page. State is shared between fields here (found
 * devices, scan flag, auto-connect target) and static CommonDefine fields. The page must call
 * initCHSBlueTooth before startScanCHSBlueTooth, because scanning is refused until that call sets
 * isInitCHSBlueTooth.
 */
package com.vellavio.music.chs.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.vellavio.music.R;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.chs.bluetooth.bean.BtParseInfo;
import com.cyvotra.bluetooth.bean.CHSBLESelectedDeviceBean;
import com.vellavio.music.chs.bluetooth.bean.JSDeviceBean;
import com.vellavio.music.chs.bluetooth.senses.SensesDeviceListActivity;
import com.vellavio.music.chs.bluetooth.senses.SensesServiceOfCom;
import com.vellavio.music.chs.common.AddCommon;
import com.vellavio.music.chs.common.CommonDefine;
import com.vellavio.music.chs.dialog.AuthorityDialog;
import com.vellavio.music.net.BaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.utils.DownloadUtil;
import com.vellavio.music.utils.FastClickUtils;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.vellavio.music.utils.StringUtil;
import com.vellavio.music.utils.ToastUtil;
import com.vellavio.music.utils.Tool;
import com.vellavio.music.view.MHS_Music_SeekBar;
import com.bravitra.music.user.UserHelper;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensesWebActivity extends AppCompatActivity {

    private Context mContext;
    private TranslateAnimation animation;
    /**
     * Devices found in the current scan, keyed by MAC address without duplicates. It is cleared at
     * the start of each getBlueList, sent to the page as JSON after the scan window, and used by
     * connectCHSBlueTooth to turn an address back into a name.
     */
    private List<JSDeviceBean.DeviceData> mDeviceList = new ArrayList<JSDeviceBean.DeviceData>();
    private WebView idWebview;
    private RelativeLayout rl_loading;
    private TextView txt_loading;
    /**
     * Callback for the pre-API-21 scan path; it is assigned in the instance initializer further
     * down, before onCreate runs.
     */
    BluetoothAdapter.LeScanCallback getmLeScanCallback;
    /**
     * Set by UpdatePop when the server's newest app_id differs from the one stored for this uuid;
     * while true, updateDevice shows the update popup.
     */
    boolean isflag = false;
    /**
     * Comes from the "uuid" intent extra; used as the key in AddCommon.hashMap for the installed
     * package version, as the server query for updates, and as the uuid sent in the connect log.
     */
    private String uuidJ;
    private String app_id;
    /**
     * down_url, mac_name and app_id are copied from the first record of the update response;
     * mac_name also names the folder the downloaded package is unzipped into and reloaded from.
     */
    private String down_url;
    private MHS_Music_SeekBar mhs_music_seekBar;
    private String mac_name;
    /**
     * Read from the page's "ShowAlert" flag. When it is true and no auto-connect address is set,
     * scanning is handed to the native device-list screen instead of this activity's own scan.
     */
    private Boolean showDialog = true;
    /**
     * When true, onDestroy marks the link as disconnected and posts "AutoDisConnectDevice" on the
     * EventBus.
     */
    private Boolean AutoDisConnectDevice = false;
    /**
     * MAC address the page wants connected automatically; empty string means none. Both scan
     * callbacks compare each result's address with it.
     */
    String AutoConnectPeripheralUUID = "";
    private Boolean isInitCHSBlueTooth = false;
    private String deviceNameJ = "";
    /**
     * Becomes true once a scan callback has started auto-connecting to AutoConnectPeripheralUUID;
     * getBlueList resets it and getBluetoothDevice reads it when the scan window ends.
     */
    private boolean isAutoConnectSul = false;
    private boolean isFirstSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // initBar runs after setContentView so it works on the window of the layout that has just
        // been inflated.
        setContentView(R.layout.activity_web_senses);
        initBar();
        idWebview = findViewById(R.id.id_webview);
        rl_loading = findViewById(R.id.rl_loading);
        mhs_music_seekBar = findViewById(R.id.mhs_music_seekBar);
        txt_loading = findViewById(R.id.txt_loading);
        String text_url = getIntent().getStringExtra("url_1");
        // Both receivers are registered before any page loads, so broadcasts triggered by the
        // page's first bridge calls are not lost.
        setBroadcat();
        registerBlue();
        // Appends a language tag to the default user agent, e.g. "... CurLanguage:zh-cn" or "...
        // CurLanguage:en", so the page can read the app language from navigator.userAgent.
        boolean zh = MultiLanguageUtil.getInstance().isZh();
        String userAgent = idWebview.getSettings().getUserAgentString();
        if (zh) {
            idWebview.getSettings().setUserAgentString(userAgent + " CurLanguage:zh-cn");
        } else {
            idWebview.getSettings().setUserAgentString(userAgent + " CurLanguage:en");
        }
        idWebview.getSettings().setAllowFileAccess(true);
        // Exposes this activity to page scripts as window.android; only methods marked
        // @JavascriptInterface can be called. Bridge calls arrive on a WebView background thread,
        // not the UI thread, so several of them wrap WebView work in runOnUiThread.
        idWebview.addJavascriptInterface(this, "android");
        idWebview.setWebChromeClient(new SensesWebActivity.MyWebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to an external browser.
        idWebview.setWebViewClient(new WebViewClient());
        idWebview.getSettings().setJavaScriptEnabled(true);// 开启javascript
        idWebview.getSettings().setDomStorageEnabled(true); // //开启DOM
        idWebview.getSettings().setDatabaseEnabled(true);  //开启database

        // Wide viewport together with overview mode scales the page to the screen width when it
        // first loads.
        idWebview.getSettings().setUseWideViewPort(true);
        idWebview.getSettings().setLoadWithOverviewMode(true);
        idWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
        idWebview.getSettings().setSupportZoom(true);
        idWebview.getSettings().setBuiltInZoomControls(true);
        idWebview.getSettings().setDisplayZoomControls(false);
        idWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        Intent intent = getIntent();
        deviceNameJ = intent.getStringExtra("deviceName");
        uuidJ = intent.getStringExtra("uuid");
        // Defaults to true, so the local unzipped package is used unless the caller passes
        // isZip=false together with an app_url.
        boolean isZip=getIntent().getBooleanExtra("isZip",true);
        System.out.println("BUG 这个德惠则----"+text_url);
        // Chooses the page source in this order: a fixed URL when CommonDefine.current is 1,
        // otherwise the remote app_url when isZip is false, otherwise the local package.
        if (CommonDefine.current == 1) {
            idWebview.loadUrl("http://192.168.188.228:8084");
            System.out.println("BUG 加载在线的地址");
        } else {
            if (!isZip){
                String app_url=getIntent().getStringExtra("app_url");
                idWebview.loadUrl(app_url);
            }else {

                String savePathFile = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(deviceNameJ) ;
                String path1 = savePathFile + "/index.html";
                System.out.println("BUG 加载本地的地址" + path1);
                System.out.println("BUG 这个的只为---" + CommonDefine.MacType);
                idWebview.loadUrl("file://" + path1);
                // Only the local package is checked against the server; remote and fixed URLs are
                // never offered an update.
                UpdatePop(uuidJ);
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= 16) {
                Class<?> clazz = idWebview.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(idWebview.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 21 and above the layout is drawn under a transparent status bar, with flags asking
     * for dark status-bar icons. On API 19–20 a translucent status bar is used instead; below 19
     * nothing changes.
     */
    private void initBar() {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            //设置状态栏测文字的颜色，正常模式textColor2却是白色的如果要深色要在SystemUiVisibility中加入该句代码SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //设置Window flags(加强设置2个flag的意思)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //将状态栏设置为透明色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Filled lazily in getPermissionSuccess. startScan and stopScan dereference it, so a scan can
     * only start after a successful permission check has run there.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * The time argument is the scan window in seconds, passed on unchanged from
     * startScanCHSBlueTooth.
     */
    private void initBlue(int time) {
        System.out.println("BUG 近来在合理当老师的---"+bluetoothAdapter);
        getBlueList(time);
    }

    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;

    /**
     * 广播初始化
     */
    private void setBroadcat() {
        //注册广播
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        // Listens only for the app's own action string, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out. The same action is sent by getPermissionSuccess, sendconnect(false)
        // and initCHSBLEConnnectionState.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        ContextCompat.registerReceiver(mContext, CHS_Broad_Receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Starts one scan round. A scan only starts when GPS is on, no scan is running and
     * FastClickUtils does not reject the start as too quick. Whenever a scan is running
     * afterwards, getBluetoothDevice is scheduled to end the window; with time 5 that is 5000 ms
     * later. If GPS is off nothing is scheduled, so the page gets no device list from this round.
     */
    private void getBlueList(int time) {
        isAutoConnectSul = false;
        mDeviceList.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadUrl must run on the WebView's thread, so the log line is posted to the UI
                // thread.
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_start_scan2) + " ')");
            }
        });

        if (openGPS()) {
            if (!isScan) {
                if (!FastClickUtils.isFastStartClick()) {
                    FastClickUtils.setLastStartClickTime();
                    isScan = true;
                    startScan();
                }
            }
        }
        if (isScan) {
            // The Handler is bound to the calling thread's looper; here that is the main thread,
            // because this path starts from a permission callback run through runOnUiThread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBluetoothDevice();
                }
            }, time * 1000);
        }

    }

    private boolean isScan;
    BluetoothLeScanner mBLEScanner;

    /**
     * Closes the scan window and decides what the page gets. If an auto-connect target was set but
     * not reached, it logs that and either opens the native list (showDialog true) or sends the
     * list. With no target it always sends the list, plus a code "2" "No device found" selection
     * when the list is empty. If auto-connect started, nothing is sent. stopScan runs in every
     * case.
     */
    public void getBluetoothDevice() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isAutoConnect = false;
                if (isAutoConnectSul == false && !TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
                    isAutoConnect = true;
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + "自动连接失败或当前蓝牙正在连接，正在为你寻找新设备" + " ')");
                }
                if (isAutoConnect && showDialog) {
                    sendconnect(true);
                } else if (isAutoConnect || TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
                    JSDeviceBean jsDeviceBean = new JSDeviceBean();
                    jsDeviceBean.setData(mDeviceList);
                    String BLEDevices = new Gson().toJson(jsDeviceBean);
                    // The Gson JSON is placed inside a single-quoted JavaScript string literal, so
                    // the page function receives it as text and must parse it itself.
                    idWebview.loadUrl("javascript: getCHSBLEDevices('" + BLEDevices + "')");
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_stop_scan) + " ')");

                    if (mDeviceList == null || mDeviceList.size() == 0) {
                        CHSBLESelectedDeviceBean chsbleSelectedDeviceBean = new CHSBLESelectedDeviceBean();
                        chsbleSelectedDeviceBean.setCode("2");
                        chsbleSelectedDeviceBean.setMsg("No device found");
                        chsbleSelectedDeviceBean.setDeviceName("");
                        chsbleSelectedDeviceBean.setPeripheralUUID("");
                        idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + new Gson().toJson(chsbleSelectedDeviceBean) + " ')");
                        idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_no_device_found) + " ')");
                    }
                }
                stopScan();
            }
        });

    }

    /**
     * On API 21 and above it uses BluetoothLeScanner, which is null while the adapter is off; then
     * isScan is cleared so getBlueList schedules no timeout. A null filter list reports every
     * device, and filtering by name happens later in addBluetoothDeviceToListView. Below API 21
     * the legacy startLeScan callback is used.
     */
    private void startScan() {

        if (Build.VERSION.SDK_INT >= 21) {
            if (mBLEScanner == null) {
                mBLEScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
            if (mBLEScanner == null) {
                isScan = false;
                return;
            }

            ScanSettings.Builder settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);

            // All-matches with sticky matching is set only from API 23; report delay 0 asks for
            // results one by one instead of in batches.
            if (Build.VERSION.SDK_INT >= 23) {
                settings.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                settings.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            }

            if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                settings.setReportDelay(0L);
            }

            mBLEScanner.startScan(null, settings.build(), mScanCallback);
        } else {
            bluetoothAdapter.startLeScan(getmLeScanCallback);
        }
    }

    /**
     * Stops only when a scan is marked running and FastClickUtils allows the stop. If the stop is
     * rejected as too quick, isScan stays true and the scan keeps running.
     */
    private void stopScan() {
        if (!FastClickUtils.isFastStopClick() && isScan) {
            FastClickUtils.setLastStopClickTime();
            isScan = false;
            if (Build.VERSION.SDK_INT >= 21) {
                mBLEScanner.stopScan(mScanCallback);
            } else {
                bluetoothAdapter.stopLeScan(getmLeScanCallback);
            }
        }

    }

    /**
     * Keeps a device only when its name passes isCHSBluetooth and its address is not already
     * listed, so the first RSSI and scan record seen for an address are kept. The RSSI is stored
     * as a string.
     */
    private void addBluetoothDeviceToListView(BluetoothDevice devices, int rssi, byte[] scanRecord) {
        if (devices != null && devices.getName() != null && isCHSBluetooth(devices.getName())) {
            if (mDeviceList.size() > 0) {
                for (int j = 0; j < mDeviceList.size(); j++) {
                    if (mDeviceList.get(j).getDeviceUUID().equals(devices.getAddress())) {
                        return;
                    }
                }
            }
            JSDeviceBean.DeviceData deviceData = new JSDeviceBean.DeviceData(String.valueOf(rssi), devices.getName(), devices.getAddress(), new BtParseInfo(scanRecord));
            mDeviceList.add(deviceData);
        }
    }

    /**
     * Substring match against the keys the page sent in MatchKey; the first key that matches
     * decides. Names containing "DSP Play ble" are always rejected even when they match. With keys
     * ["DSP"], "DSP-01" passes and "DSP Play ble 2" fails; an empty key list rejects every name.
     */
    private boolean isCHSBluetooth(String bluetoothName) {
        boolean result = false;
        for (int i = 0; i < CommonDefine.BT_Paired_Name.size(); i++) {
            if (bluetoothName.contains(CommonDefine.BT_Paired_Name.get(i))) {
                return !bluetoothName.contains("DSP Play ble");
            }
        }
        return result;
    }



    /**
     * 初始化蓝牙
     */
    @JavascriptInterface
    public void initCHSBlueTooth(String data) {
        // Marks the bridge as initialised before parsing, so a later scan call is accepted even if
        // the JSON turns out to be bad.
        isInitCHSBlueTooth = true;
        System.out.println("BUG 坚牢地神都被--" + data.toString());
        String s = data.toString();
        // The match keys are cleared first. After a failed parse the list holds only the keys
        // added before the error, possibly none, and then no device matches.
        CommonDefine.BT_Paired_Name.clear();
        try {
            JSONObject object = new JSONObject(s);
            JSONArray matchKey = object.optJSONArray("MatchKey");
            // opt* getters give defaults for absent keys: false for the booleans and an empty
            // string for the strings, so a missing AutoConnectPeripheralUUID disables
            // auto-connect.
            showDialog = object.optBoolean("ShowAlert");
            AutoDisConnectDevice = object.optBoolean("AutoDisConnectDevice");
            AutoConnectPeripheralUUID = object.optString("AutoConnectPeripheralUUID");
            for (int i = 0; i < matchKey.length(); i++) {
                Object o = matchKey.get(i);
                String str = (String) o;
                CommonDefine.BT_Paired_Name.add(str);
            }
            CommonDefine.onlyCharacteristic = object.optBoolean("onlyCharacteristic", false);
            CommonDefine.WriteCharacteristicUUID = object.optString("WriteCharacteristicUUID");
            CommonDefine.ReadCharacteristicUUID = object.optString("ReadCharacteristicUUID");
            System.out.println("==BUG  onlyCharacteristic：" + CommonDefine.onlyCharacteristic);
            System.out.println("==BUG  WriteCharacteristicUUID：" + CommonDefine.WriteCharacteristicUUID);
            System.out.println("==BUG  ReadCharacteristicUUID：" + CommonDefine.ReadCharacteristicUUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < CommonDefine.BT_Paired_Name.size(); i++) {
            System.out.println("BUG 这个打算大萨达asdasdsfd所的---" + CommonDefine.BT_Paired_Name.get(i));
        }
        System.out.println("BUG 这个的职位---" + showDialog);
        // After parsing, a permission check reports adapter state to the page: the success path
        // gets the adapter and may ask to enable Bluetooth, and the failure path reports status
        // "3".
        PermissionCheck(new AgreePermission() {
            @Override
            public void agreePermissionSuccess() {
                getPermissionSuccess();
            }

            @Override
            public void agreePermissionFail() {
                getPermissionFail();
            }
        });
    }

    /**
     * 设置连接按钮
     * App->H5
     *
     * @param isConnect true 连接了 false 断开了
     */
    public void setConnectText(boolean isConnect) {
        // Acts only on changes. It compares isConnect with the previous
        // CommonDefine.SensensConnectState, so repeated broadcasts of the same state do not log
        // twice, upload the connect log twice or post RefreshDevice twice. The new state is stored
        // last, so the comparison always uses the old value.
        if (isConnect) {
            if (CommonDefine.SensensConnectState == false) {
                idWebview.loadUrl("javascript: getCHSBLEConnectLog('" + getString(R.string.text_connection) + " ')");
                CommonDefine.isBTConnected = 1;
                saveConnectLog(uuidJ);
                EventBus.getDefault().post("RefreshDevice");
            }
        } else {
            if (CommonDefine.SensensConnectState) {
                // A disconnect is reported to the page as connection code 10006 for the selected
                // address; initCHSBLEConnnectionState reads ConnectCode, so it has to be set
                // first.
                CommonDefine.ConnectCode = CommonDefine.ConnectCode_10006;
                initCHSBLEConnnectionState(CommonDefine.selectBleMac);
                idWebview.loadUrl("javascript: getCHSBLEConnectLog('" + getString(R.string.text_disconnection) + " ')");
                CommonDefine.isBTConnected = 2;
                EventBus.getDefault().post("RefreshDevice");
            }
        }
        CommonDefine.SensensConnectState = isConnect;
    }

    /**
     * 开始扫描蓝牙
     * H5->App
     */
    @JavascriptInterface
    public void startScanCHSBlueTooth(final int time) {
        // Returns code 10000 to the page if initCHSBlueTooth has not run yet.
        if (!isInitCHSBlueTooth) {
            CommonDefine.ConnectCode = CommonDefine.ConnectCode_10000;
            initCHSBLEConnnectionState("");
            return;
        }
        // With GPS off it reports 10014 and empties the list but does not return. The later
        // getBlueList will not start a scan, so no device list follows.
        if (openGPS() == false) {
            CommonDefine.ConnectCode = CommonDefine.ConnectCode_10014;
            initCHSBLEConnnectionState("");
            mDeviceList.clear();
        }
        // With ShowAlert on and no auto-connect target, the native device-list screen handles
        // selection and no scan starts here.
        if (showDialog && TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
            sendconnect(true);
            return;
        }
        PermissionCheck(new AgreePermission() {
            @Override
            public void agreePermissionSuccess() {
                initBlue(time);
            }

            @Override
            public void agreePermissionFail() {
            }
        });

    }

    /**
     * 判断是否打开了GPS
     */
    public boolean openGPS() {
        // Only the GPS provider counts; a device that has just network location enabled returns
        // false, and scanning is not started.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // GPS 是否开启
        boolean isExistGps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isExistGps) {
            return true;
        } else {
            return false;
        }
    }


    //检测权限
    private void PermissionCheck(AgreePermission callBack) {
        // Runs on the UI thread and does nothing if the activity is finishing, so no callback
        // fires then. Below API 23 permissions are granted at install time, so success is called
        // directly. Otherwise an explanation dialog is shown, the runtime permissions are
        // requested, and the dialog is dismissed when the combined result arrives. The result is
        // true only if every permission was granted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AuthorityDialog.Companion.getInstance().showAuthorityToast(SensesWebActivity.this, AuthorityDialog.ath_location);
                    // API 31 and later also need the BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE and
                    // BLUETOOTH_CONNECT runtime permissions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        new RxPermissions(SensesWebActivity.this)
                            .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT)
                            .subscribe(b -> {
                                AuthorityDialog.Companion.getInstance().dismissAuthority();
                                if (b) {
                                    // 全部授权
                                    callBack.agreePermissionSuccess();
                                } else {
                                    // 部分授权或者未授权
                                    callBack.agreePermissionFail();
                                }
                            });
                    } else {
                        new RxPermissions(SensesWebActivity.this)
                            .request(Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH)
                            .subscribe(b -> {
                                AuthorityDialog.Companion.getInstance().dismissAuthority();
                                if (b) {
                                    // 全部授权
                                    callBack.agreePermissionSuccess();
                                } else {
                                    // 部分授权或者未授权
                                    callBack.agreePermissionFail();
                                }
                            });
                    }
                } else {
                    callBack.agreePermissionSuccess();
                }
            }
        });
    }

    /**
     * 权限通过后检查蓝牙是否可用并已打开
     */
    private void getPermissionSuccess() {
        // Sets the permission flag before deviceStatus, so the page sees status 4 or 5 rather than
        // 3. A missing adapter is reported as 10001. A disabled adapter triggers the system enable
        // prompt (request code 1), and onActivityResult only forwards to super, so nothing follows
        // the user's answer here. An enabled adapter produces a log line through the app's own
        // broadcast.
        CommonDefine.isEmpowerBle = true;
        deviceStatus();
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            CommonDefine.ConnectCode = CommonDefine.ConnectCode_10001;
            initCHSBLEConnnectionState("");
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                System.out.println("BUG 进入找了0000");
                //弹出对话框提示用户是后打开
                Intent enabler = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enabler, 1);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
                intent.putExtra("msg", "BoardCast_FlashUI_Data");
                intent.putExtra("data", getString(R.string.text_init_blue));
                mContext.sendBroadcast(intent);
            }
        }
    }

    /**
     * Reports status "3" to the page through deviceStatus and shows a toast.
     */
    private void getPermissionFail() {
        CommonDefine.isEmpowerBle = false;
        deviceStatus();
        ToastUtil.showToast("您拒绝了权限");
    }

    @JavascriptInterface
    public void sendControlStatusToAlpineMusic(String nameAndStatus) {
    }

    /**
     * 原生连接蓝牙
     */
    @JavascriptInterface
    public void connectCHSBlueTooth(String DeviceUUID) {
        // DeviceUUID is the MAC address from the scan list. selectBle starts out as that address
        // and is replaced by the device name when the address is found in mDeviceList.
        // selectBleMac keeps the address for later disconnect reports.
        String deviceName = "";
        CommonDefine.selectBle = DeviceUUID;
        CommonDefine.selectBleMac = DeviceUUID;
        if (mDeviceList != null && mDeviceList.size() > 0) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                JSDeviceBean.DeviceData deviceData = mDeviceList.get(i);
                if (deviceData.getDeviceUUID().equals(DeviceUUID)) {
                    deviceName = deviceData.getDeviceName();
                    CommonDefine.selectBle = deviceName;
                }
            }
        }
        Intent intent = new Intent();
        // Uses a different action from the one this activity listens on, with message
        // BoardCast_INIT_BLUETOOTH_LE carrying the name and address.
        intent.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
        intent.putExtra("DEVICE_NAME", CommonDefine.selectBle);
        intent.putExtra("DEVICE_ADDRESS", DeviceUUID);
        intent.putExtra("msg", "BoardCast_INIT_BLUETOOTH_LE");
        mContext.sendBroadcast(intent);
    }

    /**
     * 连接蓝牙
     */
    @JavascriptInterface
    public void sendconnect(boolean connnect) {
        // true runs a permission check and then OpenBluetooth, which either asks to enable
        // Bluetooth or opens the device-list screen. false broadcasts a disconnected state to this
        // activity's receiver, which leads to setConnectText(false), and then calls
        // SensesServiceOfCom.disconnectSet.
        System.out.println("BUG 链接状态--->" + connnect);
        if (connnect) {
            PermissionCheck(new AgreePermission() {
                @Override
                public void agreePermissionSuccess() {
                    CommonDefine.isEmpowerBle = true;
                    OpenBluetooth(SensesWebActivity.this);

                }

                @Override
                public void agreePermissionFail() {
                    CommonDefine.isEmpowerBle = false;
                    System.out.println("BUG 进来吧的对对对对----");
                    ToastUtil.showToast("您拒绝了权限");
                }
            });
        } else {
            //取消连接
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
            intent.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE_Senses");
            intent.putExtra("state", false);
            mContext.sendBroadcast(intent);
            SensesServiceOfCom.disconnectSet();
        }
    }

    /**
     * 断开连接蓝牙
     */
    @JavascriptInterface
    public void disConnectCHSBlueTooth(boolean connnect) {
        // The boolean argument is not read; every call disconnects.
        SensesServiceOfCom.disconnectSet();
    }

    /**
     * 透传
     */
    @JavascriptInterface
    public void sendDataToCHSBLE(String senddata) {
        // The page sends a hex string. It is split into two-character pairs separated by spaces,
        // e.g. "A1B2C3" becomes "A1 B2 C3 ", and that text is passed to
        // StringUtil.HexCommandtoByte. With an odd length the last character is dropped by the
        // integer division.
        System.out.println("BUG 发送了咯");
        String s = "";
        for (int i = 0; i < senddata.length() / 2; i++) {
            s += senddata.substring(i * 2, i * 2 + 2) + " ";
        }
        byte[] bytes = s.getBytes();
        bytes = StringUtil.HexCommandtoByte(bytes);
        // The 20-byte limit applies to the converted array: shorter payloads go out in one
        // BLESend, longer ones through BLESendPack.
        if (bytes.length < 20) {
            SensesServiceOfCom.BLESend(bytes);
        } else {
            SensesServiceOfCom.BLESendPack(bytes, bytes.length);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters both receivers registered in onCreate. Pending handler messages are removed
        // so late download callbacks do not update views after destruction.
        super.onDestroy();
        System.out.println("BUG 寄哪里饿了");
        if (CHS_Broad_Receiver != null) {
            unregisterReceiver(CHS_Broad_Receiver);
        }
        if (bleListenerReceiver != null) {
            unregisterReceiver(bleListenerReceiver);
        }
        // Only when the page asked for AutoDisConnectDevice: the shared connection flags are set
        // to disconnected and other components are told through EventBus.
        if (AutoDisConnectDevice) {
            CommonDefine.SensensConnectState = false;
            CommonDefine.isBTConnected = 2;
            EventBus.getDefault().post("AutoDisConnectDevice");
        }
        if (mhandle != null) {
            mhandle.removeCallbacksAndMessages(null);
        }
    }

    @JavascriptInterface
    public boolean checkNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) //skip when no connectivityManager available
            return false;
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                System.out.println(i + "状态" + networkInfo[i].getState());
                System.out.println(i + "类型" + networkInfo[i].getTypeName());
                // 判断当前网络状态是否为连接状态
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callback for API 21 and above. Each named result is offered to the device list first. If its
     * address equals the auto-connect target and FastClickUtils allows it, the connection starts
     * at once and the scan stops, so getBluetoothDevice later sees isAutoConnectSul true and sends
     * no list. Scan failures are only printed; the timeout still runs and reports whatever was
     * collected.
     */
    ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice devices = result.getDevice();
            if (devices != null && devices.getName() != null) {
                addBluetoothDeviceToListView(devices, result.getRssi(), result.getScanRecord().getBytes());
                if (!TextUtils.isEmpty(AutoConnectPeripheralUUID) && devices.getAddress().equals(AutoConnectPeripheralUUID) && (devices != null && devices.getName() != null)) {
                    if (!FastClickUtils.isScanClickTime()) {
                        isAutoConnectSul = true;
                        System.out.println("BUG 蓝牙连接--->" + devices.getAddress());
                        connectCHSBlueTooth(AutoConnectPeripheralUUID);
                        idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + "自动连接指定蓝牙中..." + " ')");
                        stopScan();
                    }
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            System.out.println("onScanFailed==" + errorCode);
        }
    };
    {

        // Instance initializer for the legacy callback. The auto-connect step is posted to the UI
        // thread because it calls loadUrl, and the legacy callback does not have to arrive on that
        // thread.
        getmLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice bluetoothDevice, final int i, byte[] bytes) {
                /**For some bluetooth, getName() may be null*/
                if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                    addBluetoothDeviceToListView(bluetoothDevice, i, bytes);
                    if (!TextUtils.isEmpty(AutoConnectPeripheralUUID) && bluetoothDevice.getAddress().equals(AutoConnectPeripheralUUID)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                                    if (!FastClickUtils.isScanClickTime()) {
                                        isAutoConnectSul = true;
                                        System.out.println("BUG 蓝牙连接--->" + bluetoothDevice.getAddress());
                                        connectCHSBlueTooth(AutoConnectPeripheralUUID);
                                        idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + "自动连接指定蓝牙中..." + " ')");
                                        stopScan();
                                    }
                                }
                            }
                        });
                    }
                }

            }
        };
    }

    /**
     * Web和原生的交互
     */
    public class MyWebChromeClient extends WebChromeClient {

        /**
         * Page console output goes to logcat under tag "test", together with its source line and
         * file; returning true marks the message as handled.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            Log.d("test", cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId());
            System.out.println("BUG 阿萨德八十大寿侃大山d ---=" + cm.message());
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return true;
        }
    }

    /**
     * 用于获取 广播信息，和接收信息区别对待
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the "msg" extra rather than on the intent action. Every message that
            // reaches this receiver is sent with that extra by this activity or by other app
            // components.
            String action = intent.getExtras().get("msg").toString();
            if (action.equals("BoardCast_FlashUI_MUSIC_Play_STATE_Senses")) {
                boolean isConnect = intent.getBooleanExtra("state", false);
                System.out.println("BUG 进来了呀" + isConnect);
                setConnectText(isConnect);
            } else if (action.equals("BoardCast_FlashUI_Data")) {
                String data = intent.getStringExtra("data");
                System.out.println("BUG 这里的值额--" + data);
                // The text is inserted into a JavaScript string between single quotes with a
                // leading space; getCHSBLEConnectLog receives it as plain text.
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + data + " ')");
            } else if (action.equals("BoardCast_Abnormal_disconnection_STATE")) {
                // Acts only while connected, so repeated abnormal-disconnect broadcasts report
                // once. Unlike setConnectText(false), no error code is sent to the page here.
                if (CommonDefine.SensensConnectState == true) {
                    CommonDefine.SensensConnectState = false;
                    EventBus.getDefault().post("RefreshDevice");
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog('" + getString(R.string.text_disconnection) + " ')");
                    CommonDefine.isBTConnected = 2;
                }
            } else if (action.equals("BoardCast_BACK_Data")) {
                // Data received from the device goes to the page twice: formatted into the log,
                // and raw to getCHSBLEUpdateValueForCharacteristic.
                String data = intent.getStringExtra("data");
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + String.format(getString(R.string.text_blue_red), data) + " ')");
                idWebview.loadUrl("javascript: getCHSBLEUpdateValueForCharacteristic(' " + data + " ')");
            } else if (action.equals("BoardCast_DeviceUI_Data")) {
                String data = intent.getStringExtra("data");
                // Records which device type the page belongs to before forwarding the
                // selected-device JSON. A payload that is not valid JSON is rethrown as an
                // unchecked exception from onReceive.
                CommonDefine.SensensMacType = deviceNameJ;
                idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + data + " ')");
                //选择设备之后先开始连接并发送数据给h5.首先判断有没有连接成功
                try {
                    JSONObject object = new JSONObject(data);
                    String name = object.optString("DeviceName");
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog('" + String.format(getString(R.string.title_select), name) + " ')");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else if (action.equals("CANCEL_SELECT_Device")) {
                CHSBLESelectedDeviceBean chsbleSelectedDeviceBean = new CHSBLESelectedDeviceBean();
                // A cancelled selection is reported as code "0", and an empty list as code "2", in
                // the same selected-device shape with an empty name and UUID.
                chsbleSelectedDeviceBean.setCode("0");
                chsbleSelectedDeviceBean.setMsg("Deselect device");
                chsbleSelectedDeviceBean.setDeviceName("");
                chsbleSelectedDeviceBean.setPeripheralUUID("");
                idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + new Gson().toJson(chsbleSelectedDeviceBean) + " ')");
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_deselect_device) + " ')");
            } else if (action.equals("NO_FOUND_Device")) {
                CHSBLESelectedDeviceBean chsbleSelectedDeviceBean = new CHSBLESelectedDeviceBean();
                chsbleSelectedDeviceBean.setCode("2");
                chsbleSelectedDeviceBean.setMsg("No device found");
                chsbleSelectedDeviceBean.setDeviceName("");
                chsbleSelectedDeviceBean.setPeripheralUUID("");
                idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + new Gson().toJson(chsbleSelectedDeviceBean) + " ')");
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_no_device_found) + " ')");
                // With GPS on, an empty result is also reported as connection code 10002. With GPS
                // off, startScanCHSBlueTooth has already reported 10014.
                if (openGPS()) {
                    CommonDefine.ConnectCode = CommonDefine.ConnectCode_10002;
                    initCHSBLEConnnectionState("");
                }
            } else if (action.equals("NO_CONNECT_FAIL")) {
                String stringCode = intent.getStringExtra("Code");
                // The description comes from the current static ConnectCode while the code comes
                // from the extra. They agree because initCHSBLEConnnectionState writes the extra
                // from that same static just before sending.
                String codeInfo = getCodeInfo(CommonDefine.ConnectCode);
                String DeviceUUID = intent.getStringExtra("DeviceUUID");
                JSONObject object = new JSONObject();
                try {
                    object.put("Code", stringCode);
                    object.put("CodeInfo", codeInfo);
                    object.put("PeripheralUUID", DeviceUUID);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                idWebview.loadUrl("javascript: getCHSBLEConnnectionState('" + object.toString() + " ')");
            }
        }
    }

    /**
     * Goes through a broadcast instead of calling the page directly, so onReceive delivers it on
     * the main thread whatever thread called this. Callers must set CommonDefine.ConnectCode
     * first; for example, after setting ConnectCode_10014 the extra "Code" is that number as a
     * string.
     */
    public void initCHSBLEConnnectionState(String DeviceUUID) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        intent.putExtra("msg", "NO_CONNECT_FAIL");
        intent.putExtra("Code", CommonDefine.ConnectCode + "");
        intent.putExtra("DeviceUUID", DeviceUUID);
        sendBroadcast(intent);
    }

    /**
     * Maps a connection code to its localized text; any code not listed here falls back to
     * ble_status_10008.
     */
    public String getCodeInfo(int ConnectCode) {
        if (ConnectCode == CommonDefine.ConnectCode_10000) {
            return getString(R.string.ble_status_10000);
        } else if (ConnectCode == CommonDefine.ConnectCode_10001) {
            return getString(R.string.ble_status_10001);
        } else if (ConnectCode == CommonDefine.ConnectCode_10002) {
            return getString(R.string.ble_status_10002);
        } else if (ConnectCode == CommonDefine.ConnectCode_10013) {
            return getString(R.string.ble_status_10013);
        } else if (ConnectCode == CommonDefine.ConnectCode_10012) {
            return getString(R.string.ble_status_10012);
        } else if (ConnectCode == CommonDefine.ConnectCode_10004) {
            return getString(R.string.ble_status_10004);
        } else if (ConnectCode == CommonDefine.ConnectCode_10005) {
            return getString(R.string.ble_status_10005);
        } else if (ConnectCode == CommonDefine.ConnectCode_10011) {
            return getString(R.string.ble_status_10011);
        } else if (ConnectCode == CommonDefine.ConnectCode_10010) {
            return getString(R.string.ble_status_10010);
        } else if (ConnectCode == CommonDefine.ConnectCode_10006) {
            return getString(R.string.ble_status_10006);
        } else if (ConnectCode == CommonDefine.ConnectCode_10007) {
            return getString(R.string.ble_status_10007);
        } else if (ConnectCode == CommonDefine.ConnectCode_10014) {
            return getString(R.string.ble_status_10014);
        }
        return getString(R.string.ble_status_10008);
    }

    @JavascriptInterface
    public void finishPage() {
        finish();
    }

    @JavascriptInterface
    public void getCHSBLECurrentStatus() {
        // Answers the page with "YES" or "NO" from the shared connection flag; posted to the UI
        // thread because bridge calls arrive on a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String status = "YES";
                if (CommonDefine.SensensConnectState == false) {
                    status = "NO";
                }
                idWebview.loadUrl("javascript: getCHSBLECurrentStatus('" + status + "')");
            }
        });

    }

    //蓝牙打开状态监听
    private void registerBlue() {
        // Listens for system Bluetooth broadcasts, so no export flag is passed. Four actions are
        // subscribed, but only ACTION_STATE_CHANGED is handled.
        bleListenerReceiver = new BluetoothMonitorReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(bleListenerReceiver, intentFilter);
    }
    String tip = "";
    String Status = "";
    /**
     * Reports adapter state to the page: "2" with no adapter, "3" when permission was refused, "5"
     * when Bluetooth is on and "4" when it is off. It reads its own default adapter instead of the
     * bluetoothAdapter field, so it works before permission has been checked.
     */
    private void deviceStatus() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean enable = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        if (bluetoothAdapter == null) {
            Status = "2";
        } else {
            if (!CommonDefine.isEmpowerBle) {
                Status = "3";
            } else {
                if (enable == true) {
                    Status = "5";
                } else if (!enable) {
                    Status = "4";
                } else {
                    Status = "0";
                }
            }
        }
        idWebview.loadUrl("javascript: getCentralManagerDidUpdateState('" + Status + "')");
    }

    private BluetoothMonitorReceiver bleListenerReceiver;

    //广播接收
    public class BluetoothMonitorReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the final STATE_OFF and STATE_ON states refresh the page. Transitional
            // turning-on and turning-off states, and a missing extra (default 0), match neither
            // case.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int BLEState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (BLEState) {
                        case BluetoothAdapter.STATE_OFF:
                            deviceStatus();
                            break;
                        case BluetoothAdapter.STATE_ON:
                            deviceStatus();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Created at field initialisation on the UI thread, so messages posted from download callbacks
     * are handled on the main thread. The codes are 1 for progress, 2 for success and 3 for
     * failure.
     */
    Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    rl_loading.setVisibility(View.VISIBLE);
                    // msg.obj holds the progress percentage as an Integer; 42 shows the loading
                    // text followed by "42%" and moves the bar to 42.
                    txt_loading.setText(getString(R.string.text_loading) + msg.obj + "%");
                    mhs_music_seekBar.setProgress((Integer) msg.obj, false);
                    break;
                case 2:
                    rl_loading.setVisibility(View.GONE);
                    // After a successful download, the new app_id is saved under this page's uuid
                    // and persisted, so the next UpdatePop sees no difference and offers no
                    // update.
                    AddCommon.hashMap.put(uuidJ, app_id);
                    UserHelper.setOldVersion(AddCommon.hashMap);
                    // Reloads from the folder named after mac_name, where the download was
                    // unpacked. This path can differ from the deviceName-based path onCreate used.
                    // The cache is cleared first so the old page is not served.
                    String path1 = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(mac_name) + "/index.html";
                    System.out.println("BUG 加载本地的地址傻叼---" + path1);
                    idWebview.clearCache(true);
                    idWebview.loadUrl("file://" + path1);
                    isFirstSuccess = false;
                    break;
                case 3:
                    rl_loading.setVisibility(View.GONE);
                    ToastUtil.showToast("下载失败");
                    break;

            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is passed to the page's KeyDownPage function and consumed, so the activity
        // does not close by itself; the page leaves by calling finishPage.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            idWebview.loadUrl("javascript: KeyDownPage()");
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 更新
     */
    private boolean UpdatePop(String uuid) {
        // Asks the server for the latest package record of this uuid on an IO thread and handles
        // the result on the main thread. An update is offered only when the saved version map
        // already has an entry for this uuid and its app_id differs from the first record's. A
        // stored "7" against server "8" opens the popup, a stored "8" does not, and an empty
        // response or network error changes nothing.
        isflag = false;
        RetrofitUtil.obtainApi(ServiceApi.class)
                .GET_INFO(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseResponse<List<TopadBean>>>() {
                    @Override
                    public void onNext(BaseResponse<List<TopadBean>> listBaseResponse) {
                        if (null != UserHelper.getOldVersion()) {
                            // The persisted map replaces the in-memory one when there is one, so
                            // versions saved in earlier sessions are compared.
                            AddCommon.hashMap = UserHelper.getOldVersion();
                        }
                        Iterator<String> iter = AddCommon.hashMap.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            if (listBaseResponse.data.size() > 0) {
                                System.out.println("BUG 这个的值为-->" + uuid + "--" + key + "<--key=-->" + AddCommon.hashMap.get(key) + "==app_id==" + listBaseResponse.data.get(0).app_id);
                                if (key.equals(uuid) && !AddCommon.hashMap.get(key).equals(listBaseResponse.data.get(0).app_id)) {
                                    isflag = true;
                                    down_url = listBaseResponse.data.get(0).app_url;
                                    mac_name = listBaseResponse.data.get(0).mac_name;
                                    app_id = listBaseResponse.data.get(0).app_id;
                                    break;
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

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
        return isflag;
    }

    private PopupWindow popupWindow;
    private View popupView;

    /**
     * The popup is built once and reused on later calls. Opening it dims the window to 0.8 alpha
     * and dismissing it restores full brightness, and it slides up from the bottom in 200 ms.
     * Pressing update starts the download and closes the popup at once; progress is then shown by
     * the loading overlay through mhandle.
     */
    private void updateDevice() {
        if (isFinishing()) {
            return;
        }
        if (popupWindow == null) {

            popupView = View.inflate(this, R.layout.chs_item_update, null);
            TextView tv_device = popupView.findViewById(R.id.tv_device);
            tv_device.setText(String.format(getString(R.string.text_update_version), deviceNameJ));
            popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    lighton();
                }
            });
            // 设置背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0.0f);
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

                    String savePathFile = Tool.getSavePath(mContext) + "/zip";
                    // The package is downloaded into <save path>/zip under mac_name. Each callback
                    // becomes a handler message instead of touching views, since the callbacks do
                    // not have to run on the main thread.
                    DownloadUtil.downloadFile3(down_url, savePathFile, mac_name, mac_name, true, new DownloadUtil.OnDownloadListener() {
                        @Override
                        public void onDownloadSuccess() {
                            Message message = new Message();
                            message.what = 2;
                            mhandle.sendMessage(message);
                        }

                        @Override
                        public void onDownloading(int progress) {
                            Message message = new Message();
                            message.what = 1;
                            message.obj = progress;
                            mhandle.sendMessage(message);
                        }

                        @Override
                        public void onDownloadFailed() {
                            Message message = new Message();
                            message.what = 3;
                            mhandle.sendMessage(message);
                        }
                    });
                    System.out.println("BUG 进来住了IE大大说的");
                    popupWindow.dismiss();
                }
            });
        }
        lightoff();
        popupWindow.showAtLocation(
                findViewById(R.id.id_webview),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }

    private void lightoff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();//创建界面属性对象,获得界面参数设置见
        // Window alpha 0.8 dims the activity behind the popup; lighton sets it back to 1.0 when
        // the popup is dismissed.
        lp.alpha = 0.8f; //0.0-1.0
        getWindow().setAttributes(lp);//在Activity中设置属性
    }

    private void lighton() {
        //屏幕变亮
        WindowManager.LayoutParams lp = getWindow().getAttributes();//创建界面属性对象,获得界面参数设置见
        lp.alpha = 1.0f; //0.0-1.0
        getWindow().setAttributes(lp);//在Activity中设置属性
    }

    /**
     * Result of PermissionCheck: normally one method is called per check, success when every
     * requested permission is granted and failure otherwise. Neither is called if the activity is
     * finishing.
     */
    public interface AgreePermission {
        void agreePermissionSuccess();

        void agreePermissionFail();
    }

    /**
     * 连接日志上传
     */
    private void saveConnectLog(String uuid) {
        // Sends the page's uuid to the server each time a connection is first reported by
        // setConnectText. The response and any error are ignored.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uuid", uuid);
        RetrofitUtil.obtainApi(ServiceApi.class)
                .saveConnectLog(hashMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<BaseResponse<Object>>() {
                    @Override
                    public void onNext(BaseResponse<Object> homeBanner) {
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
     * 打开蓝牙
     */

    public void OpenBluetooth(Activity activity) {
        // Bluetooth disabled: the system enable prompt is shown with request code 1. Bluetooth
        // enabled: the native device-list screen opens. A SecurityException from missing Bluetooth
        // runtime permission is only printed.
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                //打开对话框
                activity.startActivityForResult(enableBtIntent, 1);
            } else {
                Intent intent = new Intent(activity, SensesDeviceListActivity.class);
                activity.startActivity(intent);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }
}
