/*
 * Sets up the process-wide Application object that restores the last track list and track from
 * UserHelper storage at startup. It logs the user out when the stored app URL changed, saves a
 * fixed DSP device table, tracks the resumed Activity and configures the shared OkGo/OkHttp
 * client. Playback state is held in two ways: curAudioInfos and curAudioInfo write through to
 * UserHelper on set, while playStatus, playModel, playIndexHashID, isWifi and isBarMenuShow read
 * and write PreferencesUtil on every access, so their backing fields only supply defaults.
 * playOrPause maps playStatus to one of three broadcasts, and other code reaches the object
 * through the companion's instance, which onCreate sets.
 */
package com.vellavio.music.base.application

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.medialibrary.utils.PreferencesUtil
import com.vellavio.music.R
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.base.BaseApp
import com.vellavio.music.bean.DSPDeviceBean
import com.vellavio.music.sonyplay.player.MediaPlayerBindManager
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.SharedPreferencesUtil
import com.vellavio.music.UmInitConfig
import com.vellavio.music.utils.ToastUtil
import com.apkfuns.logutils.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.cookie.CookieJarImpl
import com.lzy.okgo.cookie.store.DBCookieStore
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.HttpParams
import com.squareup.leakcanary.RefWatcher
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.OkHttpClient

class HPApplication : BaseApp() {

    /**
     * 30 * 1000 = 30000 ms, used by initOkGo as the read, write and connect timeout alike.
     */
    private val OkGoTimeOut = (30 * 1000).toLong()
    companion object {
        // onCreate sets this to RefWatcher.DISABLED, and the private setter means only this class
        // can assign it.
        var refWatcher: RefWatcher? = null
            private set

        // Companion values are shared by the whole process; @JvmField and @JvmStatic expose them
        // to Java as static members, and none of them is written in this class.
        @JvmField
        var curDevice = ""
        @JvmStatic
        var curHzBit = ""
        @JvmStatic
        var curPlayTime = 0L

        @JvmStatic
        var isPlayMobile = false

        // 单例模式中获取唯一的HPApplication
        var instance: HPApplication? = null
            // The getter is renamed because a plain property getter would have the same JVM
            // signature as the explicit getInstance() below; instance stays null until onCreate
            // runs.
            @JvmName("instanceValue") get
            private set

        @JvmStatic
        fun getInstance() = instance

        //XMOS 小米8、9系列手机 开关 默认是关闭的
        @JvmStatic
        var isXMOSXiaoMi = false
    }

    /**
     * Holds the last resumed Activity weakly so a finished screen can still be collected; it is
     * null until the first resume.
     */
    var activityRef: WeakReference<Activity>? = null

    var isPlayServiceForceDestroy = false
    var isAppClose = false

    /**
     * The !! throws NullPointerException if this is read before any Activity has resumed.
     */
    val currentActivityRef: WeakReference<Activity>
        get() = activityRef!!
    override fun onCreate() {
        super.onCreate()
        initUrl()
        instance = this
        // Each launch stores 1 (paused), so a later playOrPause sends the resume broadcast rather
        // than play or pause.
        playStatus = 1
        MediaPlayerBindManager.getInstance(this).deleFile()
        refWatcher = RefWatcher.DISABLED
        val listInfos = UserHelper.getCurAudioInfos()
        val iAudioInfo = UserHelper.getCurAudioInfo()
        // An empty restored list is ignored, and the assignment goes through the setter, which
        // saves the list back to UserHelper.
        if (listInfos != null && !listInfos.isEmpty()) {
            curAudioInfos = listInfos
        }
        // The track is restored only when it has a songsBean; otherwise curAudioInfo stays null.
        if (iAudioInfo?.songsBean != null) {
            curAudioInfo = UserHelper.getCurAudioInfo()
        }

        val url = SharedPreferencesUtil.getsInstance()
            .getString(UserHelper.URL_APP, "")
        // A stored URL that differs from the fixed one and contains "http" forces a logout,
        // whereas the empty default on a first run lacks "http" and skips it; in both cases the
        // fixed URL is then saved, so the logout happens at most once per change.
        if (url != "https://app-host.example/") {
            if (url!!.contains("http")) {
                UserHelper.loginOut()
            }
        }
        SharedPreferencesUtil.getsInstance().put(UserHelper.URL_APP, "https://app-host.example/")
        initDSPDevice()
        activityLifecycleCallbacks()
        initOkGo()
        UmInitConfig.getInstance().UMinit(this)
        isMi9XMOX()
    }

    /**
     * 判断手机 是否是 XMOS 支持手机
     */
    fun isMi9XMOX(){
        var model =Build.MODEL
        var brand =Build.MANUFACTURER
        // The manufacturer comparison is exact and case-sensitive, the model check matches any
        // model string containing either substring, and the flag is only ever set to true, never
        // reset.
        if (brand.equals("Xiaomi")){
            if (model.contains("MI 8") || model.contains("MI 9")){
                isXMOSXiaoMi = true
            }
        }
    }
    /**
     * Builds a fixed table of model name, sample-rate/bit-depth label and 0 for each supported
     * device, and saves it through UserHelper on every launch.
     */
    private fun initDSPDevice() {
        //DSP 支持的硬件设备
        val list = ArrayList<DSPDeviceBean>()
        list.add(DSPDeviceBean("HDS-990", "192kHz/32bit", 0))
        list.add(DSPDeviceBean("UTX-M08S", "96kHz/24bit", 0))
        list.add(DSPDeviceBean("UTX-M06", "96kHz/24bit", 0))
        list.add(DSPDeviceBean("HDP-D90", "192kHz/32bit", 0))
        list.add(DSPDeviceBean("PXE-X09", "96kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-X121-12EV", "96kHz/24bit", 0))
        list.add(DSPDeviceBean("KTX-X120-10DP", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-X120-10DP", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-X800", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-0850X", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-R600", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-R600S", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-R500", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-R500S", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-M60-4", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-640E-EL", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-640W-EL", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-R80-8", "48kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-R100-8", "96kHz/24bit", 0))
        list.add(DSPDeviceBean("PXE-X120-8", "96kHz/24bit", 0))

        UserHelper.saveDSPDeviceInfos(list)
    }

    /**
     * 记录当前显示的 Activity
     */
    private fun activityLifecycleCallbacks() {
        // Of these callbacks only onActivityResumed does anything; the others are empty.
        this.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity) {

            }

            override fun onActivityResumed(activity: Activity) {
                // Overwritten on each resume so it names the most recently foregrounded Activity;
                // nothing clears it on pause or destroy, so it can lag until another Activity
                // resumes.
                activityRef = WeakReference(activity)

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {

            }
        })
    }

    /**
     * The headers and params are empty, so the common headers and params added below contribute
     * nothing yet.
     */
    private fun initOkGo() {
        val headers = HttpHeaders()
        val params = HttpParams()

        val builder = OkHttpClient.Builder()
        val httpLoggingInterceptor = HttpLoggingInterceptor("OkGo")
        // BODY level logs full request and response bodies under the "OkGo" tag.
        httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)
        httpLoggingInterceptor.setColorLevel(Level.INFO)
        builder.addInterceptor(httpLoggingInterceptor)
        //设置超时
        builder.readTimeout(OkGoTimeOut, TimeUnit.MILLISECONDS)
            .writeTimeout(OkGoTimeOut, TimeUnit.MILLISECONDS)
            .connectTimeout(OkGoTimeOut, TimeUnit.MILLISECONDS)
            .cookieJar( CookieJarImpl(DBCookieStore(this)))
        // Cookies are kept in a database-backed store so they survive restarts.
        builder.hostnameVerifier(SafeHostnameVerifier())
        // init(this) must come first in the chain; the client then runs with no cache and retries
        // a failed request up to 3 times.
        OkGo.getInstance().init(this) //必须调用初始化
            .setOkHttpClient(builder.build())
            .setCacheMode(CacheMode.NO_CACHE)
            .setCacheTime(-1)
            .setRetryCount(3) //设置出错重试次数
            .addCommonHeaders(headers)
            .addCommonParams(params)
    }

    /**
     * Delegates every check to HttpsURLConnection's default verifier, so hostname matching behaves
     * as the platform default.
     */
    private class SafeHostnameVerifier : HostnameVerifier {
        override fun verify(hostname: String, session: SSLSession): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
        }
    }

    /**
     * Uses the playStatus codes documented below: 0 (playing) sends pause, 1 (paused) sends
     * resume, and any other value sends play; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in
     * stopped packages get the broadcast.
     */
    private fun playOrPause() {
        LogUtils.e("播放或者暂存")
        when (playStatus) {
            0 -> {
                val intent = Intent("com.vellavio.pause.music")
                intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(intent)
            }
            1 -> {

                val audioInfoTemp = curAudioInfo
                // With no current track, status 1 sends nothing.
                if (audioInfoTemp == null) {

                } else {
                    // Type 1 is treated as local and skips the network check; any other type needs
                    // a network, otherwise a toast is shown and nothing is sent.
                    if (audioInfoTemp.type == 1) {
                        //播放本地音乐

                    } else if (!NetUtil.isNetworkAvailable(this)) { //播放网络音乐

                        ToastUtil.showToast(applicationContext, getString(R.string.text_open_net))
                        return
                    }
                    val audioMessage = curAudioMessage
                    val intent = Intent("com.vellavio.resume.music")
                    intent.putExtra("com.vellavio.am.key", audioMessage as Serializable?)
                    intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(intent)

                }
            }
            else -> {
                val audioMessage2 = curAudioMessage
                val audioInfo = curAudioInfo
                if (audioMessage2 == null || audioInfo == null) {
                    return
                }
                // This mutates the shared curAudioMessage in place, so the current track stays
                // attached to it after the broadcast.
                audioMessage2.audioInfo = audioInfo
                val intent = Intent("com.vellavio.play.music")
                intent.putExtra("com.vellavio.am.key", audioMessage2 as Serializable?)
                intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(intent)

            }
        }
    }

    /**
     * Assigning null is ignored: the previous list stays in memory and nothing is saved.
     */
    var curAudioInfos: List<AudioInfo>? = null
        @JvmName("curAudioInfosValue") get
        @JvmName("curAudioInfosSet") set(listTemp) {
            if (listTemp != null) {
                UserHelper.saveCurAudioInfos(listTemp)
                field = listTemp
            }
        }
    /**
     * Unlike the list setter, this saves and assigns even when the value is null.
     */
    var curAudioInfo: AudioInfo? = null
        @JvmName("curAudioInfoValue") get
        @JvmName("curAudioInfoSet") set(iAudioInfo) {
            UserHelper.saveCurAudioInfo(iAudioInfo)
            field = iAudioInfo
        }

    /**
     * Held in memory only, so it is lost when the process ends.
     */
    var curAudioMessage: AudioMessage? = null
        @JvmName("curAudioMessageValue") get
        @JvmName("curAudioMessageSet") set

    fun getCurAudioInfos() = curAudioInfos
    fun setCurAudioInfos(list: List<AudioInfo>?) { curAudioInfos = list }
    fun getCurAudioInfo() = curAudioInfo
    fun setCurAudioInfo(info: AudioInfo?) { curAudioInfo = info }
    fun setPlayIndexHashID(hash: String) { playIndexHashID = hash }
    fun getCurAudioMessage() = curAudioMessage
    fun setCurAudioMessage(msg: AudioMessage?) { curAudioMessage = msg }
    fun getPlayIndexHashID() = playIndexHashID
    fun getPlayModel() = playModel
    fun setPlayModel(mode: Int) { playModel = mode }
    fun getPlayStatus() = playStatus

    /**
     * The setter saves to preferences but the getter returns only the in-memory field, so after a
     * restart this reads true until it is set again.
     */
    var isFrist = true
        set(frist) {
            field = frist
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.isFrist_KEY, field)
        }

    /**
     * The getter reads the preference using field (true) as its default; the setter never updates
     * field, so the field stays true.
     */
    var isWifi = true
        get() = PreferencesUtil.getValue(applicationContext, PreferencesConstants.isWifi_KEY, field) as Boolean
        set(wifi) {
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.isWifi_KEY, wifi)
        }

    /**
     * Like isFrist, this is saved on set but read from memory, so it starts as true after each
     * restart.
     */
    var isWire = true
        set(wire) {
            field = wire
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.isWire_KEY, field)
        }

    /**
     * Always read from preferences, with "" as the default when no hash has been saved.
     */
    var playIndexHashID = ""
        @JvmName("playIndexHashIDValue") get() = PreferencesUtil.getValue(applicationContext, PreferencesConstants.playIndexHashID_KEY, field) as String
        @JvmName("playIndexHashIDSet") set(playIndexHashID) {
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.playIndexHashID_KEY, playIndexHashID)
        }

    var isBarMenuShow = false
        get() = PreferencesUtil.getValue(applicationContext, PreferencesConstants.isBarMenuShow_KEY, field) as Boolean
        set(barMenuShow) {
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.isBarMenuShow_KEY, barMenuShow)
        }

    /**
     * Always read from preferences, with 0 as the default.
     */
    var playModel = 0
        @JvmName("playModelValue") get() = PreferencesUtil.getValue(applicationContext, PreferencesConstants.playModel_KEY, field) as Int
        @JvmName("playModelSet") set(status) {
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.playModel_KEY, status)
        }

    /*
     * 0:播放
     * 1:暂停
     * 2:停止播放
     * */
    var playStatus: Int
        /**
         * There is no backing field, and 2 is the default when nothing is stored, although
         * onCreate stores 1 on every launch.
         */
        @JvmName("playStatusValue") get() = PreferencesUtil.getValue(applicationContext, PreferencesConstants.playStatus_KEY, 2) as Int
        set(status) {
            PreferencesUtil.saveValue(applicationContext, PreferencesConstants.playStatus_KEY, status)
        }

    fun initUrl(){

    }
}
