/*
 * Provides the shared base for the app's screens. It wraps each subclass layout in a common root
 * and drives a bottom mini-player and tab bar, a slide-up play queue, a media session, loading
 * dialogs and a double-back exit. onCreate calls the subclass hooks in a fixed order: layoutResId
 * inside setContentView, then initDataAndEvent, then loadData(false) on a background thread. The
 * controls send broadcasts such as play, pause, resume, next and init, carrying an AudioMessage
 * under one extra key. The current queue, track, message, play status and play mode live in the
 * shared HPApplication, and status 0 is the one treated as playing.
 */
package com.vellavio.music.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellavio.music.R
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.audio.receiver.SystemReceiver
import com.vellavio.music.audio.service.AudioPlayerService
import com.vellavio.music.audio.utils.ColorUtil
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.base.help.AndroidSystemHelper
import com.vellavio.music.base.lifecycle.IActivityLifecycleable
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.PlayDetailActivity
import com.vellavio.music.ui.adapter.PlayPopMusicAdapter
import com.vellavio.music.ui.widgets.LinearLayoutRecyclerView
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.FastClickUtils
import com.vellavio.music.utils.MultiLanguageUtil
import com.vellavio.music.utils.SharedPreferencesUtil
import com.vellavio.music.utils.StatusBarOptions
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.vellavio.music.view.TabEntity
import com.ap.mt.m08.util.ToolsUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.trello.rxlifecycle2.android.ActivityEvent
import com.umeng.socialize.UMShareAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus

/**
 * Subclasses implement the five abstract hooks. The view tree built in setContentView must contain
 * R.id.music_menu, R.id.common_tablayout_main and R.id.iv_voice_anim, because onCreate uses those
 * views without null checks.
 */
abstract class BaseActivity : AppCompatActivity(), IActivityLifecycleable {

  /**
   * Returned unchanged by provideLifecycleSubject, so every RxLifecycle binding made through this
   * activity observes this one subject; a BehaviorSubject replays its latest event to each new
   * subscriber.
   */
  private val mLifecycleSubject = BehaviorSubject.create<ActivityEvent>()
  var mContext: Activity by Delegates.notNull()
    @JvmName("mContextValue") get
  lateinit var mSystemReceiver: SystemReceiver
  lateinit var mAudioBroadcastReceiver: AudioBroadcastReceiver
    @JvmName("mAudioBroadcastReceiverValue") get
    @JvmName("mAudioBroadcastReceiverSet") set
  /**
   * Becomes true as soon as showPopViewHandler starts the slide-in, and false only when the hide
   * animation ends.
   */
  var isPopViewShow = false
    @JvmName("isPopViewShowValue") get
  /**
   * Cached from isShowMusicMenu and isShowMusicMarginBottom in onCreate.
   */
  var mShowMusicMenu = false
  var mMenuMarginBottom = false
  /**
   * Recreated on each putMediaSession call and released in onDestroy.
   */
  var mSession: MediaSession? = null
  /**
   * When true, tapping the mini-player finishes this screen instead of opening PlayDetailActivity.
   */
  open var isDriving = false
  lateinit var mHPApplication: HPApplication
    @JvmName("mHPApplicationValue") get
  /**
   * A new adapter is built every time showPopView runs; refreshPopData and the delete handler work
   * on its data list.
   */
  var mPopPlayListAdapter: PlayPopMusicAdapter? = null
    @JvmName("mPopPlayListAdapterValue") get
  /**
   * Root of the queue overlay inflated from the ViewStub. It stays null until initListPopView
   * runs, and showPopView relies on that to inflate only once.
   */
  var mListPopLinearLayout: RelativeLayout? = null
  private var mCurPLSizeTv: TextView? = null
  private var mCurRecyclerView: LinearLayoutRecyclerView? = null
  private var mPopMenuRelativeLayout: RelativeLayout? = null
  var modeAll: ImageView? = null
  var modeOne: ImageView? = null
  var modeRandom: ImageView? = null
  /**
   * Read once in onCreate after initDataAndEvent, so a subclass must call setShowNavigation before
   * or inside initDataAndEvent for the tab bar to show at creation; showBottomNavigation can still
   * show it later.
   */
  var isShowNavigation = false
    @JvmName("isShowNavigationSet") set
  var REFRESH = "refresh"
  /**
   * When true, onResume starts VoiceWakeuperUtils, and onPause stops it and hides R.id.frame.
   */
  var isWakeuper = true
    @JvmName("isWakeuperSet") set

  // Java-style accessors that subclasses call
  fun getMContext() = mContext
  fun getMAudioBroadcastReceiver() = mAudioBroadcastReceiver
  fun setMAudioBroadcastReceiver(receiver: AudioBroadcastReceiver) { mAudioBroadcastReceiver = receiver }
  fun isPopViewShow() = isPopViewShow
  fun getMHPApplication() = mHPApplication
  fun getMPopPlayListAdapter() = mPopPlayListAdapter
  fun setShowNavigation(show: Boolean) { isShowNavigation = show }
  fun setWakeuper(wakeuper: Boolean) { isWakeuper = wakeuper }
  fun getMAudioReceiverListener() = mAudioReceiverListener
  fun setMCurPlayIndexHash(hash: String) { mCurPlayIndexHash = hash }

  //region -------------其他工具方法----------------
  fun isServiceRunning(serviceName: String): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningServices = activityManager.getRunningServices(Integer.MAX_VALUE).iterator()
    while (runningServices.hasNext()) {
      if (serviceName == runningServices.next().service.className) {
        return true
      }
    }
    return false
  }

  /**
   * Starts cls only when isServiceRunning reports it absent. From Android O, a service started
   * with startForegroundService must call startForeground shortly after, so cls has to do that.
   */
  fun startService(cls: Class<*>) {
    if (!isServiceRunning(cls.name)) {
      val intent = Intent(this@BaseActivity.applicationContext, cls)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(intent)
      } else {
        startService(intent)
      }
    }
  }
  //endregion

  override fun provideLifecycleSubject(): Subject<ActivityEvent> {
    return mLifecycleSubject
  }

  /**
   * layoutResId supplies the content that setContentView wraps. initDataAndEvent runs on the main
   * thread after the window setup. loadData runs on a background thread from onCreate with false,
   * and on the main thread from onRestoreInstanceState with true, so on restore it runs twice.
   */
  protected abstract fun layoutResId(): Int
  protected abstract fun initDataAndEvent()
  protected abstract fun loadData(isRestoreInstance: Boolean)
  protected abstract fun isShowMusicMenu(): Boolean
  protected abstract fun isShowMusicMarginBottom(): Boolean
  /**
   * Receives each non-null intent passed to mAudioReceiverListener; does nothing unless
   * overridden.
   */
  protected open fun doAudioReceive(context: Context, intent: Intent) {

  }

  /**
   * Receives each non-null intent passed to mSystemReceiverListener; does nothing unless
   * overridden.
   */
  protected open fun doSystemReceive(context: Context, intent: Intent) {

  }

  //region -------------BOTTOM MENU----------------
  private fun initBottomMenu() {
    // Wires the mini-player bar: a tap on the bar opens the play detail screen, the next button
    // broadcasts a next request, and the play and pause buttons each act only in the status that
    // matches them.
    findViewById<LinearLayout>(R.id.music_menu).visibility = View.VISIBLE
    findViewById<LinearLayout>(R.id.music_menu).setOnClickListener {
      // A null or empty queue makes the bar ignore taps. After that the driving, network and
      // fast-click checks run in that order, and the first one that applies ends the click.
      if (mHPApplication.curAudioInfos == null || mHPApplication.curAudioInfos!!.isEmpty()) {
        return@setOnClickListener
      }

      if (isDriving) {
        finish()
        return@setOnClickListener
      }
      if (!NetUtil.isNetworkAvailable(applicationContext)) {
        ToastUtil.showToast(applicationContext, getString(R.string.text_data_fail))
        return@setOnClickListener
      }
      if (FastClickUtils.isFastClick()) {
        return@setOnClickListener
      }
      PlayDetailActivity.start(this, this.isDriving)
    }
    findViewById<ImageView>(R.id.iv_next).setOnClickListener {
      if (FastClickUtils.isFastClick()) {
        return@setOnClickListener
      }
      // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in stopped packages;
      // every playback broadcast in this class sets it.
      val intent = Intent("com.vellavio.next.music")
      intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
      mContext.sendBroadcast(intent)
    }
    BitmapFactory.decodeResource(resources, R.drawable.album_empty)
    val imageView = findViewById<ImageView>(R.id.iv_pic)
    // Unlike the rest of the bar, the play and pause buttons are optional in the layout, so each
    // one is wired only when it is found.
    if (findViewById<ImageView>(R.id.playImageView) != null) {
      findViewById<ImageView>(R.id.playImageView).setOnClickListener {
        // Status 1 resumes the stored message, and a track whose type is not 1 needs a network
        // connection first. Any other status replays the stored message after attaching the
        // current track to it, provided both exist.
        if (mHPApplication.playStatus == 1) {
          val curAudioInfo = mHPApplication.curAudioInfo

          if (curAudioInfo != null) {
            if (curAudioInfo.type != 1 && !NetUtil.isNetworkAvailable(mHPApplication)) {
              ToastUtil.showToast(applicationContext, getString(R.string.text_open_net))
              return@setOnClickListener
            }
            val msg = mHPApplication.curAudioMessage
            val intent = Intent("com.vellavio.resume.music")
            intent.putExtra("com.vellavio.am.key", msg)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(intent)
          }
        } else {
          val msg = mHPApplication.curAudioMessage
          if (msg != null) {
            val curAudioInf = mHPApplication.curAudioInfo
            if (curAudioInf != null) {
              msg.audioInfo = curAudioInf
              val intent = Intent("com.vellavio.play.music")
              intent.putExtra("com.vellavio.am.key", msg)
              intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
              sendBroadcast(intent)
            }
          }
        }
      }
    }

    if (findViewById<ImageView>(R.id.pauseImageView) != null) {
      findViewById<ImageView>(R.id.pauseImageView).setOnClickListener {
        // Pause is sent only from status 0, the status isPlaying treats as playing.
        if (mHPApplication.playStatus == 0) {
          val intent = Intent("com.vellavio.pause.music")
          intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
          sendBroadcast(intent)
        }
      }
    }
  }

  /**
   * Shows the text in singerNameTextView, or hides the view when the text is null or empty; the
   * default argument therefore hides it.
   */
  open fun singerNameTextView(text: String? = "") {
    if (!TextUtils.isEmpty(text)) {
      findViewById<TextView>(R.id.singerNameTextView).visibility = View.VISIBLE
      findViewById<TextView>(R.id.singerNameTextView).text = text
    } else {
      findViewById<TextView>(R.id.singerNameTextView).visibility = View.GONE
    }
  }

  private fun initBottomNavigation() {
    // Builds four tabs whose title, selected icon and unselected icon are matched by index, so the
    // three arrays must keep the same length and order.
    var mTabEntities: ArrayList<CustomTabEntity> = arrayListOf()
    val mTitles: Array<String> =
      arrayOf(
        getString(R.string.text_music),
        getString(R.string.text_device),
        getString(R.string.text_shop_mall),
        getString(R.string.text_my)
      )
    val mIconUnselectIds: IntArray =
      intArrayOf(
        R.mipmap.tab_music,
        R.mipmap.tab_device,
        R.mipmap.tab_shop,
        R.mipmap.tab_mine_normal
      )
    val mIconSelectIds: IntArray =
      intArrayOf(
        R.mipmap.tab_music_press,
        R.mipmap.tab_device_press,
        R.mipmap.tab_shop_press,
        R.mipmap.tab_mine_press
      )
    for (i in mTitles.indices) {
      mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
    }
    findViewById<CommonTabLayout>(R.id.common_tablayout_main).setTabData(mTabEntities)
    // Starts on the tab stored in MainActivity.mCurrentItemPosition.
    findViewById<CommonTabLayout>(R.id.common_tablayout_main).currentTab = MainActivity.mCurrentItemPosition
    findViewById<CommonTabLayout>(R.id.common_tablayout_main)
      .setOnTabSelectListener(object : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
          // On MainActivity itself, the selection goes to setVpostion. On any other screen,
          // MainActivity is started with the tab index in the Vpostion extra.
          if (mContext::class.java.name == MainActivity::class.java.name) {
            setVpostion(position)
            return
          }
          val intent = Intent(this@BaseActivity, MainActivity::class.java)
          intent.putExtra("Vpostion", position)
          startActivity(intent)
        }

        // Reselecting does nothing on MainActivity, but on other screens it still opens
        // MainActivity at that tab.
        override fun onTabReselect(position: Int) {
          if (mContext::class.java.name != MainActivity::class.java.name) {
            val intent = Intent(this@BaseActivity, MainActivity::class.java)
            intent.putExtra("Vpostion", position)
            startActivity(intent)
          }
        }
      })
  }

  /**
   * Hook that switches the page to the tab at position; empty by default.
   */
  open fun setVpostion(position: Int) {

  }
//endregion

  //region -------------sub View Activity----------------
  override fun onCreate(savedInstanceState: Bundle?) {
    // Called before super.onCreate, ahead of any window setup.
    AndroidSystemHelper.fixAndroidOrientationBug(this)
    super.onCreate(savedInstanceState)
    Log.d("TAG", this.javaClass.name)
    // mContext and mHPApplication are set before setContentView and every hook, because the menu
    // listeners and initPlayModeView read them.
    mContext = this
    mHPApplication = application as HPApplication
    mShowMusicMenu = isShowMusicMenu()
    mMenuMarginBottom = isShowMusicMarginBottom()
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    // Goes through the override below, so the subclass layout is nested inside the shared root.
    setContentView(layoutResId())
    // Added to the app's activity stack here and removed in onDestroy.
    com.vellavio.music.base.help.ActivityManager.instance.addStack(this@BaseActivity)
    if (isShowMusicMenu()) {
      initBottomMenu()
      findViewById<LinearLayout>(R.id.music_menu).visibility = View.VISIBLE
    } else {
      findViewById<LinearLayout>(R.id.music_menu).visibility = View.GONE
    }
    initWindows()
    initDataAndEvent()
    // loadData(false) gets its own single thread, and shutdown lets that thread end after the task
    // while refusing further tasks. loadData must therefore post view updates back to the main
    // thread, and it may still be running during the rest of onCreate and onResume.
    val loadExecutor = Executors.newSingleThreadExecutor()
    loadExecutor.execute {
      loadData(false)
    }
    loadExecutor.shutdown()
    if (isShowNavigation) {
      showBottomNavigation()
    } else {
      findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility = View.GONE
    }
    // Glide loads the animated voice resource into R.id.iv_voice_anim.
    Glide.with(this).load(R.mipmap.ic_voice_anim)
      .into(findViewById<ImageView>(R.id.iv_voice_anim))
  }

  /**
   * Can be called after onCreate; each call rebuilds the tab entities and the listener.
   */
  fun showBottomNavigation() {
    initBottomNavigation()
    findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility = View.VISIBLE
  }

  override fun onResume() {
    super.onResume()
    // Checked on every resume, so a change to UserHelper.screenWakey applies the next time this
    // screen comes back.
    if (UserHelper.screenWakey) {
      window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // Any exception from the wake-up setup is swallowed, so a failure there never interrupts the
    // resume.
    try {
      if (isWakeuper) {
        VoiceWakeuperUtils.getInstance().setAnimView(
          findViewById(R.id.frame),
          findViewById(R.id.music_menu),
          isShowMusicMenu()
        )
        VoiceWakeuperUtils.getInstance().startWakeuper(this@BaseActivity)
      }
    } catch (e: Exception) {
    }
  }

  /**
   * Stops the voice wake-up and hides its frame whenever isWakeuper is true at pause time.
   */
  override fun onPause() {
    super.onPause()
    if (isWakeuper) {
      VoiceWakeuperUtils.getInstance().stopVoice()
      findViewById<FrameLayout>(R.id.frame).visibility = View.GONE
    }
  }

  /**
   * Gives the status bar R.color.color_F5F6FA with dark icons. The light-status-bar flag asks for
   * dark icons, and DRAWS_SYSTEM_BAR_BACKGROUNDS with translucency cleared is needed for
   * statusBarColor to take effect.
   */
  private fun initWindows() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    val decorView = window.decorView
    val option: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    decorView?.systemUiVisibility = option
    window.statusBarColor = resources.getColor(R.color.color_F5F6FA)
  }

  /**
   * Adds FLAG_FULLSCREEN to hide the status bar; nothing in this class clears it again.
   */
  fun hideStatusBar() {
    val attributes = window.attributes
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.attributes = attributes
  }

  /**
   * Lays content out behind a black status bar with dark icons on API 23 and up. Below that it
   * returns without changes, since SYSTEM_UI_FLAG_LIGHT_STATUS_BAR starts at API 23.
   */
  fun fitSystemBar(activity: Activity) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return
    }
    val window: Window = activity.window
    window.decorView.systemUiVisibility =
      View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.statusBarColor = Color.BLACK
  }

  open fun setStatusBarColor(color: Int) {
    this.window.statusBarColor = color
  }

  /**
   * bDark true sets the light-status-bar flag, which gives dark icons; false clears only that bit
   * and keeps the other visibility flags. Below API 23 neither the color nor the icons change.
   */
  open fun setStatusBarColor(color: Int, bDark: Boolean) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return
    } else {
      val decorView = window.decorView
      window.statusBarColor = color

      if (decorView != null) {
        var vis = decorView.systemUiVisibility
        if (bDark) {
          vis = vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
          // Example: with LAYOUT_STABLE and LIGHT_STATUS_BAR both set, the and with the inverted
          // mask leaves only LAYOUT_STABLE.
          vis = vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = vis
      }
    }
  }

  /**
   * Orientation requests are passed on only when AndroidSystemHelper.isAllowSetOrientation allows
   * it; otherwise they are dropped.
   */
  override fun setRequestedOrientation(requestedOrientation: Int) {
    if (AndroidSystemHelper.isAllowSetOrientation(this)) {
      super.setRequestedOrientation(requestedOrientation)
    }
  }

  /**
   * Every setContentView(int) call, including the one in onCreate, inflates
   * platform_layout_bottom_fit_root and puts the given layout into its ll_bottom_fit_root frame.
   * The frame gets MATCH_PARENT (-1) in both directions, and the root becomes the content view.
   */
  override fun setContentView(layoutResID: Int) {
    val root = View.inflate(this, R.layout.platform_layout_bottom_fit_root, null)
    val bottomFitRoot = root.findViewById<FrameLayout>(R.id.ll_bottom_fit_root)
    val contentView = View.inflate(this, layoutResID, null)
    bottomFitRoot.addView(contentView, ViewGroup.LayoutParams(-1, -1))
    super.setContentView(root)
  }
//  endregion

  //region -------------刷新数据-------------
  protected open fun doRefreshModel() {
  }

  /**
   * Inflates the queue overlay from its ViewStub and looks up its parts. A ViewStub can inflate
   * only once and is gone afterwards, so showPopView calls this only while mListPopLinearLayout is
   * null.
   */
  open fun initListPopView() {
    findViewById<ViewStub>(R.id.viewstub_main_pop).inflate()
    mCurPLSizeTv = findViewById(R.id.list_size)
    mCurRecyclerView = findViewById(R.id.curplaylist_recyclerView)
    findViewById<LinearLayoutRecyclerView>(R.id.curplaylist_recyclerView).setLinearLayoutManager(
      LinearLayoutManager(this@BaseActivity.applicationContext)
    )
    mListPopLinearLayout = findViewById(R.id.list_pop)
    // The overlay starts INVISIBLE rather than GONE, so it still takes part in layout.
    if (this.mListPopLinearLayout != null) {
      mListPopLinearLayout?.visibility = View.INVISIBLE
    }
    // Tapping the dimmed area around the panel, or the close button, hides the queue.
    mListPopLinearLayout?.setOnClickListener {
      hidePopView()
    }
    findViewById<TextView>(R.id.close).setOnClickListener { hidePopView() }
    mPopMenuRelativeLayout = findViewById<RelativeLayout>(R.id.pop_parent)
    modeAll = findViewById(R.id.play_model_all)
    modeOne = findViewById(R.id.play_model_one)
    modeRandom = findViewById<ImageView>(R.id.play_model_random)
    // Each click moves on to the next mode: sequential -> shuffle -> single -> sequential
    modeOne?.setOnClickListener {
      initPlayModeView(
        0,
        modeAll,
        modeOne,
        modeRandom, true
      )
    }
    modeAll?.setOnClickListener {
      initPlayModeView(
        1,
        modeAll,
        modeOne,
        modeRandom, true
      )
    }
    modeRandom?.setOnClickListener {
      initPlayModeView(
        3,
        modeAll,
        modeOne,
        modeRandom, true
      )
    }
    // Shows the stored mode without a toast; the same value is written back to playModel.
    initPlayModeView(mHPApplication.playModel, modeAll, modeOne, modeRandom, false)
  }

  /**
   * Shows the one mode image that matches playMode, stores playMode in mHPApplication.playModel,
   * and with isTipShow adds a toast naming the mode. 0 is sequential and 3 is single; any other
   * value, such as the 1 sent by the sequential image, counts as shuffle.
   */
  open fun initPlayModeView(
    playMode: Int,
    modeAllImg: ImageView?,
    modeSingleImg: ImageView?,
    modeRandomImg: ImageView?,
    isTipShow: Boolean
  ) {
    println("顺序播放")
    if (playMode == 0) {
      if (isTipShow)
        ToastUtil.showToast(mContext, getString(R.string.text_sequential_play))
      modeAllImg?.visibility = View.VISIBLE
      modeSingleImg?.visibility = View.INVISIBLE
      modeRandomImg?.visibility = View.INVISIBLE
    } else if (playMode == 3) {
      if (isTipShow)
        ToastUtil.showToast(mContext, getString(R.string.text_single_play))
      modeAllImg?.visibility = View.INVISIBLE
      modeSingleImg?.visibility = View.VISIBLE
      modeRandomImg?.visibility = View.INVISIBLE
    } else {
      if (isTipShow)
        ToastUtil.showToast(mContext, getString(R.string.text_shuffle_play))
      modeAllImg?.visibility = View.INVISIBLE
      modeSingleImg?.visibility = View.INVISIBLE
      modeRandomImg?.visibility = View.VISIBLE
    }
    mHPApplication.playModel = playMode
  }

  /**
   * Slides pop_parent down by its own height over 250 ms, and fillAfter keeps it there until the
   * next animation. The overlay is hidden and isPopViewShow cleared only when the animation ends,
   * while doRefreshModel runs at once. With no pop_parent there is no animation, so neither of
   * those two changes happens.
   */
  open fun hidePopView() {
    val animation: TranslateAnimation? =
      if (mPopMenuRelativeLayout != null) TranslateAnimation(
        0f,
        0f,
        0f,
        mPopMenuRelativeLayout!!.height.toFloat()
      ) else null
    animation?.duration = 250
    animation?.fillAfter = true
    animation?.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {
        // Resets the overlay background to the same value that showPopViewHandler sets before
        // sliding in.
        mListPopLinearLayout?.setBackgroundColor(ColorUtil.parserColor(-0x1000000, 0))
      }

      override fun onAnimationEnd(animation: Animation) {
        isPopViewShow = false
        mListPopLinearLayout?.visibility = View.INVISIBLE
      }

      override fun onAnimationRepeat(animation: Animation) {}
    })
    mPopMenuRelativeLayout?.clearAnimation()
    mPopMenuRelativeLayout?.startAnimation(animation)
    doRefreshModel()
  }

  /**
   * Loads the saved queue, inflates the overlay on first use, fills a new adapter, marks and
   * scrolls to the current track, then slides the panel up once its height is known.
   */
  open fun showPopView() {
    var items: MutableList<AudioInfo>? = java.util.ArrayList<AudioInfo>()
    try {
      // The list shown comes from the JSON saved under UserHelper.LIST_AUDIOINFO, not from
      // mHPApplication.curAudioInfos. Gson returns null for an empty string, so with nothing saved
      // items is null and the count shows 0; a parse failure gives an empty list.
      val string = SharedPreferencesUtil.getsInstance().getString(UserHelper.LIST_AUDIOINFO, "")
      items =
        UserHelper.gson.fromJson(string, object : TypeToken<MutableList<AudioInfo>>() {}.type)
    } catch (e: java.lang.Exception) {
      items = java.util.ArrayList<AudioInfo>()
    }
    if (mListPopLinearLayout == null) {
      initListPopView()
    }
    initPlayModeView(
      mHPApplication.playModel,
      modeAll,
      modeOne,
      modeRandom, false
    )
    mCurPLSizeTv?.text = (items?.size ?: 0).toString()
    mPopPlayListAdapter = PlayPopMusicAdapter()
    mPopPlayListAdapter?.setNewData(items)
    // Marks the current track before the adapter is attached to the list.
    mHPApplication.curAudioInfo?.let { refreshPopData(it) }
    mCurRecyclerView?.setAdapter(mPopPlayListAdapter)

    // A tapped item is played with mHPApplication.curAudioInfos as the queue sent along; while
    // that list is null the tap does nothing.
    mPopPlayListAdapter?.onItemClickListener =
      BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
        val info = mPopPlayListAdapter?.data?.get(position)
        if (info == null) {
          return@OnItemClickListener
        }
        val mDatas = mHPApplication.curAudioInfos
        if (mDatas != null) {
          playItemMusic(info, mDatas)
          refreshPopData(info)
        }
      }

    mPopPlayListAdapter?.onItemChildClickListener =
      BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
        when (view.id) {
          R.id.deleteimg -> {
            // isPlay and the artist-name label are read before removeAt, because afterwards
            // position points at the following item.
            val isPlay = mPopPlayListAdapter?.data?.get(position)?.songsBean?.isPlay
            val name =
              "${mPopPlayListAdapter?.data?.get(position)?.songsBean?.artist}-${
                mPopPlayListAdapter?.data?.get(
                  position
                )?.songsBean?.name
              }"
            mPopPlayListAdapter?.data?.removeAt(position)
            mPopPlayListAdapter?.notifyDataSetChanged()

            // The shortened list becomes the shared queue, and it is also saved below so the next
            // showPopView reads the same songs.
            mHPApplication.curAudioInfos = mPopPlayListAdapter!!.data
            if (isPlay == true) {
              // With any song left, playback moves to the song that slid into this slot,
              // or to index 0 when the last slot was removed. Example: 5 songs, the playing index
              // 4 is deleted, 4 remain, 4 <= 4, so index 0 plays.
              if (mPopPlayListAdapter!!.data.size > 0) {
                playItemMusic(
                  mPopPlayListAdapter!!.data[if (mPopPlayListAdapter!!.data.size <= position) 0 else position],
                  mHPApplication.curAudioInfos!!
                )
              }
            }
            SharedPreferencesUtil.getsInstance().put(
              UserHelper.LIST_AUDIOINFO,
              UserHelper.gson.toJson(mPopPlayListAdapter!!.data)
            )
            mCurPLSizeTv?.text = mPopPlayListAdapter!!.data.size.toString()
            ToastUtil.showToast(
              applicationContext,
              String.format(getString(R.string.text_remove_song), name)
            )
            // Removing the last song sends a pause broadcast and finishes this activity.
            if (mPopPlayListAdapter!!.data.size == 0) {
              val intent = Intent("com.vellavio.pause.music")
              intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
              mContext.sendBroadcast(intent)
              finish()
            }
          }
        }
      }

    // Scrolls to the first item whose songsBean uuid equals the current track's.
    val szCurrentUUid = mHPApplication.curAudioInfo?.songsBean
    if (items != null) {
      for ((index, value) in items.withIndex()) {
        if (szCurrentUUid?.uuid == value?.songsBean?.uuid) {
          mCurRecyclerView?.moveToPosition(index)
          break
        }
      }
    }
    // A height of 0 means pop_parent has not been laid out yet, as right after the first inflate.
    // The slide-in then waits for the next global layout, and the listener removes itself so it
    // fires only once; otherwise the slide would start from offset 0 and the panel would not move.
    if (mPopMenuRelativeLayout != null && mPopMenuRelativeLayout!!.height == 0) {
      val viewTreeObserver = mPopMenuRelativeLayout?.viewTreeObserver
      viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
          if (mPopMenuRelativeLayout != null) {
            val viewTreeObserver = mPopMenuRelativeLayout!!.viewTreeObserver
            viewTreeObserver?.removeOnGlobalLayoutListener(this)
          }
          showPopViewHandler()
        }
      })
    } else {
      showPopViewHandler()
    }
  }

  /**
   * Sets isPlay on every item. While status is 0 or 3, only the item whose uuid matches audioInfo
   * becomes true; in any other status all items become false. Example: status 1 with three items
   * leaves none marked.
   */
  fun refreshPopData(audioInfo: AudioInfo) {
    mPopPlayListAdapter?.data?.forEachIndexed { index, item ->

      if (mHPApplication.playStatus == 0 || mHPApplication.playStatus == 3) {
        mPopPlayListAdapter?.data?.get(index)?.songsBean?.isPlay =
          audioInfo.songsBean.uuid == item.songsBean.uuid
      } else {
        mPopPlayListAdapter?.data?.get(index)?.songsBean?.isPlay = false
      }
    }
    mPopPlayListAdapter?.notifyDataSetChanged()
  }

  /**
   * Makes curAudioInfo the current track in the shared state, then sends pause followed by play.
   * The play broadcast carries a fresh AudioMessage at progress 0, which also becomes
   * curAudioMessage. A null uuid makes playIndexHashID the text null.
   */
  fun playItemMusic(curAudioInfo: AudioInfo, mDatas: List<AudioInfo>) {
    mHPApplication.curAudioInfos = mDatas
    mHPApplication.playIndexHashID = curAudioInfo.songsBean?.uuid.toString()
    mHPApplication.curAudioInfo = curAudioInfo
    val intent2 = Intent("com.vellavio.pause.music")
    intent2.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
    sendBroadcast(intent2)

    val intent = Intent("com.vellavio.play.music")
    val msg = AudioMessage().apply {
      playProgress = 0
      audioInfo = curAudioInfo
    }
    mHPApplication.curAudioMessage = msg
    intent.putExtra("com.vellavio.am.key", msg)
    intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
    sendBroadcast(intent)
  }

  /**
   * Makes the overlay visible, then slides pop_parent up from its own height (0 when it is
   * missing) over 350 ms. The background switches to the second ColorUtil value only after the
   * slide ends, while isPopViewShow is set at once.
   */
  open fun showPopViewHandler() {
    var animation = TranslateAnimation(
      0.0f, 0.0f,
      mPopMenuRelativeLayout?.height?.toFloat() ?: 0f, 0.0f
    )
    animation.duration = 350
    animation.fillAfter = true
    animation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {}
      override fun onAnimationEnd(animation: Animation) {
        mListPopLinearLayout?.setBackgroundColor(
          ColorUtil.parserColor(
            -0x1000000,
            120
          )
        )
      }

      override fun onAnimationRepeat(animation: Animation) {}
    })
    mListPopLinearLayout?.visibility = View.VISIBLE
    mListPopLinearLayout?.setBackgroundColor(ColorUtil.parserColor(-0x1000000, 0))
    mPopMenuRelativeLayout?.clearAnimation()
    mPopMenuRelativeLayout?.startAnimation(animation)
    isPopViewShow = true
  }
//endregion

  //region -------------EVENT----------------
  val mAudioReceiverListener = object : AudioBroadcastReceiver.AudioReceiverListener {
    // Null intents are dropped; every other intent goes to doAudioReceive.
    override fun onReceive(context: Context, intent: Intent?) {
      if (intent == null) {
        return
      }

      doAudioReceive(context, intent)
    }
  }
    @JvmName("mAudioReceiverListenerValue") get

  /**
   * Same forwarding as mAudioReceiverListener, but to doSystemReceive.
   */
  val mSystemReceiverListener = object : SystemReceiver.SystemReceiverListener {
    override fun onReceive(context: Context, intent: Intent?) {
      if (intent == null) {
        return
      }

      doSystemReceive(context, intent)
    }
  }
//endregion

  //region -------------服务检测----------------
  val mCheckServiceHandler = Handler()
  /**
   * Delay in milliseconds between runs of mCheckServiceRunnable; 200 unless overridden.
   */
  open val mCheckServiceTime = 200
  /**
   * While status is 0 or 3 and this differs from the current track's uuid, every run of
   * mCheckServiceRunnable sends an init broadcast; setMCurPlayIndexHash updates it.
   */
  var mCurPlayIndexHash = ""
    @JvmName("mCurPlayIndexHashSet") set
  /**
   * Once posted to mCheckServiceHandler, it reposts itself after mCheckServiceTime, so it keeps
   * running until its callbacks are removed from that handler. Each run also restarts
   * AudioPlayerService when the service is not running and isAppClose is set, and then marks
   * isPlayServiceForceDestroy.
   */
  open val mCheckServiceRunnable: Runnable = object : Runnable {
    override fun run() {
      if (mHPApplication.playStatus == 0 || mHPApplication.playStatus == 3) {
        if (mHPApplication.curAudioMessage != null && mHPApplication.curAudioInfo != null) {
          if (mCurPlayIndexHash != mHPApplication.curAudioInfo?.songsBean?.uuid) {
            val intent = Intent("com.vellavio.init.music")
            intent.putExtra("com.vellavio.am.key", mHPApplication.curAudioMessage)
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(intent)
          }
        }
      }
      if (!this@BaseActivity.isServiceRunning(AudioPlayerService::class.java.name)) {
        LogUtils.e("监听音频服务初始回收")
        if (mHPApplication.isAppClose) {
          startService(AudioPlayerService::class.java)
          mHPApplication.isPlayServiceForceDestroy = true
          LogUtils.e("重新启动音频播放服务广播")
        }
      }
      mCheckServiceHandler.postDelayed(this, mCheckServiceTime.toLong())
    }
  }
//endregion

  //region -------------播放----------------
  fun playOrPause() {
    // Status 1 resumes the stored message, and a track whose type is not 1 needs the network
    // first. Status 0 pauses, and any other status plays the current track with the stored
    // message. Media play and pause keys both land here, so each works as a toggle.
    LogUtils.e("播放或者暂存")
    if (mHPApplication.playStatus == 1) {
      val curAudioInfo = mHPApplication.curAudioInfo

      if (curAudioInfo != null) {
        if (curAudioInfo.type != 1 && !NetUtil.isNetworkAvailable(mHPApplication)) {
          ToastUtil.showToast(applicationContext, getString(R.string.text_open_net))
          return
        }
        val msg = mHPApplication.curAudioMessage
        val intent = Intent("com.vellavio.resume.music")
        intent.putExtra("com.vellavio.am.key", msg)
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(intent)
      }
    } else if (mHPApplication.playStatus == 0) {
      val intent = Intent("com.vellavio.pause.music")
      intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
      mContext.sendBroadcast(intent)
    } else {
      val msg = mHPApplication.curAudioMessage
      if (msg != null) {
        val curAudioInf = mHPApplication.curAudioInfo
        if (curAudioInf != null) {
          msg.audioInfo = curAudioInf
          val intent = Intent("com.vellavio.play.music")
          intent.putExtra("com.vellavio.am.key", msg)
          intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
          mContext.sendBroadcast(intent)
        }
      }
    }
  }

  fun setPlayQuality(audioInfo: AudioInfo, textView: TextView) {
    val song_files = audioInfo.songsBean.song_files
  }

//endregion

  //region -------------STATUS MediaSession----------------

  private var MEDIA_SESSION_ACTIONS = 34679L

  /**
   * Rebuilds the media session and publishes audioMessage's metadata; any exception is printed and
   * otherwise ignored.
   */
  fun putMediaSession(audioMessage: AudioMessage) {
    try {
      setupMediaSession()
      updateMetaData(audioMessage)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Releases the previous session before creating the new one, so at most one session from this
   * activity stays open.
   */
  private fun setupMediaSession() {
    mSession?.release()
    mSession = MediaSession(this, "alpine")

    Log.i(
      "Music",
      "mIsSupposedToBePlaying:" + mHPApplication.playStatus + "STATE_PLAYING:" + PlaybackState.STATE_PLAYING + "  PlaybackState.ACTION_PLAY:" + PlaybackState.ACTION_PLAY
    )
    updatePlaybackState()
    mSession?.setCallback(object : MediaSession.Callback() {
      // Handles only key-down media button events. Play and pause both go through playOrPause,
      // while next and previous are posted as action strings on EventBus instead of being
      // broadcast. The super call still runs for every event.
      override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
        if (Intent.ACTION_MEDIA_BUTTON == mediaButtonEvent.action) {
          val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
          if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
              KeyEvent.KEYCODE_MEDIA_PLAY -> {
                playOrPause()
              }
              KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                playOrPause()
              }
              KeyEvent.KEYCODE_MEDIA_NEXT -> {
                EventBus.getDefault()
                  .post("com.vellavio.next.music")
              }
              KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                EventBus.getDefault()
                  .post("com.vellavio.pre.music")
              }

              else -> {
              }
            }
          }

        }
        return super.onMediaButtonEvent(mediaButtonEvent)
      }
    }
    );
  }

  private fun isPlaying(): Boolean {
    // Only status 0 counts as playing; every other status is reported as paused.
    return mHPApplication.playStatus == 0
  }

  /**
   * Reports the position from curAudioMessage.playProgress (0 when absent) at speed 1f, with
   * MEDIA_SESSION_ACTIONS as the allowed actions. Without a session it does nothing.
   */
  fun updatePlaybackState() {
    var playState = if (isPlaying()) {
      PlaybackState.STATE_PLAYING
    } else {
      PlaybackState.STATE_PAUSED
    }

    mSession?.let {
      val playbackStateBuilder = PlaybackState.Builder()
        .setState(
          playState,
          mHPApplication.curAudioMessage?.playProgress ?: 0,
          1f
        )
        .setActions(MEDIA_SESSION_ACTIONS)
      it.setPlaybackState(playbackStateBuilder.build())
    }
  }

  /**
   * A missing songsBean clears the metadata and returns without activating the session. Otherwise
   * the playback state is refreshed, the title, artist and duration are set, albumimg goes into
   * the album field, and the session is activated.
   */
  fun updateMetaData(audioMessage: AudioMessage) {

    val songsBean = audioMessage.audioInfo.songsBean
    if (songsBean == null) {
      mSession?.setMetadata(null)
      return
    }
    updatePlaybackState()
    val metaData = MediaMetadata.Builder()
      .putString(MediaMetadata.METADATA_KEY_TITLE, songsBean.name)
      .putString(MediaMetadata.METADATA_KEY_ARTIST, songsBean.artist)
      .putString(MediaMetadata.METADATA_KEY_ALBUM, songsBean.albumimg)
      .putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, songsBean.artist)
      .putLong(
        MediaMetadata.METADATA_KEY_DURATION,
        audioMessage.playDuration.toLong()
      )
    mSession?.setMetadata(metaData.build())
    mSession?.setActive(true)
  }
//endregion

  //region -------------Event----------------
  override fun onBackPressed() {
    // On MainActivity, matched by simple class name, an open queue is closed first. Otherwise the
    // first press arms is_exit and shows a toast, and a second press within Exittimer's two
    // seconds calls finishCurrent. Other screens also close an open queue first, and otherwise
    // fall back to default back handling.
    Log.d("BaseActivity", this::class.java.simpleName);
    println("BUG 当前的----" + this::class.java.simpleName)
    if (this::class.java.simpleName == "MainActivity") {
      if (mListPopLinearLayout != null) {
        if (mListPopLinearLayout!!.visibility == View.VISIBLE) {
          hidePopView()
          return
        }
      }
      if (is_exit) {
        finishCurrent()
      } else {
        is_exit = true
        ToolsUtil.Toast(mContext, resources.getString(R.string.Again_exit))
        Exittimer()
      }
    } else {
      if (mListPopLinearLayout != null) {
        if (mListPopLinearLayout!!.visibility == View.VISIBLE) {
          hidePopView()
          return
        }
      }
      super.onBackPressed()
    }
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    return super.onKeyDown(keyCode, event)
  }

  /**
   * Reset to false by Exittimer on a timer thread 2000 ms after being armed.
   */
  private var is_exit = false
  /**
   * Reports the accumulated play time before leaving. With playingTime above 0, playTime sends the
   * report and exits the process from its callback; with 0 or less, the activity finishes and the
   * process exits at once.
   */
  fun finishCurrent() {
    val source = mHPApplication.curAudioInfo?.songsBean?.source ?: ""
    val sourceID = mHPApplication.curAudioInfo?.songsBean?.source_id ?: ""
    val playingTime = HPApplication.curPlayTime
    if (playingTime > 0) {
      playTime(source, sourceID, playingTime)
    }
    finish()
    if (playingTime <= 0) {
      System.exit(0)
    }
  }

  fun Exittimer() {
    // Each call creates its own Timer; the task clears is_exit and cancels that Timer so its
    // thread ends.
    val timer = Timer()
    timer.schedule(object : TimerTask() {
      override fun run() {
        is_exit = false
        timer.cancel()
      }
    }, 2000)
  }

  /**
   * Forwards results to UMShareAPI so share flows started from any screen receive their callbacks.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
  }
//endregion

  //region -------------语言设置----------------
  override fun attachBaseContext(newBase: Context) {
    // The system language is saved from newBase before super and setConfiguration run, and
    // refreshClassics reads its strings after both.
    MultiLanguageUtil.getInstance()?.saveSystemCurrentLanguage(newBase)

    super.attachBaseContext(newBase)
    MultiLanguageUtil.getInstance()?.setConfiguration(newBase)
    refreshClassics()
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
  }

  /**
   * Writes the localized texts into ClassicsHeader's static fields, so every pull-to-refresh
   * header in the app uses whatever the most recently attached activity wrote.
   */
  private fun refreshClassics() {
    ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.srl_header_pulling)
    ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.srl_header_refreshing)
    ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.srl_header_loading)
    ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.srl_header_release)
    ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.srl_header_finish)
    ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.srl_header_failed)
    ClassicsHeader.REFRESH_HEADER_UPDATE = getString(R.string.srl_header_update)
    ClassicsHeader.REFRESH_HEADER_SECONDARY = getString(R.string.srl_header_secondary)
  }
//endregion

  //region -------------提示框----------------
  protected var dialogLoad: Dialog? = null
  /**
   * Does nothing while an earlier dialog is still showing. Otherwise it creates and shows a new
   * dialog, but only when DialogUtils.isDestroy reports false for this activity.
   */
  open fun showLoading(content: String = getString(R.string.text_load)) {
    dialogLoad?.let {
      if (it.isShowing) {
        return
      }
    }
    if (!DialogUtils.isDestroy(this)) {
      dialogLoad = DialogUtils.showLoadingDialog(this, content)
      dialogLoad?.show()
    }
  }

  open fun hideLoading() {
    dialogLoad?.dismiss()
  }
//endregion

  //region -------------其他----------------
  private fun playTime(source: String, sourceId: String, playingTime: Long) {
    // The time is sent in whole seconds: 65432 ms becomes 65.
    val time = (playingTime / 1000).toInt()
    val params = HashMap<String, String>()
    params.put("source", source)
    params.put("sourceId", sourceId)
    params.put("playingTime", time.toString())
    // The result is ignored; the process exits once the request succeeds or fails.
    RetrofitUtil.obtainApi(ServiceApi::class.java)
      .playTime(
        params
      )
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ System.exit(0) }, { System.exit(0) })
  }

  /**
   * Hides the soft keyboard attached to the window that holds view.
   */
  open fun hideKeyboard(activity: Activity, view: View) {
    val imm =
      activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
  }

  /**
   * Hides the soft keyboard using the decor view's window token, so no focused view is needed.
   */
  open fun hideKeyboard(context: Activity) {
    val imm =
      context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val decorView = context.window.decorView
    imm.hideSoftInputFromWindow(decorView.windowToken, 0)
  }

  /**
   * 显示隐藏密码提示框
   * @param editTextPassword 编辑框
   * @param imageToggle 点击展示的图片
   */
  fun togglePasswordVisibility(editTextPassword: EditText, imageToggle: ImageView) {
    // An empty or all-blank field is left untouched.
    val pwd = editTextPassword.text.toString().trim().toString()
    if (TextUtils.isEmpty(pwd)) {
      return
    }
    // Only the exact type TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD (0x81) switches to
    // visible (0x91); any other type, the visible one included, switches back to hidden.
    // Afterwards the cursor moves to the trimmed text's length.
    if (editTextPassword.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
      editTextPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
      imageToggle.setImageResource(R.mipmap.icon_pwd_visible)
    } else {
      editTextPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
      imageToggle.setImageResource(R.mipmap.icon_pwd_hide)
    }
    editTextPassword.setSelection(pwd.length)
  }

  /**
   * Runs loadData(true) on the main thread after the base restore.
   */
  override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    super.onRestoreInstanceState(savedInstanceState)
    loadData(true)
  }

  /**
   * Removes the activity from the stack, releases the media session, and dismisses the loading
   * dialog. It unregisters the audio receiver only when one was assigned, and hands the activity
   * to the leak watcher when one exists, all before super.onDestroy.
   */
  override fun onDestroy() {
    com.vellavio.music.base.help.ActivityManager.instance.removeStack(this@BaseActivity)
    AndroidSystemHelper.fixInputMethodManagerLeak(this)
    mSession?.release()
    dialogLoad?.dismiss()
    if (::mAudioBroadcastReceiver.isInitialized) mAudioBroadcastReceiver.unregisterReceiver(applicationContext)
    val refWatcher = HPApplication.refWatcher
    refWatcher?.watch(this)
    super.onDestroy()
  }

  /**
   * Every resource lookup, including getString and getColor in this class, goes through
   * AndroidSystemHelper.fixResourcesScale.
   */
  override fun getResources(): Resources {
    val resource = super.getResources()
    return AndroidSystemHelper.fixResourcesScale(resource)
  }

  /**
   * Default status bar options; subclasses override this to change them.
   */
  open fun getStatusViewOptions(): StatusBarOptions {
    return StatusBarOptions()
  }

  fun setFitsSystemWindows(activity: Activity, value: Boolean) {
  }
//endregion
}
