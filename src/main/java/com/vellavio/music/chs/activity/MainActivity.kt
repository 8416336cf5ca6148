/*
 * Runs the app's main screen: it binds two background services, picks the page layout from the
 * device's public IP location, and opens SEFF tuning files passed in through the launch intent.
 * Startup goes through initDataAndEvent, which builds a single device page with initView, then
 * asks refuseGPS to find a location, cached in SPUtil, and setOverseas swaps in the two-tab layout
 * only for one accepted region. An incoming file is parsed into static fields of CommonDefine and
 * MacCfg, which the dialogs and TypeActivity read later. A connectivity receiver reruns the
 * location lookup and refreshes the fragments when the network comes back.
 */
package com.vellavio.music.chs.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.bean.CheckserialBean
import com.vellavio.music.chs.bean.Define
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.bluetooth.senses.SensesServiceOfCom
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.chs.common.CommonDialog
import com.vellavio.music.utils.AlertDialog
import com.vellavio.music.chs.dialog.AuthorityDialog
import com.vellavio.music.chs.fragment.DeviceFragment
import com.vellavio.music.chs.fragment.HomeFragment
import com.vellavio.music.tab.CommonTabLayout
import com.vellavio.music.tab.CustomTabEntity
import com.vellavio.music.tab.OnTabSelectListener
import com.vellavio.music.tab.TabFragmentPagerAdapter
import com.vellavio.music.utils.ApkDownloader
import com.vellavio.music.utils.ApkInstaller
import com.vellavio.music.utils.DownloadUtil
import com.vellavio.music.utils.GetRealPath
import com.vellavio.music.utils.SPUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.Tool
import com.vellavio.music.view.NoScrollViewPager
import com.vellavio.music.view.TabEntity
import com.ap.mt.m08.datastruct.MacCfg
import com.bravitra.music.user.UserHelper
import com.google.gson.Gson
import com.luck.picture.lib.tools.SPUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.orhanobut.hawk.Hawk
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.ArrayList

import kotlin.jvm.JvmStatic

import org.json.JSONObject

class MainActivity : BaseActivity() {
    companion object {
        /**
         * 启动当前页面  不需要添加参数
         */
        @JvmStatic
        fun start(context: Context) {
            // The intent carries no extras or data, so a start from here never triggers the SEFF
            // file handling in haveUriAudioFile.
            val starter = Intent(context, MainActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Both fragment references are replaced when the layout changes, so a reference held elsewhere
     * can point at a fragment that is no longer in the pager.
     */
    var deviceFragment: DeviceFragment? = null
    var homeFragment: HomeFragment? = null

    private var mTabAdapter: TabFragmentPagerAdapter? = null
    private var uriAudioFile: Uri? = null
    private var isFirstLoadData = true

    /**
     * Besides giving the layout, this clears isFirstLoadData as a side effect.
     */
    override fun layoutResId(): Int {
        isFirstLoadData = false
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each new creation of this activity clears the static unlockedSerial that TypeActivity
        // keeps.
        TypeActivity.unlockedSerial = ""
    }

    override fun initDataAndEvent() {
        try {
            // Both binds sit in one try block with an empty catch, so if the first bind throws,
            // the second is skipped and the activity carries on without a binding.
            bindService(Intent(this, ServiceOfCom::class.java), connection, BIND_AUTO_CREATE)
            bindService(Intent(this, SensesServiceOfCom::class.java), sensesconnection, BIND_AUTO_CREATE)
        } catch (ee: Exception) {
        }
        uriAudioFile = null
        val it = intent
        // This runs on every start, even without data, so haveUriAudioFile always clears the
        // shared SEFF fields here, unlike onNewIntent.
        uriAudioFile = it?.data
        haveUriAudioFile()

        // initView must run before refuseGPS because it creates the adapter and the device page
        // that the location result may later replace.
        initView()
        refuseGPS()

        Hawk.init(this)
            .build()

        findViewById<LinearLayout>(R.id.layout_mesh_delete).setOnClickListener {
            deviceFragment?.StyleDialog()
        }

        // The receiver is registered for the activity's whole life and is unregistered in
        // onDestroy.
        netWorkChangReceiver = NetWorkChangReceiver()
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netWorkChangReceiver, filter)
    }

    /**
     * 初始化控件
     */
    private fun initView() {

        // The titles and the two icon arrays line up by index, so a new tab needs an entry in all
        // three arrays.
        val mTabEntities = ArrayList<CustomTabEntity>()
        val mTitles = arrayOf(getString(R.string.text_device), getString(R.string.text_my))
        val mIconUnselectIds = intArrayOf(R.mipmap.tab_device, R.mipmap.tab_mine_normal)
        val mIconSelectIds = intArrayOf(R.mipmap.tab_device_press, R.mipmap.tab_mine_press)
        for (i in mTitles.indices) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        findViewById<CommonTabLayout>(R.id.common_tablayout_main).setTabData(mTabEntities)
        findViewById<CommonTabLayout>(R.id.common_tablayout_main).setCurrentTab(0)
        findViewById<CommonTabLayout>(R.id.common_tablayout_main).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // The tab bar drives the pager one way only: selecting a tab moves the pager, but
                // nothing here moves the tab when the pager changes.
                findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = position
                findViewById<CommonTabLayout>(R.id.common_tablayout_main).setCurrentTab(position)

            }

            override fun onTabReselect(position: Int) {

            }
        })

        // The screen therefore starts as the single device page with the tab bar hidden, and the
        // two-tab layout appears only after a location check passes.
        initDeviceView()

    }


    private fun initMainView() {
        // A new adapter is made on each call, and existing fragments are reused only if they are
        // non-null, so repeat calls keep the same fragment objects.
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter?.cleanTabList()
        if (null == deviceFragment) {
            deviceFragment = DeviceFragment()
        }

        if (null == homeFragment) {
            homeFragment = HomeFragment()
        }


        // isoverseas is false in this two-tab layout and true in initDeviceView; other code reads
        // the flag to tell which layout is active.
        Define.isoverseas = false
        mTabAdapter?.addTab(deviceFragment, getString(R.string.text_device))
        mTabAdapter?.addTab(homeFragment, getString(R.string.text_my))
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = mTabAdapter
        // A limit of 2 keeps both tab pages alive, so switching tabs does not recreate
        // HomeFragment.
        findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = 2
        findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0

        findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility = View.VISIBLE
    }


    /**
     * This layout shows one DeviceFragment only and hides the tab bar, so the "my" page cannot be
     * reached while it is active.
     */
    private fun initDeviceView() {
        mTabAdapter?.cleanTabList()
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        // An attached DeviceFragment is removed at once with commitNowAllowingStateLoss, before a
        // fresh one is made, so the new adapter never gets a fragment the manager still holds.
        if (deviceFragment != null && deviceFragment!!.isAdded) {
            supportFragmentManager.beginTransaction()
                .remove(deviceFragment!!)
                .commitNowAllowingStateLoss()
            deviceFragment = DeviceFragment()
        } else {
            deviceFragment = DeviceFragment()
        }

        Define.isoverseas = true
        mTabAdapter?.addTab(deviceFragment, getString(R.string.text_device))
        // Turning off state saving stops the pager from restoring a page of the layout it had
        // before.
        findViewById<NoScrollViewPager>(R.id.viewPager).setSaveEnabled(false)
        findViewById<NoScrollViewPager>(R.id.viewPager).adapter = mTabAdapter
        findViewById<NoScrollViewPager>(R.id.viewPager).offscreenPageLimit = 1
        findViewById<NoScrollViewPager>(R.id.viewPager).currentItem = 0
        findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility = View.GONE
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        uriAudioFile = null
        uriAudioFile = intent?.data
        // A new intent is handled only when it has data, so the fields from an earlier file
        // survive an intent without one.
        if (null != uriAudioFile) {
            haveUriAudioFile()
        }
    }

    private fun haveUriAudioFile() {
        // The shared file fields are cleared first, so a later failure or denied permission leaves
        // no data from a previous file.
        MacCfg.LOAD_SEFF_FROM_OTHER_PathName = ""
        CommonDefine.BT_AudioData = null
        CommonDefine.BT_AudioData_MachineType = ""
        if (null != uriAudioFile) {            //有新的SEFF调机文件
            // The explanation toast shows before the permission request and is dismissed in the
            // callback, whatever the result.
            AuthorityDialog.getInstance().showAuthorityToast(this, AuthorityDialog.ath_storage)
            //判断文件访问的权限
            RxPermissions(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe { aBoolean ->
                    AuthorityDialog.getInstance().dismissAuthority()
                    if (aBoolean == true) {
                        // The content Uri is resolved to a file path; the JSON is read only when a
                        // path comes back.
                        MacCfg.LOAD_SEFF_FROM_OTHER_PathName = GetRealPath.getFileAbsolutePath(this, uriAudioFile)
                        println("==BUG==  PathName  " + MacCfg.LOAD_SEFF_FROM_OTHER_PathName)
                        if (null != MacCfg.LOAD_SEFF_FROM_OTHER_PathName) {
                            CommonDefine.BT_AudioData = GetRealPath.getSEFFFile(MacCfg.LOAD_SEFF_FROM_OTHER_PathName)
                            // A file without these keys offers nothing.
                            CommonDefine.BT_AudioData_MachineType = CommonDefine.BT_AudioData?.optJSONObject("data_info")?.optString("data_machine_type") ?: ""
                            CommonDefine.BT_AudioData_Company_Brand = CommonDefine.BT_AudioData?.optJSONObject("client")?.optString("company_brand") ?: ""
                            println("==BUG==  MachineType  " + CommonDefine.BT_AudioData_MachineType)
                            println("==BUG==  company_brand  " + CommonDefine.BT_AudioData_Company_Brand)
                        }

                        // Only a non-empty brand leads on: an equal agent ID goes to machine
                        // matching, any other brand gets an error dialog, and an empty brand does
                        // nothing.
                        if (CommonDefine.BT_AudioData_Company_Brand.length > 0) {
                            if (CommonDefine.BT_AudioData_Company_Brand == StringUtil.agentID.toString())
                                showDialog()
                            else {
                                AlertDialog(this)
                                    .builder().setGone()
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.L_System_Title))
                                    .setMsg(getString(R.string.L_FileError))
                                    .setPositiveButton(getString(R.string.Sure)) {
                                        // Confirming the error clears all four fields, so this
                                        // file has no later effect.
                                        MacCfg.LOAD_SEFF_FROM_OTHER_PathName = ""
                                        CommonDefine.BT_AudioData = null
                                        CommonDefine.BT_AudioData_MachineType = ""
                                        CommonDefine.BT_AudioData_Company_Brand = ""
                                    }
                                    .show()
                            }
                        }
                    } else {
                        ToastUtil.showToast(getString(R.string.text_missing_camera_permission))
                    }
                }
        }
    }

    private fun showDialog() {
        // The zip folder is searched for a name derived from the machine type by getNameFromUrl: a
        // match offers to open the device, no match asks the user to add the model.
        if (CommonDefine.BT_AudioData_MachineType.length > 0) {      //匹配数据文件
            if (Tool.getAllDataFileName(Tool.getSavePath(this) + "/zip").contains(DownloadUtil.getNameFromUrl(CommonDefine.BT_AudioData_MachineType)))
                showOpenMachineDialog()
            else                //没有数据文件
                showAddMachineDialog(CommonDefine.BT_AudioData_MachineType)
        }
    }

    /**
     * 添加机型的文件 弹窗
     */
    private fun showAddMachineDialog(machine: String?) {
        AlertDialog(this).builder().setGone()
            .setTitle(getString(R.string.L_System_Title))
            .setMsg(getString(R.string.L_SSM_DOWN) + machine)
            .setPositiveButton(getString(R.string.L_OK)) {
            }
            .show()
    }

    private fun showOpenMachineDialog() {

        var equipment: String? = ""
        var equipmentAddress: String? = ""
        val dspDevices = UserHelper.getDSPDevices()
        if (null != dspDevices && dspDevices.size > 0)
            // The loop does not break, so with duplicate mac_name entries the last match supplies
            // the name and uuid; with no match both stay empty strings.
            for (i in 0..(dspDevices.size - 1)) {
                if (dspDevices.get(i).mac_name == CommonDefine.BT_AudioData_MachineType) {
                    equipment = dspDevices.get(i).mac_name
                    equipmentAddress = dspDevices.get(i).uuid
                }
            }

        // When the file's machine type equals the connected type and ConnectState is "YES",
        // TypeActivity opens at once with StaticMatching set; otherwise the user must agree to
        // disconnect first.
        if (CommonDefine.BT_AudioData_MachineType == CommonDefine.MacType && CommonDefine.ConnectState == "YES") {
            val dBundle = Bundle()
            dBundle.putString("deviceName", equipment)
            dBundle.putString("uuid", equipmentAddress)

            CommonDefine.StaticMatching = true

            val intent = Intent(this, TypeActivity::class.java)
            intent.putExtras(dBundle)
            startActivity(intent)

        } else {
            AlertDialog(this).builder().setGone()
                .setTitle(getString(R.string.L_System_Title))
                .setMsg(getString(R.string.L_SSM_RecSEFFileMsg))
                .setNegativeButton(getString(R.string.Serial_Dialog_Code_Cancel), null)
                .setPositiveButton(getString(R.string.Sure))
                {
                    // MacType is cleared and the link dropped before TypeActivity opens, and
                    // StaticIsNewAudioData tells it to use the new file data.
                    CommonDefine.MacType = ""
                    ServiceOfCom.disconnectSet()
                    val dBundle = Bundle()
                    dBundle.putString("deviceName", equipment)
                    dBundle.putString("uuid", equipmentAddress)
                    CommonDefine.StaticIsNewAudioData = true

                    val intent = Intent(this, TypeActivity::class.java)
                    intent.putExtras(dBundle)
                    startActivity(intent)
                }.show()
        }
    }

    /**
     * True shows the bottom delete bar with a white status bar; false hides it and restores the
     * color_F5F6FA status bar.
     */
    fun statusBarEdit(isEdit: Boolean) {
        if (isEdit) {
            findViewById<RelativeLayout>(R.id.layout_bottom_delete).visibility = View.VISIBLE
            setStatusBarColor(resources.getColor(R.color.white))
        } else {
            findViewById<RelativeLayout>(R.id.layout_bottom_delete).visibility = View.GONE
            setStatusBarColor(resources.getColor(R.color.color_F5F6FA))
        }
    }


    private fun refuseGPS() {
        //已有缓存地址且不是刷新时直接使用缓存，否则先获取公网IP再查询位置

        val address = SPUtil.getsInstance().getString(SPUtil.ADDRESS_ABROAD, "")

        // ADDRESS_RESTORE marks a refresh the user asked for; while it is set, the cached address
        // is skipped and a new lookup runs.
        val restore = SPUtil.getsInstance().getBoolean(SPUtil.ADDRESS_RESTORE, false)

        // A cached address with no pending refresh is used without any network call, through
        // getIpLocationLocation.
        if (!TextUtils.isEmpty(address) && !restore) {
            getIpLocationLocation()
        } else {
            OkGo.get<String>("https://www.ipplus360.com/getIP")
                .execute(object : StringCallback() {
                    override fun onSuccess(response: Response<String>) {

                        // An empty or unreadable answer falls back to the local address.
                        val checkSerialBean: CheckserialBean? = runCatching { Gson().fromJson(response.body(), CheckserialBean::class.java) }.getOrNull()

                        var ip = "127.0.0.1"
                        if (null != checkSerialBean && null != checkSerialBean.code) {
                            if (checkSerialBean.code == 200) {
                                ip = checkSerialBean.data
                                // The public IP is cached through SPUtils, a different helper from
                                // the SPUtil used for the address keys.
                                SPUtils.getInstance().put(SPUtil.ADDRESS_ABROAD_IP, checkSerialBean.data)
                            }
                        }

                        // The restore flag is passed on so the location callback knows whether
                        // this was a refresh.
                        getIpLocation(ip, restore)

                    }

                    override fun onError(response: Response<String>) {
                        getIpLocation("127.0.0.1", restore)
                    }
                })
        }

    }

    private fun getIpLocation(ip: String, restore: Boolean) {
        OkGo.get<String>("${TypeActivity.Url}/getIpAddressInfo")
            .params("ip", ip)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>) {
                    // A body that is not valid JSON becomes null and is handled the same as a
                    // failed status.
                    val body = try {
                        JSONObject(response.body())
                    } catch (e: Exception) {
                        null
                    }

                    if (null != body && body.optInt("statusCode") == 1) {
                        // The eight fields are joined with "-" in a fixed order; setOverseas later
                        // splits on "-" and reads index 0 as the country and index 1 as the
                        // province.
                        val address: String = String.format(
                                "%s-%s-%s-%s-%s-%s-%s-%s",
                                body.optString("countryCname"),
                                body.optString("prov"),
                                body.optString("city"),
                                body.optString("district"),
                                body.optString("town"),
                                body.optString("carrierCname"),
                                body.optString("longitude"),
                                body.optString("latitude")
                        )
                        // A success clears the refresh flag, so the next start uses this cached
                        // address.
                        SPUtil.getsInstance().putBoolean(SPUtil.ADDRESS_RESTORE, false)
                        SPUtil.getsInstance().putString(SPUtil.ADDRESS_ABROAD, address)

                        // During a refresh only the cache is updated; the current layout stays
                        // until the next start or a network return.
                        if (!restore) {
                            setOverseas(address)
                        }
                    } else {
                        onLocationFailed()
                    }

                }

                override fun onError(response: Response<String>) {
                    super.onError(response)
                    onLocationFailed()
                }

                // On a failed refresh the flag is cleared and a toast shown, with no layout
                // change; on a normal start the cached address is used instead.
                private fun onLocationFailed() {
                    if (restore) {
                        //点击刷新，失败，不给默认显示
                        SPUtil.getsInstance().putBoolean(SPUtil.ADDRESS_RESTORE, false)
                        ToastUtil.showToast(getString(R.string.text_location_failure))
                        return
                    }
                    getIpLocationLocation()
                }
            })

    }

    /**
     * An empty cache falls back to the single device page; otherwise the cached address decides
     * the layout.
     */
    fun getIpLocationLocation() {
        val address = SPUtil.getsInstance().getString(SPUtil.ADDRESS_ABROAD, "")
        if (TextUtils.isEmpty(address)) {
            initDeviceView()
        } else {
            setOverseas(address)
        }

    }

    fun setOverseas(address: String) {
        val result = address.split("-")

        // The two-tab layout is chosen only when field 0 is exactly 中国 and field 1 contains none
        // of 香港, 澳门 or 台湾; for example 中国-广东-... gives initMainView, while 中国-香港-... gives the
        // device page and a toast.
        if (result[0] == "中国" && !result[1].contains("香港") && !result[1].contains("澳门") && !result[1].contains("台湾")) {
            initMainView()
        } else {
            initDeviceView()
            ToastUtil.showCustomToast(getString(R.string.text_limit_location))
        }

    }

    /**
     * 版本升级更新
     */
    fun showUpgradeDialog(activity: Activity, content: String, url: String) {
        // Only the confirm button acts; dismissing does nothing, so the upgrade can be offered
        // again later.
        CommonDialog.showUpgradeDialog(activity, content, url, object : CommonDialog.OnDialogButtonClick {
            override fun onConfirmButtonClick() {
                startDownload(url)
            }

            override fun onDissmissButtonClick() {

            }
        })
    }

    //下载进度对话框
    private var progressDialog: ProgressDialog? = null

    private var apkDownloader: ApkDownloader? = null

    private fun startDownload(apkUrl: String) {
        // 从URL取文件名，取不到时用时间戳生成
        var fileName = Uri.parse(apkUrl).lastPathSegment
        if (fileName == null || fileName.isEmpty()) {
            fileName = "app_update_${System.currentTimeMillis()}.apk"
        }

        // 显示下载进度对话框
        progressDialog = ProgressDialog(this)
        progressDialog?.setTitle(getString(R.string.download))
        progressDialog?.setMessage(getString(R.string.download_package))
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The dialog cannot be cancelled, so it stays until the complete or failed callback
        // dismisses it.
        progressDialog?.setCancelable(false)
        progressDialog?.show()

        // Every listener callback wraps its UI work in runOnUiThread, so the listener may be
        // called from any thread.
        apkDownloader?.downloadApk(apkUrl, fileName, object : ApkDownloader.OnDownloadListener {
            override fun onDownloadStart() {
                runOnUiThread {
                    ToastUtil.showToast(getString(R.string.start_download))
                }
            }

            override fun onDownloadProgress(progress: Int) {
                runOnUiThread {
                    progressDialog?.progress = progress
                    // For progress 42 the bar is set to 42 and "42%" is put into the
                    // download_progress string.
                    progressDialog?.setMessage(String.format(getString(R.string.download_progress), "$progress%"))
                }
            }

            override fun onDownloadComplete(apkFile: File) {
                runOnUiThread {
                    progressDialog?.dismiss()
                    ToastUtil.showToast(getString(R.string.starting_installation))
                    // 安装APK
                    ApkInstaller.installApk(this@MainActivity, apkFile)
                }
            }

            override fun onDownloadFailed(error: String) {
                runOnUiThread {
                    progressDialog?.dismiss()
                    ToastUtil.showToast(String.format(getString(R.string.download_fail), error))
                }
            }
        })
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {
            // The binder is wrapped in a Messenger for sending messages to ServiceOfCom;
            // disconnection leaves the old Messenger in place.
            mServiceMessenger = Messenger(rawBinder)
        }

        override fun onServiceDisconnected(className: ComponentName) {

        }
    }

    private val sensesconnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, rawBinder: IBinder) {

        }

        override fun onServiceDisconnected(className: ComponentName) {

        }
    }


    private var mServiceMessenger: Messenger? = null
    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered in initDataAndEvent, so this call relies on that method
        // having run first.
        unregisterReceiver(netWorkChangReceiver)
    }

    private var netWorkChangReceiver: NetWorkChangReceiver? = null

    inner class NetWorkChangReceiver : BroadcastReceiver() {
        private var connectivityManager: ConnectivityManager? = null
        private var info: NetworkInfo? = null
        /**
         * The flag starts true, so the first broadcast showing a network changes nothing; a
         * refresh happens only after the receiver has seen a lost network and then one that is
         * available again.
         */
        private var isHaveNetWord = true
        override fun onReceive(context: Context, intent: Intent) {
            // The Wi-Fi actions also reach this receiver but are ignored; only CONNECTIVITY_ACTION
            // is handled.
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                connectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                info = connectivityManager!!.activeNetworkInfo
                if (info != null && info!!.isAvailable) {

                    if (!isHaveNetWord) {
                        //断网到联网，刷新界面
                        isHaveNetWord = true

                        // A returning network first reruns the location lookup, which may swap the
                        // layout, and then refreshes whichever fragments are still attached.
                        refuseGPS()

                        if (deviceFragment != null && deviceFragment!!.isAdded()) {
                            //刷新当前界面
                            deviceFragment?.setUserInfo()
                            deviceFragment?.getViewInfo()
                            deviceFragment?.flashNet()
                        }


                        if (homeFragment != null && homeFragment!!.isAdded()) {
                            //刷新我的界面
                            homeFragment?.getUserInfo()
                            homeFragment?.checkUpAppVersion()
                        }
                    }
                } else {
                    // On loss only the device page is told, through flashNet, and the flag is
                    // cleared so the next available network triggers a full refresh.
                    isHaveNetWord = false

                    if (deviceFragment != null && deviceFragment!!.isAdded()) {
                        //刷新当前界面
                        deviceFragment?.flashNet()
                    }

                    Log.d("mark", "没有可用网络")
                }
            }
        }
    }


}
