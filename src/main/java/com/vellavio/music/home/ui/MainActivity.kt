/*
 * Runs the app's main screen: it builds the tabbed pager, starts and binds the background
 * services, registers the broadcast receivers, keeps the bottom mini-player in step with audio
 * broadcasts, and handles links and files opened from outside. The layout depends on the user's
 * location. refuseGPS resolves a "country-province" string from a cached preference or from two
 * network lookups, and initViewPage then picks either the four-tab layout (initView) or the
 * device-only layout (initDeviceView). Static state is shared across instances and other screens
 * through the companion object, MacCfg and CommonDefine. initService must run before onDestroy,
 * because onDestroy unregisters every receiver that initService creates.
 */
package com.vellavio.music.home.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.os.Messenger
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.apk.ApkUpdateDialog
import com.vellavio.music.audio.db.DownloadThreadDB
import com.vellavio.music.audio.manager.AudioPlayerManager
import com.vellavio.music.audio.model.DownloadMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.audio.receiver.MobliePhoneReceiver
import com.vellavio.music.audio.receiver.OnLineAudioReceiver
import com.vellavio.music.audio.receiver.PhoneReceiver
import com.vellavio.music.audio.receiver.SystemReceiver
import com.vellavio.music.audio.service.AudioPlayerService
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.IPCountry
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.chs.bean.CheckserialBean
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.bluetooth.bleState.BluetoothStateBroadcastReceive
import com.vellavio.music.chs.broadcast.NetWorkChangReceiver
import com.vellavio.music.utils.Tool
import com.vellavio.music.chs.mesh_box.MeshFragment
import com.vellavio.music.chs.mesh_box.MeshUtils
import com.vellavio.music.utils.GetRealPath
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.AlertDialog
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.UpdateUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.vellavio.music.view.NoScrollViewPager
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.ap.mt.m08.datastruct.MacCfg
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.cyvotra.bluetooth.SensesServiceOfCom
import com.flyco.tablayout.CommonTabLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.luck.picture.lib.tools.SPUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.orhanobut.hawk.Hawk
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The tab order set in initView fixes the pager indices used across this class: 0 is music, 1 is
 * device, 2 is the shop mall and 3 is "my". The device-only layout has a single device page.
 */
@Suppress("IfThenToElvis")
class MainActivity : BaseActivity() {

    /**
     * The fragments are created lazily by initView and reused when the layout is rebuilt. In the
     * device-only layout only deviceFragment is created.
     */
    var homeMusicFragment: HomeMusicFragment? = null
    var shoppMallFragment: ShoppMallFragment? = null
    var homeFragment: HomeFragment? = null
    private var mTabAdapter: TabFragmentPagerAdapter? = null
    /**
     * checkUriFile matches an incoming URI against this prefix. Whatever is left after the prefix
     * is removed becomes mallPath.
     */
    val mallUrl = "mall.shop.example://shareItemPath/"
    /**
     * Set by checkUriFile from a shop deep link. initView reads it when it first creates the shop
     * fragment, and passes it as the wake-up target only when the pager is also on page 2.
     */
    var mallPath: String? = ""

    /**
     * onDestroy calls this client's onDestroy only when the field is non-null.
     */
    var mlocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null

    //当前跳转的item位置,初始为首页
    companion object {
        /**
         * Assigned in onCreate, so it refers to the most recently created instance. Reading it
         * before any MainActivity has been created throws UninitializedPropertyAccessException.
         */
        lateinit var activityInstance: MainActivity
        /**
         * Pager index shared by every instance. initView and initDeviceView open on it,
         * setVpostion and checkUriFile write it, and onEvent uses it to decide whether music_menu
         * is shown.
         */
        var mCurrentItemPosition = 0
        /**
         * Holds the screen that called start. initDataAndEvent finishes it and clears the field,
         * so the caller is closed once the main screen is up.
         */
        private var oneKeyLoginActivity: Activity? = null

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(intent)
            oneKeyLoginActivity = context as Activity?
        }

        @JvmStatic
        fun start(context: Context, currentPosition: Int) {
            val intent = Intent(context, MainActivity::class.java)
            mCurrentItemPosition = currentPosition
            context.startActivity(intent)
            oneKeyLoginActivity = context as Activity?
        }

        @JvmStatic
        fun start(context: Context, url: String) {
            val intent = Intent(context, MainActivity::class.java).putExtra("url", url)
            context.startActivity(intent)
        }

        @JvmStatic
        fun finishStart(context: Context) {
            val intent = Intent(context, MainActivity::class.java).putExtra("logOut", true)
            context.startActivity(intent)
        }

        @JvmField
        var isoverseas = false
    }

    override fun layoutResId(): Int {
        return R.layout.activity_main
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return true
    }


    /**
     * 系统广播
     */
    @SuppressLint("CheckResult")
    override fun doSystemReceive(context: Context, intent: Intent) {

        // Handles only the actions listed below. Any other system action is ignored.
        when (intent.action) {
            SystemReceiver.ACTION_TOASTMESSAGE -> {
                //更新UI
                val stringExtra = intent.getStringExtra("com.vellavio.toast.message")
                ToastUtil.showToast(applicationContext, stringExtra)
            }

            // These two actions register and unregister the wired-headset receiver at runtime, on
            // top of the isWire check in initService.
            SystemReceiver.ACTION_OPENWIREMESSAGE -> mPhoneReceiver.registerReceiver(applicationContext)
            SystemReceiver.ACTION_CLOSEWIREMESSAGE -> mPhoneReceiver.unregisterReceiver(applicationContext)
            // Headphone unplugging and incoming SMS share one branch that asks the player to pause
            // through a broadcast.
            AudioManager.ACTION_AUDIO_BECOMING_NOISY, "android.provider.Telephony.SMS_RECEIVED" -> {
                val playStatus = mHPApplication.playStatus
                // The pause broadcast goes out only when the play status is 0 or 3. Every other
                // status leaves playback unchanged.
                if (playStatus == 0 || playStatus == 3) {
                    //播放状态 关闭
                    val intent = Intent("com.vellavio.pause.music")
                    intent.setFlags(1 shl 5)
                    sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Keeps the Messenger built from ServiceOfCom's binder. When the service disconnects, the last
     * Messenger is kept.
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            mServiceMessenger = Messenger(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {}
    }
    /**
     * The callbacks do nothing. With BIND_AUTO_CREATE, the binding alone creates the service and
     * keeps it alive while bound.
     */
    private val sensesconnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {}
        override fun onServiceDisconnected(name: ComponentName) {}
    }


    /**
     * Reacts to download broadcasts only for the track that is playing now. The current play-index
     * hash is compared with the message's taskId, so a null message or a different task does
     * nothing.
     */
    private fun doNetMusicReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (OnLineAudioReceiver.ACTION_ONLINEMUSICDOWNLOADING == action) {
            val downloadMessage = intent.getSerializableExtra("com.vellavio.dm.key") as DownloadMessage?
            if (mHPApplication.getPlayIndexHashID() == downloadMessage?.taskId) {

                // This call is made only when the downloading task is the current track.
                DownloadThreadDB.getDownloadThreadDB(applicationContext).getDownloadedSize(downloadMessage?.taskId, 1)
            }
        } else if (OnLineAudioReceiver.ACTION_ONLINEMUSICERROR == action) {
            // An error toast appears only when the failed download is the current track. Errors
            // for other tasks are silent.
            val downloadMessage = intent.getSerializableExtra("com.vellavio.dm.key") as DownloadMessage?
            if (mHPApplication.getPlayIndexHashID() == downloadMessage?.taskId) {
                ToastUtil.showToast(applicationContext, downloadMessage?.errorMsg)
            }
        }
    }


    /**
     * 音乐监听器
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        // Each action branch redraws the mini-player: title, singer, play and pause icons, seek
        // bar and cover image. Some branches also refresh the pop-up play list or the media
        // session.
        val action = intent.action
        // "null music" means nothing is loaded, so every view is reset to its empty default.
        if ("com.vellavio.null.music" == action) {
            //更新UI
            //设置歌名
            findViewById<MaterialTextView>(R.id.songNameTextView).setText(R.string.def_songName)
            findViewById<MaterialTextView>(R.id.songNameTextView).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            //设置歌手
            singerNameTextView()

            findViewById<ImageView>(R.id.pauseImageView).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.playImageView).setVisibility(View.VISIBLE)

            // With max, progress and secondary progress all 0, the bar shows nothing, and it is
            // disabled so it cannot be dragged.
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = false
            findViewById<ProgressBar>(R.id.seekbar_min).progress = 0
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            findViewById<ProgressBar>(R.id.seekbar_min).max = 0

            // The cover's tag is cleared before the empty-album drawable is loaded into it.
            findViewById<ImageView>(R.id.iv_pic)?.setTag(null)
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            Glide.with(context).load(bitmap).into(findViewById<ImageView>(R.id.iv_pic))

            //音乐列表刷新
            if (isPopViewShow() && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }

            updatePlaybackState()
        } else if ("com.vellavio.init.music" == action) {
            System.out.println("BUG 不是空数据返回B")
            // "init music" means a track is loaded but not playing, so the play icon is shown and
            // the bar is sized to the track length.
            val audioMessage = mHPApplication.getCurAudioMessage()
            val audioInfo = mHPApplication.getCurAudioInfo()
            // When audioInfo or its songsBean is null, Kotlin's null.toString() stores the literal
            // text "null" here, not a null.
            mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()

            findViewById<MaterialTextView>(R.id.songNameTextView).setText(audioInfo?.songName)
            // The quality marker is drawn on the title only when track info is present.
            audioInfo?.let {
                setPlayQuality(it, findViewById<MaterialTextView>(R.id.songNameTextView))
            }
            singerNameTextView(audioInfo?.singerName)

            findViewById<ImageView>(R.id.pauseImageView).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.playImageView).setVisibility(View.VISIBLE)
            // getStringTime parses the track length as a time on 1970-01-01, and 8 * 60 * 60 *
            // 1000 = 28,800,000 ms is added back. The parse uses UTC+8, so "00:03:30" gives
            // -28,590,000 and the sum is 210,000 ms, the bar's max.
            val playTime = StringUtil.getStringTime("1970-01-01 " + audioMessage?.audioInfo?.songsBean?.playtime) + 8 * 60 * 60 * 1000

            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
            // The Long length in milliseconds is narrowed to Int for the bar's max. For example,
            // 210,000 ms gives max 210000.
            findViewById<ProgressBar>(R.id.seekbar_min).max = playTime.toInt()
            // A missing message or progress starts the bar at 0.
            findViewById<ProgressBar>(R.id.seekbar_min).progress = audioMessage?.playProgress?.toInt() ?: 0
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            Glide.with(context).load(audioInfo?.songsBean?.albumimg).into(findViewById<ImageView>(R.id.iv_pic))
            //二级按钮显示
            if (isPopViewShow() && mPopPlayListAdapter != null) {
                // The pop-up list is refreshed only while it is showing and only when there is
                // track info to show.
                if (audioInfo != null) {
                    refreshPopData(audioInfo!!)
                }
            }
            // The media session is updated only when a current audio message exists.
            audioMessage?.let {
                putMediaSession(it)
            }
        } else if ("com.vellavio.service.play.music" == action) {
            System.out.println("BUG 不是空数据返回C")
            // "play music" swaps in the pause icon and moves the bar to the current position, then
            // refreshes the media metadata.
            val audioMessage = mHPApplication.getCurAudioMessage()
            findViewById<ImageView>(R.id.pauseImageView).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.playImageView).setVisibility(View.INVISIBLE)
            findViewById<ProgressBar>(R.id.seekbar_min).progress = audioMessage?.playProgress?.toInt() ?: 0
            if (audioMessage != null) {
                findViewById<ProgressBar>(R.id.seekbar_min).progress = audioMessage.playProgress.toInt()
            }
            if (audioMessage != null) {
                updateMetaData(audioMessage)
            }
        } else if ("com.vellavio.service.pause.music" == action) {
            // After a pause, the play icon is shown again and the playback state is pushed out.
            findViewById<ImageView>(R.id.pauseImageView).setVisibility(View.INVISIBLE)
            findViewById<ImageView>(R.id.playImageView).setVisibility(View.VISIBLE)
            updatePlaybackState()
        } else if ("com.vellavio.service.resume.music" == action) {
            // A resume shows the pause icon, the same as play, and updates the playback state.
            System.out.println("BUG 不是空数据返回F")
            findViewById<ImageView>(R.id.pauseImageView).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.playImageView).setVisibility(View.INVISIBLE)
            updatePlaybackState()
        } else if ("com.zlm.hp.service.seekto.music" == action) {
            // A seek is shown as playing: the pause icon is visible and the playback state is
            // refreshed.
            System.out.println("BUG 不是空数据返回E")
            findViewById<ImageView>(R.id.pauseImageView).setVisibility(View.VISIBLE)
            findViewById<ImageView>(R.id.playImageView).setVisibility(View.INVISIBLE)
            updatePlaybackState()
        } else if ("com.vellavio.service.playing.music" == action) {
            // This branch runs on each progress tick. When no current message exists, the bar and
            // metadata are left unchanged.
            val audioMessage = mHPApplication.getCurAudioMessage()
            if (audioMessage != null) {
                findViewById<ProgressBar>(R.id.seekbar_min).progress = audioMessage.playProgress.toInt()
                updateMetaData(audioMessage)
            }
        }

    }


    /**
     * 加载本地音乐数据
     */
    override fun loadData(isRestoreInstance: Boolean) {

        // The song list is loaded only on a fresh start. When the instance is restored, the data
        // already loaded is kept.
        if (!isRestoreInstance) {
            AudioPlayerManager.getAudioPlayerManager(applicationContext, mHPApplication)?.initSongInfoData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Records this instance for static access and clears TypeActivity's unlocked serial, so
        // every new main screen starts with it reset.
        super.onCreate(savedInstanceState)
        activityInstance = this
        TypeActivity.unlockedSerial = ""
    }

    @SuppressLint("CheckResult")
    override fun initDataAndEvent() {
        // Closes the screen that launched this one through start, then drops the reference so it
        // is not held.
        oneKeyLoginActivity?.apply { finish() }
        oneKeyLoginActivity = null
        val intent = Intent(mContext, ServiceOfCom::class.java)
        // ServiceOfCom is bound through mContext. The SensesServiceOfCom bind sits in its own try
        // so a failure there does not stop the rest of setup.
        mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        try {
            bindService(Intent(this, SensesServiceOfCom::class.java), sensesconnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }

        // A "url" extra from start(context, url) opens the web view on top of the main screen.
        getIntent().getStringExtra("url")?.let {
            MyWebViewActivity.start(this, it, "")
        }


        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        // Services and receivers are set up before the incoming file or link is checked.
        // initLocationPermission then decides which pager layout to build, often after a network
        // reply.
        initService()
        //获取传递的信息
        checkUriFile(getIntent())
        initLocationPermission()

        //初始化Hawk
        Hawk.init(this).build()


        // The bottom delete bar forwards its clicks to the mesh fragment when one is set.
        findViewById<LinearLayout>(R.id.layout_mesh_delete).setOnClickListener {
            meshFragment?.clickSelectDelete()
        }
    }

    /**
     * Edit mode shows the bottom delete bar with a white status bar. Leaving edit mode hides the
     * bar and restores the tinted status-bar colour.
     */
    fun statusBar(isEdit: Boolean) {
        if (isEdit) {
            findViewById<RelativeLayout>(R.id.layout_bottom_delete).visibility = View.VISIBLE
            setStatusBarColor(Color.parseColor("#FFFFFF"))
        } else {
            findViewById<RelativeLayout>(R.id.layout_bottom_delete).visibility = View.GONE
            setStatusBarColor(Color.parseColor("#B7D3F0"))

        }
    }
    //定位权限初始化

    fun initLocationPermission() {
        // No permission is requested here. The call only starts the location check that picks the
        // layout.
        refuseGPS()
    }

    /**
     * Handles a URI passed in the intent: either a shop deep link, or a sound-effect file to
     * import.
     */
    private fun checkUriFile(intent: Intent?) {

        val uri = intent?.data

        // The import state from any earlier intent is cleared first, so a stale file is never
        // offered again when this intent carries no URI or an unsupported one.
        MacCfg.LOAD_SEFF_FROM_OTHER_PathName = ""
        CommonDefine.BT_AudioData = null
        CommonDefine.BT_AudioData_MachineType = ""

        println("==BUG==  intent  $intent")
        println("==BUG==  uri  $uri")


        // An intent with no data stops here, after the reset.
        if (uri != null) {
            try {

                if (uri.toString().contains(mallUrl)) {
                    //选中商城标签页面
                    mallPath = uri.toString().replace(mallUrl, "")
                    // A link that is only the prefix leaves mallPath empty, and nothing happens.
                    if (!TextUtils.isEmpty(mallPath)) {
                        //强制跳转商城，并刷新支付结果
                        mCurrentItemPosition = 2
                        // If the shop fragment is already attached, it is refreshed directly.
                        // Otherwise initView passes mallPath to it when it is first created.
                        setVpostion(2)
                        if (shoppMallFragment != null && shoppMallFragment!!.isAdded) {
                            shoppMallFragment!!.type = ShoppMallFragment.SHOP_WAKEUP
                            shoppMallFragment!!.RefreshPayStatus(mallPath!!)
                        }

                    }

                } else {

                    // Any URI that is not a shop link is treated as a file to import. A notice
                    // about storage access is shown while storage read and write permissions are
                    // requested.
                    val utils = VoiceWakeuperUtils.getInstance()
                    utils.showAuthorityToast(this, PreferencesConstants.ath_storage)
                    RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe { aBoolean ->
                                VoiceWakeuperUtils.getInstance().dimissAuthority()
                                // The notice is dismissed whatever the answer. Only a grant goes
                                // on to resolve the file's real path.
                                if (aBoolean!!) {
                                    MacCfg.LOAD_SEFF_FROM_OTHER_PathName = GetRealPath.getFileAbsolutePath(mContext, uri)

                                    println("==BUG==  PathName  ${MacCfg.LOAD_SEFF_FROM_OTHER_PathName}")

                                    // Only paths ending in ".jsah" or ".jssh" are parsed. Other
                                    // files, or a path that cannot be resolved, are dropped
                                    // without any message.
                                    if (MacCfg.LOAD_SEFF_FROM_OTHER_PathName != null && (MacCfg.LOAD_SEFF_FROM_OTHER_PathName?.endsWith(".jsah")!! || MacCfg.LOAD_SEFF_FROM_OTHER_PathName?.endsWith(".jssh")!!)) {
                                        // The parsed JSON is kept in CommonDefine so TypeActivity
                                        // can apply it after the next screen opens.
                                        CommonDefine.BT_AudioData = GetRealPath.getSEFFFile(MacCfg.LOAD_SEFF_FROM_OTHER_PathName)
                                        // The machine type in data_info decides whether the open
                                        // dialog or the add-machine dialog follows; a file without
                                        // one shows neither.
                                        CommonDefine.BT_AudioData_MachineType = CommonDefine.BT_AudioData?.optJSONObject("data_info")?.optString("data_machine_type") ?: ""
                                        println("==BUG==  MachineType  ${CommonDefine.BT_AudioData_MachineType}")
                                        // The dialog shown depends on whether the file's machine
                                        // type is already installed locally.
                                        showDialog()
                                    }
                                } else {
                                    // The refusal toast reuses the camera-permission message text.
                                    ToastUtil.showToast(
                                            this@MainActivity,
                                            getString(R.string.text_missing_camera_permission)
                                    )
                                }
                            }

                }

            } catch (e: Exception) {
                // Failures while reading the URI or requesting permissions are logged and
                // swallowed, so a bad link never crashes the main screen.
                println("==BUG==  错误")
                e.printStackTrace()
            }

        }
    }


    /**
     * The machine type counts as installed when a file name under "<save path>/zip" equals it
     * exactly. If it matches, the open dialog follows; if not, the add dialog does. An empty type
     * shows nothing.
     */
    private fun showDialog() {
        //判断导入的音效机器类型是否添加
        var isAdd = false
        if (CommonDefine.BT_AudioData_MachineType.isNotEmpty()) {
            //找到机器类型
            for (i in Tool.getAllDataFileName(Tool.getSavePath(mContext) + "/zip")) {
                if (i == CommonDefine.BT_AudioData_MachineType) {
                    isAdd = true
                    break
                }
            }

            if (isAdd) {
                showOpenMachineDialog()
            } else {
                showAddMachineDialog(CommonDefine.BT_AudioData_MachineType)
            }
        }
    }

    /**
     * Looks up the saved DSP device whose mac_name equals the file's machine type. The last match
     * wins, and no match leaves both name and uuid empty.
     */
    private fun showOpenMachineDialog() {

        var macname = ""
        var uuid = ""
        var devices: List<TopadBean>? = null
        if (UserHelper.getDSPDevices() != null) {
            devices = UserHelper.getDSPDevices()
            if (devices!!.size > 0) {
                for (i in 0 until devices!!.size) {

                    if (devices!![i].mac_name == CommonDefine.BT_AudioData_MachineType) {
                        macname = devices!![i].mac_name
                        uuid = devices!![i].uuid
                    }
                }
            }
        }
        // When the file is for the machine that is connected now ("YES"), TypeActivity opens at
        // once with matching=true. Otherwise the user confirms first, and TypeActivity opens with
        // isNewAudioData=true to apply the data after connecting.
        if (CommonDefine.BT_AudioData_MachineType == CommonDefine.MacType && CommonDefine.ConnectState == "YES") {
            val bundle = Bundle()
            bundle.putString("deviceName", macname)
            bundle.putString("uuid", uuid)
            bundle.putBoolean("matching", true)
            val intent = Intent(mContext, TypeActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            AlertDialog(this).builder().setGone().setTitle("系统消息")
                    .setMsg("接收到一个音效文件数据，连接机器后，会自动更新！")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("好的") {
                        val bundle = Bundle()
                        bundle.putString("deviceName", macname)
                        bundle.putString("uuid", uuid)
                        bundle.putBoolean("isNewAudioData", true)
                        val intent = Intent(mContext, TypeActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }.show()
        }
    }


    /**
     * An informational dialog only: its button closes it and starts no action.
     */
    private fun showAddMachineDialog(machine: String) {
        AlertDialog(this).builder().setGone().setTitle("系统消息")
                .setMsg("接收到一个音效文件数据，未找到" + machine + "，请前往添加设备")
                .setPositiveButton("好的") { }.show()
    }


    /**
     * Handles intents delivered to a running instance: logout, a tab switch, and then the same URI
     * handling as at startup.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val b = intent?.getBooleanExtra("logOut", false)
        // finish() does not return, so the tab switch and URI check below still run during this
        // call.
        if (b == true) {
            finish()
        }
        // A "Vpostion" extra of -1, or a missing extra, leaves the current tab unchanged.
        val position: Int? = intent?.getIntExtra("Vpostion", -1)
        if (position != -1) {
            setVpostion(position!!)
        }
        println("==BUG==  onNewIntent  ${intent?.data}")
        checkUriFile(intent)
    }

    /**
     * Does nothing when the pager is already on that page. Otherwise it keeps the pager, the tab
     * bar and the static position in step, and hides the mini-player menu only on the shop page
     * (2).
     */
    override fun setVpostion(position: Int) {
        if (findViewById<NoScrollViewPager>(R.id.viewPager).getCurrentItem() != position) {
            findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(position)
            findViewById<CommonTabLayout>(R.id.common_tablayout_main).setCurrentTab(position)
            mCurrentItemPosition = position
            if (position == 2) {
                findViewById<LinearLayout>(R.id.music_menu).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.music_menu).visibility = View.VISIBLE
            }
        }
    }


    /**
     * Fetches the latest APK info on an IO thread and handles the reply on the main thread. A
     * dialog appears only when the response code is 0 and UpdateUtil reports that the version
     * differs. Network errors are ignored.
     */
    fun checkUp() {
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .getNewApk()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { newApkBaseResponse ->

                    if (newApkBaseResponse.code == 0) {
                        if (UpdateUtil.needUpdate(this@MainActivity, newApkBaseResponse.data.version)) {
                            //版本不一致 升级
                            val apkUpdateDialog = ApkUpdateDialog(this@MainActivity)
                                    .setData(newApkBaseResponse.data)
                                    .setCancle(false)
                            // The dialog is built with setCancle(false) before it is shown.
                            apkUpdateDialog.show()
                        }
                    }
                }, Consumer<Throwable> { })


    }


    /**
     * Builds the full four-tab layout. A fresh adapter is created on every call, but existing
     * fragment instances are reused, so state kept in those objects survives a rebuild.
     */
    private fun initView() {
        setShowNavigation(true)
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter!!.cleanTabList()
        if (homeMusicFragment == null) {
            homeMusicFragment = HomeMusicFragment()
        }
        if (shoppMallFragment == null) {
            shoppMallFragment = ShoppMallFragment()
            val bundle = Bundle()
            // The shop opens in wake-up mode with the deep-link path only when a path exists and
            // page 2 is the page to open. Otherwise it opens its main page.
            if (!TextUtils.isEmpty(mallPath) && mCurrentItemPosition == 2) {
                bundle.putString(ShoppMallFragment.JUMP_TYPE, ShoppMallFragment.SHOP_WAKEUP)
                bundle.putString(ShoppMallFragment.JUMP_BEAN, mallPath)
                findViewById<LinearLayout>(R.id.music_menu).visibility = View.GONE

            } else {
                bundle.putString(ShoppMallFragment.JUMP_TYPE, ShoppMallFragment.SHOP_MAIN)
            }
            shoppMallFragment?.arguments = bundle

        }
        if (deviceFragment == null) {
            deviceFragment = DeviceFragment()
        }


        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        isoverseas = false
        // The order of these addTab calls defines the indices 0 to 3 that setVpostion,
        // checkUriFile and onEvent rely on.
        mTabAdapter!!.addTab(homeMusicFragment, getString(R.string.text_music))
        mTabAdapter!!.addTab(deviceFragment, getString(R.string.text_device))
        mTabAdapter!!.addTab(shoppMallFragment, getString(R.string.text_shop_mall))
        mTabAdapter!!.addTab(homeFragment, getString(R.string.text_my))
        findViewById<NoScrollViewPager>(R.id.viewPager).setAdapter(mTabAdapter)
        // An offscreen limit of 4 keeps all four pages alive at once, so the isAdded checks in
        // onEvent reach every fragment.
        findViewById<NoScrollViewPager>(R.id.viewPager).setOffscreenPageLimit(4)
        findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(mCurrentItemPosition)
        findViewById<LinearLayout>(R.id.music_menu).visibility = View.VISIBLE
        findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility = View.VISIBLE
        showBottomNavigation()


    }

    /**
     * Builds the one-tab, device-only layout used outside the allowed region or when no location
     * is known. The tab bar and mini-player menu are hidden, and voice wake-up is turned off.
     */
    private fun initDeviceView() {
        setWakeuper(false)
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter!!.cleanTabList()
        if (deviceFragment == null) {
            deviceFragment = DeviceFragment()
        }
        isoverseas = true
        mTabAdapter!!.addTab(deviceFragment, getString(R.string.text_device))
        findViewById<NoScrollViewPager>(R.id.viewPager).setAdapter(mTabAdapter)
        findViewById<NoScrollViewPager>(R.id.viewPager).setOffscreenPageLimit(1)
        findViewById<NoScrollViewPager>(R.id.viewPager).setCurrentItem(mCurrentItemPosition)
        findViewById<LinearLayout>(R.id.music_menu).visibility = View.GONE
        findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility = View.GONE
        // The loading indicator shown by refuseGPS or getIpLocation is hidden here.
        hideMainLoading()


    }

    /**
     * 开启服务
     */
    private fun initService() {
        // 注册Eventbus
        EventBus.getDefault().register(this)
        //开启播放服务
        startService(AudioPlayerService::class.java)
        //注册音频监听
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
        //注册网络音频下载状态广播
        mOnLineAudioReceiver = OnLineAudioReceiver(applicationContext, mHPApplication)
        mOnLineAudioReceiver.setOnlineAudioReceiverListener(mOnlineAudioReceiverListener)
        mOnLineAudioReceiver.registerReceiver(applicationContext)
        //注册系统监听
        mSystemReceiver = SystemReceiver(applicationContext, mHPApplication)
        mSystemReceiver.setSystemReceiverListener(mSystemReceiverListener)
        mSystemReceiver.registerReceiver(applicationContext)
        //注册网络监听
        netWorkChangReceiver = NetWorkChangReceiver()
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED") // wifi当前的状态
        filter.addAction("android.net.wifi.STATE_CHANGE") // wifi已连接
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE") // 网络连接发生改变
        registerReceiver(netWorkChangReceiver, filter)

        // The phone receiver is always created but registered only when isWire is set. onDestroy
        // checks the same flag before unregistering it.
        mPhoneReceiver = PhoneReceiver()
        if (mHPApplication.isWire) {
            mPhoneReceiver.registerReceiver(applicationContext)
        }

        //注册蓝牙监听
        registerBluetoothReceiver()

        // The mobile-phone receiver is registered unconditionally and unregistered in onDestroy.
        mMobliePhoneReceiver = MobliePhoneReceiver(applicationContext, mHPApplication)
        mMobliePhoneReceiver.registerReceiver(applicationContext)


        //服务断开后重启
        mCheckServiceHandler.postDelayed(mCheckServiceRunnable, mCheckServiceTime.toLong())
    }

    /**
     * Undoes initService. EventBus, the service-check callback, the audio service and each
     * receiver are released before super.onDestroy.
     */
    override fun onDestroy() {
        // 解绑eventBus
        EventBus.getDefault().unregister(this)
        // The pending service-check runnable is removed before the audio service is stopped.
        mCheckServiceHandler.removeCallbacks(mCheckServiceRunnable)
        //销毁音乐服务
        val intent = Intent(this, AudioPlayerService::class.java)
        mHPApplication.stopService(intent)
        mAudioBroadcastReceiver.unregisterReceiver(applicationContext)
        //网络音频服务注销
        mOnLineAudioReceiver.unregisterReceiver(applicationContext)
        //系统广播注销
        mSystemReceiver.unregisterReceiver(applicationContext)
        unregisterReceiver(netWorkChangReceiver)

        // This mirrors the isWire check used at registration.
        if (mHPApplication.isWire) {
            mPhoneReceiver.unregisterReceiver(applicationContext)
        }
        stopService(Intent(this, ServiceOfCom::class.java))
        mMobliePhoneReceiver.unregisterReceiver(applicationContext)
        if (null != mlocationClient) {
            mlocationClient!!.onDestroy()
        }
        super.onDestroy()
    }

    /**
     * If the audio service was stopped while the app is still open, it is restarted, and the
     * application records that it was force-destroyed.
     */
    override fun onResume() {
        super.onResume()
        //判断服务在后台是否停止 app是否退出
        //如果没有退出 并且服务停止了 重新开启
        if (!isServiceRunning(AudioPlayerService::class.java.name)
                && !mHPApplication.isAppClose
        ) {
            startService(AudioPlayerService::class.java)
            mHPApplication.isPlayServiceForceDestroy = true
            LogUtils.e("resume时，重新启动音频播放服务广播")
        }
    }


    /**
     * Set by connection when ServiceOfCom binds. It stays null until then.
     */
    private var mServiceMessenger: Messenger? = null


    /**
     * 判断网络
     */

    private lateinit var netWorkChangReceiver: NetWorkChangReceiver
    /**
     * These lateinit receivers are assigned only in initService. Touching them earlier, for
     * example in onDestroy before initService has run, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOnLineAudioReceiver: OnLineAudioReceiver
    private lateinit var mPhoneReceiver: PhoneReceiver
    private lateinit var mMobliePhoneReceiver: MobliePhoneReceiver


    /**
     * 网络音频下载Receiver
     */
    private val mOnlineAudioReceiverListener = object : OnLineAudioReceiver.OnlineAudioReceiverListener {
        // Passes only non-null intents on to doNetMusicReceive.
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                doNetMusicReceive(context, intent)
            }
        }
    }


    /**
     * Checked for null at every use: the delete button, the back key and network events.
     */
    var meshFragment: MeshFragment? = null

    /**
     * Created once and reused if registerBluetoothReceiver is called again.
     */
    private var mReceive: BluetoothStateBroadcastReceive? = null

    /**
     * Present in both layouts, and created by whichever of initView or initDeviceView runs first.
     */
    var deviceFragment: DeviceFragment? = null

    /**
     * Registers the Bluetooth receiver for adapter on/off changes and for device connect and
     * disconnect events.
     */
    private fun registerBluetoothReceiver() {
        if (mReceive == null) {
            mReceive = BluetoothStateBroadcastReceive()
            //注册蓝牙 brocastReceiver
        }
        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF")
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON")
        registerReceiver(mReceive, filter)
    }

    /**
     * 首页显示 设备页面隐藏功能
     *
     */
    fun visibilitySetting(visibility: Boolean) {
        //是否显示功能设置
        homeMusicFragment?.visibilitySetting(visibility)
    }

    //GPS判断
    private fun refuseGPS() {
        // A cached address is used directly unless the restore flag is set. In every other case
        // the restore flag is cleared, a loading indicator is shown, and the public IP is looked
        // up again.
        val mAddress = SPUtils.getInstance().getString(PreferencesConstants.ADDRESS_ABROAD, "")
        val isRestore = SPUtils.getInstance().getBoolean(PreferencesConstants.ADDRESS_RESTORE, false)
        if (!TextUtils.isEmpty(mAddress) && !isRestore) {
            getIpLocationLocation()
        } else {
            //如果是登录，。存储ip地址信息 再次进入检测
            SPUtils.getInstance().put(PreferencesConstants.ADDRESS_RESTORE, false)
            showMainLoading()
            OkGo.get<String?>("https://www.ipplus360.com/getIP").execute(object : StringCallback() {
                override fun onSuccess(response: Response<String?>) {
                    // runCatching turns a malformed body into null, so a bad reply falls back to
                    // the cached address instead of throwing.
                    val data = runCatching { Gson().fromJson(response.body(), CheckserialBean::class.java) }.getOrNull()
                    if (data != null && data.code != null && data.code == 200) {
                        val ip = data.data
                        // isRestore is the value read before the flag was cleared, so a restore
                        // still resets the page in getIpLocation.
                        getIpLocation(ip, isRestore)
                        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD_IP, data.data)
                        return
                    }
                    getIpLocationLocation()
                }

                override fun onError(response: Response<String?>) {
                    getIpLocationLocation()
                }
            })
        }
    }

    /**
     * Asks the app's backend for the location of the IP. Code 0 builds a "country-province"
     * string, chooses the layout from it and caches it. Any other code or a network error falls
     * back to the cached value.
     */
    private fun getIpLocation(ip: String, isRestore: Boolean) {
        showMainLoading()
        OkGo.get<String?>(TypeActivity.Url + "/getIpAddressInfo").params("ip", ip).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String?>) {
                val data = Gson().fromJson(response.body(), IPCountry::class.java)
                if (data != null && data.code == 0) {
                    // On a restore the pager opens on the first page rather than the last saved
                    // position.
                    if (isRestore) {
                        mCurrentItemPosition = 0
                    }
                    // For example, country "中国" and province "广东" give the string "中国-广东".
                    val country = data.data.country + "-" + data.data.province
                    initViewPage(country)
                    SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, country)
                } else {
                    getIpLocationLocation()
                }
            }

            override fun onError(response: Response<String?>) {
                getIpLocationLocation()
            }
        })
    }

    /**
     * The fallback when no fresh location is available. With no cached address the device-only
     * layout is built and a location-limit toast is shown. Otherwise the cached address decides
     * the layout.
     */
    private fun getIpLocationLocation() {
        val mAddress: String = SPUtils.getInstance().getString(PreferencesConstants.ADDRESS_ABROAD, "")
        if (TextUtils.isEmpty(mAddress)) {
            initDeviceView()
            ToastUtil.showCustomToast(getString(R.string.text_limit_location))

        } else {
            initViewPage(mAddress)
        }
    }

    /**
     * The full layout is built only when the country part is "中国" and the province part contains
     * none of 香港, 澳门 or 台湾. "中国-广东" gives initView, while "中国-香港" or "美国-加州" gives the device
     * layout and the toast.
     */
    private fun initViewPage(address: String) {
        val addressArray: List<String> = address.split("-")
        if (addressArray[0] == "中国" && !addressArray[1].contains("香港") && !addressArray[1].contains("澳门") && !addressArray[1].contains("台湾")) {
            initView()
        } else {
            initDeviceView()
            ToastUtil.showCustomToast(getString(R.string.text_limit_location))
        }
    }

    fun showMainLoading() {
        showLoading()
    }

    fun hideMainLoading() {
        hideLoading()
    }

    /**
     * The back key leaves mesh delete mode first, clearing both selection lists. Next it lets the
     * shop page go back if it can. Only when neither applies does the default behaviour run.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (meshFragment != null && meshFragment!!.isEditDelete) {
                    MeshUtils.intCheckDeleteList.clear()
                    MeshUtils.intCheckDeleteSceneList.clear()
                    meshFragment!!.refreshEditValue(false)
                    return true
                } else if (shoppMallFragment != null && shoppMallFragment!!.goBack()) {
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }



    /**
     * 位置信息是否打开
     *
     * @return
     */
    fun isLocServiceEnable(): Boolean {
        // Returns true when either the GPS or the network location provider is enabled, and false
        // only when both are off.
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        var bool = false
        // 获取所有可用的位置提供器
        val GPSProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val NetWorkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!GPSProvider && !NetWorkProvider) {
            bool = false
        } else {
            bool = true
        }
        return bool
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {

        // Only the network-change event is handled. Any other string posted to EventBus is
        // ignored.
        when (event) {
            NetWorkChangReceiver.NET_WORD_CHANGE -> {
                // The location check runs again, so the layout can switch between full and
                // device-only when the network changes.
                refuseGPS()
                // Each fragment is refreshed only if it is attached, which makes this safe while a
                // fragment is not yet part of the pager.
                if (null != homeMusicFragment && homeMusicFragment!!.isAdded) {
                    homeMusicFragment!!.getHomeMusicDataNew()
                }
                if (null != deviceFragment && deviceFragment!!.isAdded) {
                    deviceFragment!!.setUserInfo()
                    deviceFragment!!.getViewInfo()
                }

                if (null != shoppMallFragment && shoppMallFragment!!.isAdded) {
                    shoppMallFragment!!.loadUrl()
                }
                if (null != homeFragment && homeFragment!!.isAdded) {
                    homeFragment!!.getUserInfo()
                    homeFragment!!.checkUpAppVersion()
                }
                if (null != meshFragment && meshFragment!!.isAdded) {
                    meshFragment!!.refreshConnected()
                }

                //判断完网络 再次判断子栏是否隐藏情况
                if (mCurrentItemPosition == 3 || mCurrentItemPosition == 2) {
                    // After the refresh, the mini-player menu is hidden on pages 2 and 3 and shown
                    // on all other pages.
                    findViewById<LinearLayout>(R.id.music_menu).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.music_menu).visibility = View.VISIBLE
                }

            }

        }
    }

}
