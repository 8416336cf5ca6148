/*
 * Hosts a WebView page that discovers and connects Bluetooth LE devices through a JavaScript
 * bridge exposed as "android", and answers the page by loading javascript: URLs that call the
 * page's callback functions. The page first passes a JSON config to initCHSBlueTooth, which fills
 * static fields in Define and, after runtime permissions, checks the adapter.
 * startScanCHSBlueTooth then runs a timed scan: the scan callbacks filter devices into mDeviceList
 * and may auto-connect to a configured address, and getBluetoothDevice reports the list when the
 * timer fires. Connect requests leave as broadcasts on one action, while
 * CHS_Broad_FLASHUI_BroadcastReceiver listens on another action and turns state changes, received
 * values and failure codes into page callbacks. When the page comes from a local zip package,
 * UpdatePop asks the server for the device's newest package and may offer a popup that downloads
 * it and reloads the page through mhandle.
 */
package com.vellavio.music.senses;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.vellavio.medialibrary.constants.PreferencesConstants;
import com.vellavio.music.R;
import com.vellavio.music.chs.common.AddCommon;
import com.vellavio.music.chs.common.CommonDefine;
import com.vellavio.music.utils.DownloadUtil;
import com.vellavio.music.chs.bean.TopadBean;
import com.vellavio.music.utils.Tool;
import com.vellavio.music.view.MHS_Music_SeekBar;
import com.vellavio.music.home.MyShoppMallActivity;
import com.vellavio.music.home.ui.ShoppMallFragment;
import com.vellavio.music.net.BaseResponse;
import com.vellavio.music.net.service.ServiceApi;
import com.vellavio.music.net.util.RetrofitUtil;
import com.vellavio.music.user.UserHelper;
import com.vellavio.music.utils.FastClickUtils;
import com.vellavio.music.utils.MultiLanguageUtil;
import com.vellavio.music.utils.VoiceWakeuperUtils;
import com.cyvotra.bluetooth.BtParseInfo;
import com.cyvotra.bluetooth.Define;
import com.cyvotra.bluetooth.SensesServiceOfCom;
import com.cyvotra.bluetooth.bean.CHSBLESelectedDeviceBean;
import com.cyvotra.bluetooth.bluetooth;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensesWebActivity extends AppCompatActivity {
    private Context mContext;
    private String app_id;
    private WebView idWebview;
    private boolean isFirstSuccess = false;
    private MHS_Music_SeekBar mhs_music_seekBar;
    private RelativeLayout rl_loading;
    private TextView txt_loading;
    private BluetoothAdapter bluetoothAdapter;
    private CHS_Broad_FLASHUI_BroadcastReceiver CHS_Broad_Receiver;
    /**
     * Set inside UpdatePop's server callback when the package id stored for this device differs
     * from the server's id; when set, the callback shows the update popup.
     */
    boolean isflag = false;
    /**
     * Devices found by the current scan, filtered by isCHSBluetooth and kept unique by address.
     * getBlueList clears it, getBluetoothDevice sends it to the page, and connectCHSBlueTooth
     * looks up device names in it.
     */
    private List<JSDeviceBean.DeviceData> mDeviceList = new ArrayList<JSDeviceBean.DeviceData>();
    /**
     * Taken from the config's ShowAlert flag (false when missing). When true and no auto-connect
     * address is set, startScanCHSBlueTooth hands off to sendconnect(true) and scans nothing here;
     * it also picks the fallback path in getBluetoothDevice.
     */
    private Boolean showDialog = true;
    /**
     * Taken from the config; when true, onDestroy marks the device disconnected in Define and
     * posts an "AutoDisConnectDevice" event.
     */
    private Boolean AutoDisConnectDevice = false;
    /**
     * Device address from the config, compared against BluetoothDevice.getAddress() in both scan
     * callbacks. An empty string means no auto-connect, and initCHSBlueTooth sets it to empty when
     * the key is missing.
     */
    String AutoConnectPeripheralUUID = "";
    /**
     * Fetched lazily in startScan on API 21 and later, then reused by stopScan so that stopping
     * targets the same scanner and callback.
     */
    BluetoothLeScanner mBLEScanner;
    /**
     * Becomes true once the page has called initCHSBlueTooth; until then, startScanCHSBlueTooth
     * only reports ConnectCode_10000 and returns.
     */
    private Boolean isInitCHSBlueTooth = false;
    /**
     * From the launching intent. It names the local package folder opened in onCreate, fills the
     * update popup text, and is copied to Define.MacType when a device is selected.
     */
    private String deviceNameJ = "";
    /**
     * From the launching intent. It is the key for the stored package id in AddCommon.hashMap, is
     * sent in UpdatePop's request, and is uploaded by saveConnectLog on connect.
     */
    private String uuidJ;
    private boolean isScan;//自定义标志位是否在搜索扫描
    /**
     * Filled from the server response in UpdatePop. It is the file name and folder for the
     * downloaded package and the folder loaded after a successful download.
     */
    private String mac_name;
    private String down_url;
    private BluetoothMonitorReceiver bleListenerReceiver;
    String tip = "";
    /**
     * The last adapter state code that deviceStatus sent to the page.
     */
    String Status = "";
    /**
     * 是否自动是否成功
     * true 表示自动连接成功了
     * false则表示未连接自动连接成功
     */
    private boolean isAutoConnectSul = false;
    /**
     * Scan callback used on API 21 and later. Each result with a name goes through
     * addBluetoothDeviceToListView. When the result's address equals AutoConnectPeripheralUUID and
     * FastClickUtils.isScanClickTime() returns false, it connects and stops the scan.
     */
    ScanCallback mScanCallback = new ScanCallback() {
        @SuppressLint("LongLogTag")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice d = result.getDevice();
            if (d != null && d.getName() != null) {
                // The raw advertisement bytes are passed on so that BtParseInfo can parse them for
                // the device entry.
                addBluetoothDeviceToListView(d, result.getRssi(), result.getScanRecord().getBytes());
                if (!TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
                    if (d.getAddress().equals(AutoConnectPeripheralUUID)) {
                        if (d != null && d.getName() != null && !FastClickUtils.isScanClickTime()) {
                            // Marking success before connecting stops getBluetoothDevice, when the
                            // scan timer fires, from reporting an auto-connect failure or sending
                            // the device list.
                            isAutoConnectSul = true;
                            System.out.println("BUG 蓝牙连接--->" + d.getAddress());
                            connectCHSBlueTooth(AutoConnectPeripheralUUID);
                            idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + "自动连接指定蓝牙中..." + " ')");
                            // Stops scanning once the target is found, so the same address does
                            // not start a second connection; stopScan itself is debounced and can
                            // return without stopping.
                            stopScan();
                        }
                    }
                }
            }
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are not processed; only onScanResult feeds the device list.
            super.onBatchScanResults(results);
        }

        @SuppressLint("LongLogTag")
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // The failure is only printed. isScan stays true until the timer scheduled by
            // getBlueList calls stopScan.
            System.out.println("onScanFailed==" + errorCode);
        }
    };

    /**
     * 蓝牙扫描回调函数代理
     */
    BluetoothAdapter.LeScanCallback getmLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Scan callback used below API 21. Its second parameter is the RSSI. Filtering matches
        // mScanCallback, but the connect step is posted with runOnUiThread so that the WebView is
        // called on the UI thread.
        @SuppressLint("LongLogTag")
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int i, final byte[] bytes) {
            if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                addBluetoothDeviceToListView(bluetoothDevice, i, bytes);
                if (!TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
                    if (bluetoothDevice.getAddress().equals(AutoConnectPeripheralUUID)) {
                        SensesWebActivity.this.runOnUiThread(new Runnable() {
                            @SuppressLint("LongLogTag")
                            @Override
                            public void run() {
                                if (bluetoothDevice != null && bluetoothDevice.getName() != null && !FastClickUtils.isScanClickTime()) {
                                    isAutoConnectSul = true;
                                    System.out.println("BUG 蓝牙连接--->" + bluetoothDevice.getAddress());
                                    connectCHSBlueTooth(AutoConnectPeripheralUUID);
                                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + "自动连接指定蓝牙中..." + " ')");
                                    stopScan();
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Sets up the bridge and the WebView, then picks the page source. If CommonDefine.current is
     * 1, it loads the URL from the demo.senses.url system property or its built-in default.
     * Otherwise it loads app_url when isZip is false, or the unzipped local index.html, which also
     * starts the update check.
     */
    @SuppressLint({"SetJavaScriptEnabled", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_web_senses);
        initBar();
        idWebview = findViewById(R.id.id_webview);
        rl_loading = findViewById(R.id.rl_loading);
        mhs_music_seekBar = findViewById(R.id.mhs_music_seekBar);
        txt_loading = findViewById(R.id.txt_loading);
        String url_1 = getIntent().getStringExtra("url_1");
        // Both receivers are registered before any page loads, so broadcasts sent in response to
        // early page calls are not missed.
        setBroadcat();
        registerBlue();
        // The language tag appended to the user agent lets the page choose zh-cn or en without a
        // bridge call.
        boolean isZh = MultiLanguageUtil.getInstance().isZh();
        String webUserAgent = idWebview.getSettings().getUserAgentString();
        if (isZh) {
            idWebview.getSettings().setUserAgentString(webUserAgent + " CurLanguage:zh-cn");
        } else {
            idWebview.getSettings().setUserAgentString(webUserAgent + " CurLanguage:en");
        }
        idWebview.getSettings().setAllowFileAccess(true);
        // Exposes every @JavascriptInterface method of this activity to page scripts as the global
        // object android.
        idWebview.addJavascriptInterface(this, "android");
        // MyWebChromeClient confirms alerts without showing them and copies console messages to
        // the log.
        idWebview.setWebChromeClient(new MyWebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        idWebview.setWebViewClient(new WebViewClient());
        idWebview.getSettings().setJavaScriptEnabled(true);
        idWebview.getSettings().setDomStorageEnabled(true);
        idWebview.getSettings().setDatabaseEnabled(true);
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
        // Defaults to true, so callers that do not pass isZip get the local package path.
        boolean isZip = intent.getBooleanExtra("isZip", true);
        System.out.println("BUG 这个德惠则----" + url_1);
        if (CommonDefine.current == 1) {
            idWebview.loadUrl(System.getProperty("demo.senses.url", "http://192.168.188.228:8084"));
            System.out.println("BUG 加载在线的地址");
        } else {
            if (!isZip) {
                String app_url = intent.getStringExtra("app_url");
                idWebview.loadUrl(app_url);
            } else {
                // For example, a deviceName of X gives the save path, then /zip/, then
                // getNameFromUrl(X), then /index.html; this must match the folder that the package
                // was unzipped into.
                String path = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(deviceNameJ) + "/index.html";
                System.out.println("BUG 加载本地的地址" + path);
                System.out.println("BUG 这个的只为---" + CommonDefine.MacType);
                idWebview.loadUrl("file://" + path);
                // The update check runs only for local packages and is keyed by the uuid extra.
                UpdatePop(uuidJ);
            }
        }
        // Uses reflection to switch off universal access from file URLs on API 16 and later.
        // getMethod throws NoSuchMethodException when the method is absent, and each failure is
        // printed while the page keeps loading.
        try {
            if (Build.VERSION.SDK_INT >= 16) {
                Class<?> clazz = idWebview.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);//利用反射机制去修改设置对象
                if (method != null) {
                    method.invoke(idWebview.getSettings(), false);//修改设置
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
     * 设置状态栏透明
     */
    private void initBar() {
        // On API 21 and later, content is laid out behind a transparent status bar with light-bar
        // icon styling. On API 19 and 20 only the translucent status flag is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //支持同时设置statusBarColor和navigationBarColor
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 初始化蓝牙
     */
    private void initBlue(final int i) {
        System.out.println("BUG 近来在合理当老师的---" + bluetoothAdapter);
        getBlueList(i);
    }

    /**
     * Listens only for the activity's own FLASHUI action. On API 33 and later it is registered as
     * not exported, so only broadcasts from this app reach it.
     */
    private void setBroadcat() {
        CHS_Broad_Receiver = new CHS_Broad_FLASHUI_BroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(CHS_Broad_Receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(CHS_Broad_Receiver, filter);
        }
    }

    /**
     * 清空列表后扫描一次蓝牙，等待指定秒数后上报蓝牙列表。
     */
    private void getBlueList(int watitime) {
        isAutoConnectSul = false;
        mDeviceList.clear();
        runOnUiThread(new Runnable() {
            public void run() {
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_start_scan2) + " ')");
            }
        });
        //标志位的好处是 如果是扫描在运行的话 再次扫描请求是不能发送扫描指令的
        if (openGPS() == true && isScan == false) {
            //防快速点击
            if (FastClickUtils.isFastStartClick()) return;
            FastClickUtils.setLastStartClickTime();
            isScan = true;
            startScan();
        }
        // isScan can be false here if startScan found no LE scanner, and then nothing is reported.
        if (isScan) {
            //每一次扫描都要经过这个
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getBluetoothDevice();
                }
            }, watitime * 1000);
        }
    }

    /**
     * Runs when the scan timer ends. If an auto-connect address was set but not matched, it logs
     * the failure and, when ShowAlert is on, falls back to sendconnect(true). When ShowAlert is
     * off, or no address was set, it sends the list to getCHSBLEDevices and a code 2 "No device
     * found" selection if the list is empty. After a successful auto-connect it reports nothing,
     * and it stops the scan in every case.
     */
    public void getBluetoothDevice() {
        runOnUiThread(new Runnable() {
            public void run() {
                boolean isShowFail = false;
                if (isAutoConnectSul == false && !TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + "自动连接失败或当前蓝牙正在连接，正在为你寻找新设备" + " ')");
                    isShowFail = true;
                }
                if (isShowFail && showDialog == true) {
                    //自动连接失败且需要弹窗时重新发起连接
                    sendconnect(true);
                } else if (isShowFail || TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
                    JSDeviceBean mJSDeviceBean = new JSDeviceBean();
                    mJSDeviceBean.setData(mDeviceList);
                    Gson gson = new Gson();
                    // The JSON is placed inside single quotes in the script, so the page receives
                    // it as a string to parse.
                    String jsondata = gson.toJson(mJSDeviceBean);
                    idWebview.loadUrl("javascript: getCHSBLEDevices" +
                            "('" + jsondata + "')");
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_stop_scan) + " ')");
                    if (mDeviceList == null || mDeviceList.size() == 0) {
                        CHSBLESelectedDeviceBean mCHSBLESelectedDeviceBean = new CHSBLESelectedDeviceBean();
                        mCHSBLESelectedDeviceBean.setCode("2");
                        mCHSBLESelectedDeviceBean.setMsg("No device found");
                        mCHSBLESelectedDeviceBean.setDeviceName("");
                        mCHSBLESelectedDeviceBean.setPeripheralUUID("");
                        // Code "2" matches the selection payload that the NO_FOUND_Device
                        // broadcast sends, so the page handles both the same way.
                        idWebview.loadUrl("javascript: getCHSBLESelectedDevices" + "(' " + new Gson().toJson(mCHSBLESelectedDeviceBean) + " ')");
                        idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_no_device_found) + " ')");
                    }
                }
                // Goes through the stopScan debounce, so a stop requested too soon after the
                // previous one leaves the scan running.
                stopScan();
            }
        });
    }

    /**
     * Requires bluetoothAdapter to be set, which getPermissionSuccess does. If the adapter gives
     * no LE scanner, for example while Bluetooth is off, isScan is reset and getBlueList schedules
     * no report.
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
            // Low latency scans most often; callback type and match mode exist only from API 23,
            // hence the nested check.
            ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY); //这是扫描精度
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scanSettingsBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);//这是扫描策略
                scanSettingsBuilder.setMatchMode(ScanSettings.MATCH_MODE_STICKY);
            }
            if (bluetoothAdapter.isOffloadedScanBatchingSupported()) {
                scanSettingsBuilder.setReportDelay(0L);//扫描结果不延迟上报
            }
            // A null filter list reports every advertiser; the name filtering is done in
            // addBluetoothDeviceToListView.
            mBLEScanner.startScan(null, scanSettingsBuilder.build(), mScanCallback);
        } else {
            bluetoothAdapter.startLeScan(getmLeScanCallback);
        }
    }

    /**
     * Acts only while isScan is true. On API 21 and later it relies on mBLEScanner having been set
     * by startScan.
     */
    private void stopScan() {
        //防快速点击
        if (FastClickUtils.isFastStopClick()) return;
        if (isScan) {
            FastClickUtils.setLastStopClickTime();
            isScan = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBLEScanner.stopScan(mScanCallback);
            } else {
                bluetoothAdapter.stopLeScan(getmLeScanCallback);
            }
        }
    }

    /**
     * Accepts only named devices that pass isCHSBluetooth. The first sighting of an address is
     * kept: if an address is seen at RSSI -60 and then -50, the list keeps -60.
     */
    private void addBluetoothDeviceToListView(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if ((device != null && device.getName()
                != null) && isCHSBluetooth(device.getName())) {//通过这个配置筛选过后的蓝牙设备
            if (mDeviceList.size() > 0) {
                for (int j = 0; j < mDeviceList.size(); j++) {
                    if (mDeviceList.get(j).getDeviceUUID().equals(
                            device.getAddress()))
                        return;
                }
            }
            // Each entry holds its parsed advertisement, so the page gets the parsed fields along
            // with name, address and RSSI.
            BtParseInfo mBtParseInfo = new BtParseInfo(scanRecord);
            mDeviceList.add(new JSDeviceBean.DeviceData(String.valueOf(rssi), device.getName(), device.getAddress(), mBtParseInfo));
        }
    }

    /**
     * Substring match against the page-supplied keys, and an empty key list rejects every name.
     * With the key "DSP", "DSP-8" passes, but "DSP Play ble 01" is rejected because it also
     * contains the excluded text.
     */
    private boolean isCHSBluetooth(String s) {
        //这里是过滤的操作（这里是根据配置的BT_Paired_Name集合来配对判断）
        //如果bt的name存在在BT_Paired_Name列表中，则判断为设备需要添加；反之则跳过
        for (int i = 0; i < Define.BT_Paired_Name.size(); i++)
            if (s.contains(Define.BT_Paired_Name.get(i))) {
                if (s.contains("DSP Play ble"))
                    return false;
                return true;
            }
        return false;
    }

    /**
     * The page's setup entry point, which must come before startScanCHSBlueTooth. It replaces the
     * match keys and reads the flags with opt getters, so missing flags become false and missing
     * UUIDs become empty. On a JSONException the key list stays cleared and the fields set before
     * the error keep their new values.
     */
    @JavascriptInterface
    public void initCHSBlueTooth(String data) {
        isInitCHSBlueTooth = true;
        System.out.println("BUG 坚牢地神都被--" + data.toString());
        String s = data.toString();
        Define.BT_Paired_Name.clear();
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.optJSONArray("MatchKey");
            showDialog = jsonObject.optBoolean("ShowAlert");
            AutoDisConnectDevice = jsonObject.optBoolean("AutoDisConnectDevice");
            AutoConnectPeripheralUUID = jsonObject.optString("AutoConnectPeripheralUUID");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each MatchKey entry must be a JSON string, because the cast rejects numbers or
                // objects.
                String name = (String) jsonArray.get(i);
                Define.BT_Paired_Name.add(name);
            }
            //只扫描特征值做匹配的逻辑
            Define.onlyCharacteristic = jsonObject.optBoolean("onlyCharacteristic", false);
            Define.WriteCharacteristicUUID = jsonObject.optString("WriteCharacteristicUUID");
            Define.ReadCharacteristicUUID = jsonObject.optString("ReadCharacteristicUUID");
            System.out.println("==BUG  onlyCharacteristic：" + Define.onlyCharacteristic);
            System.out.println("==BUG  WriteCharacteristicUUID：" + Define.WriteCharacteristicUUID);
            System.out.println("==BUG  ReadCharacteristicUUID：" + Define.ReadCharacteristicUUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < Define.BT_Paired_Name.size(); i++) {
            System.out.println("BUG 这个打算大萨达asdasdsfd所的---" + Define.BT_Paired_Name.get(i));
        }
        System.out.println("BUG 这个的职位---" + showDialog);

        // 先申请位置权限
        PermissionCheck(new AgreePermission() {
            @Override
            public void agreePermissionSuccess() {
                // 权限申请成功的时候
                getPermissionSuccess();
            }

            @Override
            public void agreePermissionFail() {
                getPermissionFail();
            }
        });
    }

    /**
     * Reacts only to changes. Going from disconnected to connected logs the event, sets
     * isBTConnected to 1, uploads the connect log and posts RefreshDevice. Going from connected to
     * disconnected reports ConnectCode_10006 for Define.selectBleMac, logs, sets isBTConnected to
     * 2 and posts RefreshDevice. A repeated state only reassigns the flag.
     */
    public void setConnectText(boolean tag) {
        if (tag) {
            if (!Define.ConnectState) {
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(" + "'" + getString(R.string.text_connection) + " ')");
                Define.isBTConnected = 1;
                // 上报连接日志
                saveConnectLog(uuidJ);
                // 通知刷新设备状态
                EventBus.getDefault().post("RefreshDevice");
            }
        } else {
            if (Define.ConnectState) {
                Define.ConnectCode = Define.ConnectCode_10006;
                initCHSBLEConnnectionState(Define.selectBleMac);
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(" + "'" + getString(R.string.text_disconnection) + " ')");
                Define.isBTConnected = 2;
                EventBus.getDefault().post("RefreshDevice");
            }
        }
        // Assigned last, so the checks above compare the new state with the previous one.
        Define.ConnectState = tag;
    }

    //主动去扫描蓝牙
    @JavascriptInterface
    public void startScanCHSBlueTooth(int time) {
        if (!isInitCHSBlueTooth) {
            Define.ConnectCode = Define.ConnectCode_10000;
            initCHSBLEConnnectionState("");
            return;
        }

        // Does not return, so the flow continues; with GPS off, getBlueList will not start a new
        // scan.
        if (openGPS() == false) {
            Define.ConnectCode = Define.ConnectCode_10014;
            initCHSBLEConnnectionState("");
            mDeviceList.clear();
        }
        if (showDialog == true &&
                TextUtils.isEmpty(AutoConnectPeripheralUUID)) {
            sendconnect(true);
            return;
        }
        // 再判断是否有根据权限
        PermissionCheck(new AgreePermission() {
            @Override
            public void agreePermissionSuccess() {
                //有权限则查询设备列表
                initBlue(time);
            }

            @Override
            public void agreePermissionFail() {}
        });
    }

    /**
     * Checks only whether the GPS location provider is enabled, not any permission; every scan
     * decision here treats this as the location-services gate.
     */
    public boolean openGPS() {
        LocationManager locationManager = (LocationManager) SensesWebActivity.this.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gps;
    }

    /**
     * 判断权限
     */
    private void PermissionCheck(AgreePermission agreePermission) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                if (Build.VERSION.SDK_INT >= 23) {
                    VoiceWakeuperUtils.Companion.getInstance().showAuthorityToast(SensesWebActivity.this, PreferencesConstants.ath_location);
                    if (Build.VERSION.SDK_INT >= 31) {
                        new RxPermissions(SensesWebActivity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH, //请求sdk31权限
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_ADVERTISE,
                                Manifest.permission.BLUETOOTH_CONNECT).subscribe(aBoolean -> {
                            VoiceWakeuperUtils.Companion.getInstance().dimissAuthority();
                            if (aBoolean) {
                                agreePermission.agreePermissionSuccess();
                            } else {
                                agreePermission.agreePermissionFail();
                            }
                        });
                    } else {
                        new RxPermissions(SensesWebActivity.this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH).subscribe(aBoolean -> {
                            VoiceWakeuperUtils.Companion.getInstance().dimissAuthority();
                            if (aBoolean) {
                                agreePermission.agreePermissionSuccess();
                            } else {
                                agreePermission.agreePermissionFail();
                            }
                        });
                    }
                } else {
                    agreePermission.agreePermissionSuccess();
                }
            }
        });
    }

    /**
     * 同意权限之后返回的结果
     */
    private void getPermissionSuccess() {
        Define.isEmpowerBle = true;
        deviceStatus();
        if (null == bluetoothAdapter) {
            // 得到蓝牙适配器.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            Define.ConnectCode = Define.ConnectCode_10001;
            initCHSBLEConnnectionState("");
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            System.out.println("BUG 进入找了0000");
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result arrives in onActivityResult, which only calls super; the page learns of
            // the new state when BluetoothMonitorReceiver sees STATE_ON and calls deviceStatus.
            startActivityForResult(enableBtIntent, 1);
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
            intent.putExtra("msg", "BoardCast_FlashUI_Data");
            intent.putExtra("data", getString(R.string.text_init_blue));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * 申请权限失败
     */
    private void getPermissionFail() {
        Define.isEmpowerBle = false;
        deviceStatus();
        Toast.makeText(mContext, "您拒绝了权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * selectBleMac always keeps the address, and selectBle becomes the device name when the
     * address is in the scanned list; otherwise selectBle is the address too. The request goes out
     * as a broadcast on a different action from the one this activity's receiver handles.
     */
    @JavascriptInterface
    public void connectCHSBlueTooth(String DeviceUUID) {
        Define.selectBle = DeviceUUID;
        Define.selectBleMac = DeviceUUID;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getDeviceUUID().equals(DeviceUUID)) {
                Define.selectBle = mDeviceList.get(i).getDeviceName();
            }
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHS_Broad_BroadcastReceiver");
        intent.putExtra("DEVICE_NAME", Define.selectBle);
        intent.putExtra("DEVICE_ADDRESS", DeviceUUID);
        intent.putExtra("msg", "BoardCast_INIT_BLUETOOTH_LE");
        mContext.sendBroadcast(intent);
    }

    /**
     * true asks for permissions and then calls bluetooth.OpenBluetooth. false sends a play-state
     * false broadcast to this activity's own receiver, then calls
     * SensesServiceOfCom.disconnectSet.
     */
    @JavascriptInterface
    public void sendconnect(boolean connnect) {
        System.out.println("BUG 链接状态--->" + connnect);
        if (connnect == true) {
            PermissionCheck(new AgreePermission() {
                @Override
                public void agreePermissionSuccess() {
                    Define.isEmpowerBle = true;
                    bluetooth.OpenBluetooth(SensesWebActivity.this);
                }

                @Override
                public void agreePermissionFail() {
                    Define.isEmpowerBle = false;
                    System.out.println("BUG 进来吧的对对对对----");
                    Toast.makeText(mContext, "您拒绝了权限", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
            intent.putExtra("msg", "BoardCast_FlashUI_MUSIC_Play_STATE");
            intent.putExtra("state", false);
            // The receiver turns this into setConnectText(false), which reports a disconnect only
            // if Define.ConnectState was true.
            mContext.sendBroadcast(intent);
            SensesServiceOfCom.disconnectSet();
        }
    }

    /**
     * The boolean argument is ignored; every call disconnects.
     */
    @JavascriptInterface
    public void disConnectCHSBlueTooth(boolean connnect) {
        SensesServiceOfCom.disconnectSet();
    }

    /**
     * Takes a hex string and inserts a space after each pair of characters; for example, "A0B1C"
     * becomes "A0 B1 " because the loop runs length / 2 times, so an odd last character is
     * dropped. The bytes of that text go to StringUtil.HexCommandtoByte.
     */
    @JavascriptInterface
    public void sendDataToCHSBLE(String senddata) {
        System.out.println("BUG 发送了咯");
        String sycode = "";
        for (int i = 0; i < senddata.length() / 2; i++) {
            sycode = sycode + senddata.substring((i * 2), ((i * 2) + 2)) + " ";
        }
        byte[] send = StringUtil.HexCommandtoByte(sycode.getBytes());
        // The length of the returned array picks the send path: under 20 bytes it uses BLESend,
        // and 20 or more uses BLESendPack with the length.
        if (send.length < 20) {
            SensesServiceOfCom.BLESend(send);
        } else {
            SensesServiceOfCom.BLESendPack(send, send.length);
        }
    }

    /**
     * No request code is handled here, including the Bluetooth enable request sent with code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Unregisters both receivers and, if the config asked for it, marks the device disconnected
     * and posts "AutoDisConnectDevice" so other screens refresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("BUG 寄哪里饿了");
        if (CHS_Broad_Receiver != null)
            unregisterReceiver(CHS_Broad_Receiver);
        if (bleListenerReceiver != null) {
            unregisterReceiver(bleListenerReceiver);
        }
        if (AutoDisConnectDevice){
            Define.ConnectState = false;
            Define.isBTConnected = 2;
            EventBus.getDefault().post("AutoDisConnectDevice");
        }
        // Drops download messages already queued, so they do not update views after destroy.
        if (mhandle != null){
            mhandle.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED and false when there is none or there
     * is no ConnectivityManager. The value goes straight back to the calling page script.
     */
    @SuppressLint("MissingPermission")
    @JavascriptInterface
    public boolean checkNetworkAvailable() {
        // 获得网络连接服务
        ConnectivityManager connManager = (ConnectivityManager) mContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return false;
        } else {
            NetworkInfo[] infos = connManager.getAllNetworkInfo();
            if (infos != null && infos.length > 0) {
                for (int i = 0; i < infos.length; i++) {
                    System.out.println(i + "状态" + infos[i].getState());
                    System.out.println(i + "类型" + infos[i].getTypeName());
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Since onKeyDown consumes back, the page leaves this screen by calling this.
     */
    @JavascriptInterface
    public void finishPage() {
        finish();
    }

    /**
     * Answers through the page's getCHSBLECurrentStatus callback with "YES" or "NO" instead of a
     * return value. Bridge calls run on a background thread, so the WebView call is posted to the
     * UI thread.
     */
    @JavascriptInterface
    public void getCHSBLECurrentStatus() {
        SensesWebActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                String mIsConnected = Define.ConnectState ? "YES" : "NO";
                idWebview.loadUrl("javascript: getCHSBLECurrentStatus(" + "'" + mIsConnected + "')");
            }
        });
    }

    /**
     * Expects JSON with a code and data.url. Only code 10000 with a non-empty url opens
     * MyShoppMallActivity. For example, a url ending in "?id=1&isMallShare=true" is passed on with
     * that last parameter removed. Malformed JSON is printed and ignored.
     */
    @JavascriptInterface
    public void sendControlStatusToAlpineMusic(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            final int code = jsonObject.optInt("code");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            final String url = dataObject.optString("url");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (code == 10000 && !TextUtils.isEmpty(url)) {
                        // 打开url
                        Intent intent = new Intent(SensesWebActivity.this, MyShoppMallActivity.class);
                        intent.putExtra(ShoppMallFragment.JUMP_TYPE, ShoppMallFragment.SHOP_SENSES);
                        intent.putExtra(ShoppMallFragment.JUMP_BEAN, url.replace("&isMallShare=true", ""));
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断蓝牙状态并通知页面
     */
    private void deviceStatus() {
        //获取蓝牙自身的状态
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEnabled = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();//判断是否打开蓝牙
        if (mBluetoothAdapter == null) {
            Status = "2";
        } else if (Define.isEmpowerBle == false) {
            Status = "3";
        } else if (isEnabled == true) {
            Status = "5";
        } else if (isEnabled == false) {
            Status = "4";
        } else {
            Status = "0";
        }
        idWebview.loadUrl("javascript: getCentralManagerDidUpdateState(" + "'" + Status + "')");
    }

    /**
     * Of the actions registered here, BluetoothMonitorReceiver acts only on adapter state changes.
     */
    private void registerBlue() {
        bleListenerReceiver = new BluetoothMonitorReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);    //本地手机蓝牙状态改变的广播
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);  //本地手机和蓝牙设备断开连接的广播
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);  //本地手机和蓝牙设备建立连接的广播
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //扫描结束的广播
        mContext.registerReceiver(bleListenerReceiver, filter);
    }

    /**
     * Sends a NO_CONNECT_FAIL broadcast to this activity's own receiver with Define.ConnectCode as
     * text, so callers must set ConnectCode before calling. An empty Deviceuuid is used when no
     * device is involved.
     */
    public void initCHSBLEConnnectionState(String Deviceuuid) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver_SENSWS");
        intent.putExtra("msg", "NO_CONNECT_FAIL");
        intent.putExtra("Code", "" + Define.ConnectCode);
        intent.putExtra("DeviceUUID", Deviceuuid);
        sendBroadcast(intent);
    }

    /**
     * Maps each known connect code to its string resource, and any other value gets
     * ble_status_10008. The NO_CONNECT_FAIL branch calls it with the current Define.ConnectCode.
     */
    public String getCodeInfo(int Code) {
        if (Code == Define.ConnectCode_10000) {
            return getString(R.string.ble_status_10000);
        } else if (Code == Define.ConnectCode_10001) {
            return getString(R.string.ble_status_10001);
        } else if (Code == Define.ConnectCode_10002) {
            return getString(R.string.ble_status_10002);
        } else if (Code == Define.ConnectCode_10013) {
            return getString(R.string.ble_status_10013);
        } else if (Code == Define.ConnectCode_10012) {
            return getString(R.string.ble_status_10012);
        } else if (Code == Define.ConnectCode_10004) {
            return getString(R.string.ble_status_10004);
        } else if (Code == Define.ConnectCode_10005) {
            return getString(R.string.ble_status_10005);
        } else if (Code == Define.ConnectCode_10011) {
            return getString(R.string.ble_status_10011);
        } else if (Code == Define.ConnectCode_10010) {
            return getString(R.string.ble_status_10010);
        } else if (Code == Define.ConnectCode_10006) {
            return getString(R.string.ble_status_10006);
        } else if (Code == Define.ConnectCode_10007) {
            return getString(R.string.ble_status_10007);
        } else if (Code == Define.ConnectCode_10014) {
            return getString(R.string.ble_status_10014);
        } else {
            return getString(R.string.ble_status_10008);
        }
    }

    //处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                idWebview.loadUrl("javascript: KeyDownPage()");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returning true from both methods tells the WebView the event is handled. alert() returns at
     * once without a dialog, and console output goes only to the logs written here.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            Log.d("test",
                    consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
            System.out.println("BUG 阿萨德八十大寿侃大山d ---=" + consoleMessage.message());
            return true;
        }
    }
    /**
     * Requests package info for the uuid. The response arrives on the main thread after this
     * method has returned, so the returned value is the isflag just reset here. A popup appears
     * only when a stored entry for the uuid exists and its id differs from the first item's
     * app_id. Empty data or an error shows nothing.
     */
    private boolean UpdatePop(String uuid) {
        isflag = false;
        RetrofitUtil.obtainApi(ServiceApi.class).GET_INFO(uuid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse<List<TopadBean>>>() {
            @Override
            public void onNext(BaseResponse<List<TopadBean>> mBean) {
                // The persisted map replaces the in-memory one when present, so comparisons use
                // ids saved by earlier downloads.
                if (UserHelper.getOldVersion() != null) {
                    AddCommon.hashMap = UserHelper.getOldVersion();
                }
                for (String key : AddCommon.hashMap.keySet()) {
                    // Only the first item in the response is compared and used.
                    if (mBean.data.size()>0) {
                        System.out.println("BUG 这个的值为-->" + uuid + "--" + key + "<--key=-->" + AddCommon.hashMap.get(key) + "==app_id==" + mBean.data.get(0).app_id);
                        if (key.equals(uuid)) {
                            if (!AddCommon.hashMap.get(key).equals(mBean.data.get(0).app_id)) {
                                isflag = true;
                                down_url = mBean.data.get(0).app_url;
                                mac_name = mBean.data.get(0).mac_name;
                                app_id = mBean.data.get(0).app_id;
                                break;
                            }
                        }
                    }
                }
                if (isflag) {
                    down_url = mBean.data.get(0).app_url;
                    mac_name = mBean.data.get(0).mac_name;
                    app_id = mBean.data.get(0).app_id;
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
    /**
     * Created once, on the first updateDevice call, and reused for later offers.
     */
    private PopupWindow popupWindow;
    private View popupView;
    private TranslateAnimation animation;

    /**
     * Builds the popup once and shows it dimmed from the bottom, sliding up over 200 ms. Update
     * starts the download into the zip folder under mac_name and closes the popup; Cancel only
     * closes it.
     */
    private void updateDevice() {
        if (isFinishing()) return;
        if (popupWindow == null) {

            popupView = View.inflate(SensesWebActivity.this, R.layout.chs_item_update, null);
            TextView tv_name = popupView.findViewById(R.id.tv_device);
            tv_name.setText(String.format(getString(R.string.text_update_version), deviceNameJ));
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Every dismissal path restores window brightness, whether cancel, update, an outside
            // tap or back.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lighton();
                }
            });
            // A background drawable with focus and outside touch enabled lets outside taps and
            // back dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT,
                    0.0F, Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT,
                    0.0F);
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
                    String path = Tool.getSavePath(mContext) + "/zip";
                    // Progress and results are forwarded as messages to mhandle, so view updates
                    // happen on the main thread.
                    DownloadUtil.downloadFile3(down_url, path, mac_name, mac_name, true, new DownloadUtil.OnDownloadListener() {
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
                    // Closes as soon as the download starts; progress is shown by the rl_loading
                    // overlay instead.
                    popupWindow.dismiss();
                }
            });
        }
        lightoff();
        popupWindow.showAtLocation((View) findViewById(R.id.id_webview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupView.startAnimation(animation);
    }

    /**
     * Created in a field initializer, so it uses the main looper. what 1 is progress: for 42 the
     * label shows text_loading followed by 42%, and the seek bar moves to 42. what 2 is success
     * and what 3 is failure.
     */
    Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    rl_loading.setVisibility(View.VISIBLE);
                    txt_loading.setText(getString(R.string.text_loading) + msg.obj + "%");
                    // msg.obj is the Integer progress put there by onDownloading.
                    mhs_music_seekBar.setProgress((Integer) msg.obj, false);
                    break;
                case 2:
                    rl_loading.setVisibility(View.GONE);
                    // Saving the new app_id under uuidJ and persisting the map makes the next
                    // UpdatePop for this device find matching ids and skip the popup.
                    AddCommon.hashMap.put(uuidJ, app_id);
                    UserHelper.setOldVersion(AddCommon.hashMap);
                    // The success path loads from the mac_name folder, while onCreate uses the
                    // deviceName folder; the cache is cleared so the new package's files are used.
                    String path = Tool.getSavePath(mContext) + "/zip/" + DownloadUtil.getNameFromUrl(mac_name) + "/index.html";
                    System.out.println("BUG 加载本地的地址傻叼---" + path);
                    idWebview.clearCache(true);
                    idWebview.loadUrl("file://" + path);
                    isFirstSuccess = false;
                    break;
                case 3:
                    rl_loading.setVisibility(View.GONE);
                    Toast.makeText(mContext, getString(R.string.toast_down_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Dispatches on the "msg" extra. Broadcasts carrying a msg value not handled below are
     * ignored.
     */
    public class CHS_Broad_FLASHUI_BroadcastReceiver extends BroadcastReceiver {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bl = intent.getExtras();
            String msgname = bl.get("msg").toString();
            if (msgname.equals("BoardCast_FlashUI_MUSIC_Play_STATE")) {
                boolean state = intent.getBooleanExtra("state", false);
                System.out.println("BUG 进来了呀" + state);
                // Connection state changes reach the page only through this path or the
                // abnormal-disconnection path.
                setConnectText(state);
            } else if (msgname.equals("BoardCast_FlashUI_Data")) {
                String StatusInfo = intent.getStringExtra("data");
                System.out.println("BUG 这里的值额--" + StatusInfo);
                // toJsString quotes and escapes the text, so quotes or backslashes in the status
                // cannot break the script.
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(" + toJsString(" " + StatusInfo + " ") + ")");
            } else if (msgname.equals("BoardCast_Abnormal_disconnection_STATE")) {
                // Acts only while connected. Unlike setConnectText(false), it reports no
                // ConnectCode to the page.
                if (Define.ConnectState) {
                    Define.ConnectState = false;
                    EventBus.getDefault().post("RefreshDevice");
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(" + "'" + getString(R.string.text_disconnection) + " ')");
                    Define.isBTConnected = 2;
                }
            } else if (msgname.equals("BoardCast_BACK_Data")) {
                // Received characteristic data is sent twice: to the page's log and to
                // getCHSBLEUpdateValueForCharacteristic.
                String mValue = intent.getStringExtra("data");
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + String.format(getString(R.string.text_blue_red), mValue) + " ')");
                idWebview.loadUrl("javascript: getCHSBLEUpdateValueForCharacteristic(' " + mValue + " ')");
            } else if (msgname.equals("BoardCast_DeviceUI_Data")) {
                String StatusInfo = intent.getStringExtra("data");
                // The selection JSON is forwarded unchanged, then parsed again for DeviceName.
                // Malformed JSON is rethrown as a RuntimeException out of onReceive.
                idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + StatusInfo + " ')");
                Define.MacType = deviceNameJ;
                try {
                    JSONObject mJSONObject = new JSONObject(StatusInfo);
                    String mDeviceNameStr = mJSONObject.optString("DeviceName");
                    idWebview.loadUrl("javascript: getCHSBLEConnectLog(" + toJsString(String.format(getString(R.string.title_select), mDeviceNameStr) + " ") + ")");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else if (msgname.equals("CANCEL_SELECT_Device")) {
                // Code "0" tells the page the selection was cancelled, with an empty name and
                // address.
                CHSBLESelectedDeviceBean mCHSBLESelectedDeviceBean = new CHSBLESelectedDeviceBean();
                mCHSBLESelectedDeviceBean.setCode("0");
                mCHSBLESelectedDeviceBean.setMsg("Deselect device");
                mCHSBLESelectedDeviceBean.setDeviceName("");
                mCHSBLESelectedDeviceBean.setPeripheralUUID("");
                idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + new Gson().toJson(mCHSBLESelectedDeviceBean) + " ')");
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_deselect_device) + " ')");
            } else if (msgname.equals("NO_FOUND_Device")) {
                // Same payload as the empty-scan case in getBluetoothDevice. ConnectCode_10002 is
                // reported only while GPS is on.
                CHSBLESelectedDeviceBean mCHSBLESelectedDeviceBean = new CHSBLESelectedDeviceBean();
                mCHSBLESelectedDeviceBean.setCode("2");
                mCHSBLESelectedDeviceBean.setMsg("No device found");
                mCHSBLESelectedDeviceBean.setDeviceName("");
                mCHSBLESelectedDeviceBean.setPeripheralUUID("");
                idWebview.loadUrl("javascript: getCHSBLESelectedDevices(' " + new Gson().toJson(mCHSBLESelectedDeviceBean) + " ')");
                idWebview.loadUrl("javascript: getCHSBLEConnectLog(' " + getString(R.string.text_no_device_found) + " ')");
                if (openGPS() == true) {
                    Define.ConnectCode = Define.ConnectCode_10002;
                    initCHSBLEConnnectionState("");
                }
            } else if (msgname.equals("NO_CONNECT_FAIL")) {
                // Code is the text captured when the broadcast was sent, while CodeInfo is looked
                // up from Define.ConnectCode as it is now.
                String Code = intent.getStringExtra("Code");
                String CodeInfo = getCodeInfo(Define.ConnectCode);
                String DeviceUUID = intent.getStringExtra("DeviceUUID");
                JSONObject mJSONObject = new JSONObject();
                try {
                    mJSONObject.put("Code", Code);
                    mJSONObject.put("CodeInfo", CodeInfo);
                    mJSONObject.put("PeripheralUUID", DeviceUUID);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // The JSON object holds Code, CodeInfo and PeripheralUUID and is passed as a
                // single-quoted string.
                idWebview.loadUrl("javascript: getCHSBLEConnnectionState('" + mJSONObject.toString() + " ')");
            }
        }
    }

    /**
     * Only the final ON and OFF adapter states refresh the page through deviceStatus; turning-on
     * and turning-off states, ACL events and discovery end are ignored.
     */
    public class BluetoothMonitorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) return;
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (bluetoothState) {
                        case BluetoothAdapter.STATE_ON:
                            deviceStatus();
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            deviceStatus();
                            break;
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    break;
            }
        }
    }

    /**
     * PermissionCheck calls exactly one of these methods per request, and neither if the activity
     * is already finishing.
     */
    public interface AgreePermission {
        // 同意权限返回
        void agreePermissionSuccess();

        void agreePermissionFail();
    }

    /**
     * Dims the whole window to 0.8 alpha while the update popup is shown; lighton restores 1 on
     * dismiss.
     */
    private void lightoff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
    }

    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    /**
     * 转为页面脚本字符串参数
     */
    private static String toJsString(String s) {
        return JSONObject.quote(s).replace("%", "%25");
    }

    /**
     * 保存连接uuid
     */
    private void saveConnectLog(String uuid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        RetrofitUtil.obtainApi(ServiceApi.class).saveConnectLog(map).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableObserver<BaseResponse<Object>>() {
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
}
