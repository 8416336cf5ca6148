/*
 * Runs as a started and bound Android service that plays music. Tracks whose audioInfo.type is 1
 * use a platform MediaPlayer on a local file; other tracks first fetch a play URL over the
 * network, then play through MediaPlayerBindManager's player. Commands come in three ways:
 * broadcasts handled by doAudioReceive, notification button taps routed through
 * mNotificationHandler, and EventBus strings. The service answers with status broadcasts such as
 * service.play.music and service.pause.music, and also uses these to redraw its foreground
 * notification. Shared state lives on HPApplication (curAudioMessage, curAudioInfo, playStatus,
 * playIndexHashID), and judgeMusic decides whether the current track may keep playing.
 */
package com.vellavio.music.audio.service

import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import com.vellavio.music.R
import com.vellavio.music.audio.db.AudioInfoDB
import com.vellavio.music.audio.db.DownloadThreadDB
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.manager.AudioPlayerManager
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.audio.receiver.NotificationReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.Info
import com.vellavio.music.bean.UserBean
import com.vellavio.music.exoplayer.ExoPlayerManager
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.sonyplay.cache.ProxyCacheUtils
import com.vellavio.music.sonyplay.player.MediaPlayerBindManager
import com.vellavio.music.ui.DrivingPlayDetailActivity
import com.vellavio.music.ui.PlayDetailActivity
import com.vellavio.music.ui.PlayLyricDetailActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.FastClickUtils
import com.vellavio.music.utils.ImageUtil
import com.vellavio.music.utils.ToastUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AudioPlayerService : Service() {
    /**
     * Platform player for local tracks (type 1). playLocalMusic creates it and releasePlayer sets
     * it back to null, so a non-null value means a local track has been loaded since the last
     * release.
     */
    var mMediaPlayer: MediaPlayer? = null

    /**
     * Receives playback command and status broadcasts; its listener below forwards each one to
     * doAudioReceive.
     */
    private var mAudioBroadcastReceiver: AudioBroadcastReceiver? = null
    private val mAudioReceiverListener = AudioBroadcastReceiver.AudioReceiverListener { context, intent -> doAudioReceive(context, intent) }

    /**
     * Set true just before a seek. While it is true, the polling threads skip writing
     * playProgress, so a stale position does not overwrite the chosen target. The local player's
     * seek-complete listener clears it.
     */
    internal var isSeekTo: Boolean = false
    /**
     * Holds the seek target when it lies beyond currBuffProgress, so the seek can be applied once
     * more is buffered; this file only writes it.
     */
    internal var buffProgressSeek: Int = 0

    /**
     * 更新进度条的Runnable
     */
    private inner class PlayerRunable : Runnable {
        /**
         * Loops until interrupted. Each second, while the local player is playing, no seek is
         * pending and a current message exists, it copies position and duration into
         * curAudioMessage and mirrors the position into HPApplication.curPlayTime. It then
         * broadcasts service.playing.music, which doAudioReceive answers with a judgeMusic check.
         * An InterruptedException ends the thread; any other exception is printed and polling
         * continues.
         */
        override fun run() {
            while (true) {
                try {
                    // The field is read once into a local. A player released on another thread can
                    // still throw IllegalStateException from isPlaying, which the generic catch
                    // below absorbs.
                    val mediaPlayer = mMediaPlayer

                    if (mediaPlayer != null) {
                        if (!isSeekTo && (mediaPlayer.isPlaying)&& mHPApplication.curAudioMessage != null) {
                            mHPApplication.curAudioMessage?.playProgress = mediaPlayer.currentPosition.toLong()
                            mHPApplication.curAudioMessage?.let {
                                it.playDuration = mMediaPlayer?.duration ?: 0
                            }

                            HPApplication.curPlayTime = mediaPlayer.currentPosition.toLong()
                            val flyWindowAction = "com.vellavio.service.playing.music"
                            val windowIntent = Intent(flyWindowAction)
                            windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                            sendBroadcast(windowIntent)
                        }
                    }
                    // One-second interval. An interrupt from releasePlayer usually lands in this
                    // sleep and ends the loop through the InterruptedException branch.
                    Thread.sleep(1000)

                } catch (e: InterruptedException) {
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Wrapper player for network tracks, taken from MediaPlayerBindManager in playNetMusic. Its
     * inner mediaPlayer can be null before playback begins, so readers check both layers.
     */
    var mSonyMediaPlayer: com.vellavio.music.sonyplay.player.MediaPlayer? = null

    /**
     * 更新进度条的Runnable
     */
    private inner class SonyPlayerRunable : Runnable {
        /**
         * Same once-a-second loop as PlayerRunable, but it reads the inner mediaPlayer of
         * mSonyMediaPlayer and takes the duration from that player.
         */
        override fun run() {
            while (true) {
                try {
                    val mediaPlayer1 = mSonyMediaPlayer

                    if (mediaPlayer1 != null) {
                        // The wrapper can exist before its inner player does, so a null inner
                        // player just skips this tick.
                        val mediaPlayer = mediaPlayer1.mediaPlayer
                        if (mediaPlayer != null) {
                            if (!isSeekTo && (mediaPlayer.isPlaying) && mHPApplication.curAudioMessage != null) {
                                mHPApplication.curAudioMessage?.let {
                                    it.playProgress = mediaPlayer.currentPosition.toLong()
                                }
                                mHPApplication.curAudioMessage?.let {
                                    it.playDuration = mediaPlayer.duration
                                }
                                HPApplication.curPlayTime = mediaPlayer.currentPosition.toLong()
                                val flyWindowAction = "com.vellavio.service.playing.music"
                                val windowIntent = Intent(flyWindowAction)
                                windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                                sendBroadcast(windowIntent)
                            }
                        }
                    }
                    Thread.sleep(1000)

                } catch (e: InterruptedException) {
                    return
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Handles to the two polling threads. Each is created only when its handle is null, so at most
     * one of each runs; releasePlayer interrupts and clears both before a new track starts.
     */
    private var mPlayerThread: Thread? = null
    private var mSonyPlayerRunable: Thread? = null


    //
    // 通知栏
    //
    private var mPlayBarNotification: Notification? = null
    /**
     * Fixed id for every startForeground call, so each update replaces the same notification
     * instead of adding another.
     */
    private val mNotificationPlayBarId = 2
    /**
     * Custom layout_notify_playbar views. initNotificationView rebuilds them, doNotification
     * changes them, and every post reattaches them as contentView.
     */
    private var mNotifyPlayBarRemoteViews: RemoteViews? = null

    private var mNotificationReceiver: NotificationReceiver? = null
    /**
     * May run on whichever thread delivers the broadcast. It hands the intent to
     * mNotificationHandler with what = 1, so doNotificationReceive runs on that handler's main
     * looper.
     */
    private val mNotificationReceiverListener = object : NotificationReceiver.NotificationReceiverListener {
        override fun onReceive(context: Context, intent: Intent) {
            var msg = Message()
            msg.obj = intent
            msg.what = 1
            mNotificationHandler.sendMessage(msg)
        }

    }

    /**
     * Assigned in onCreate from HPApplication.getInstance(). If that returns null the property
     * stays uninitialized, and the next access throws UninitializedPropertyAccessException,
     * starting with the receiver constructors just below.
     */
    internal lateinit var mHPApplication: HPApplication

    /**
     * Sets up the three input channels: EventBus for next/previous strings, AudioBroadcastReceiver
     * for playback commands, and NotificationReceiver for notification buttons. No notification is
     * shown here; that waits for onStartCommand.
     */
    override fun onCreate() {
        super.onCreate()

        HPApplication.getInstance()?.let {
            mHPApplication = it
        }

        //
        // 注册EventBus
        //
        EventBus.getDefault().register(this)

        //
        // 音频广播
        //
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver?.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver?.registerReceiver(applicationContext)


        //
        // 通知栏
        //
        mNotificationReceiver = NotificationReceiver(applicationContext, mHPApplication)
        mNotificationReceiver?.setNotificationReceiverListener(mNotificationReceiverListener)
        mNotificationReceiver?.registerReceiver(applicationContext)

        LogUtils.i("音频播放服务启动")

    }


    /**
     * With START_STICKY the system may restart the service with a null intent. In that case no
     * foreground notification is built until a later start, or until a doNotification call reposts
     * one.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) { //真正的启动Service
            startServiceForeground()
        }

        return START_STICKY//如果Service被终止,当资源再次充足的时候会去重新启动Service,但是不保留Intent对象
    }

    /**
     * All foreground work happens in initNotificationView, whose doNotification call ends in
     * startForeground.
     */
    private fun startServiceForeground() {
        initNotificationView()
    }

    /**
     * 更新通知栏
     */
    private fun initNotificationView() {
        //
        // 初始化通知栏
        //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager = getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "alpine_channel"
            val channelName: CharSequence = "alpine"
            // From Android O a notification must name an existing channel. The channel is created
            // only when getNotificationChannel finds none, and low importance keeps repeated
            // updates silent.
            val importance = NotificationManager.IMPORTANCE_LOW
            if (mNotificationManager.getNotificationChannel(channelId) == null) {
                val mChannel = NotificationChannel(channelId, channelName, importance)
                mChannel.enableLights(true)
                mNotificationManager.createNotificationChannel(mChannel)
            }
            mPlayBarNotification = Notification.Builder(applicationContext)
                    .setContentTitle("ALPINE")
                    .setContentText("高品质音频")
                    .setSmallIcon(R.drawable.alpine_logo)
                    .setChannelId(channelId)
                    .build()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before O no channel exists, so this branch and the next build the same notification
            // without one.
            mPlayBarNotification = Notification.Builder(applicationContext)
                    .setContentTitle("ALPINE")
                    .setContentText("高品质音频")
                    .setSmallIcon(R.drawable.alpine_logo)
                    .build()
        } else {
            mPlayBarNotification = Notification.Builder(applicationContext)
                    .setContentTitle("ALPINE")
                    .setContentText("高品质音频")
                    .setSmallIcon(R.drawable.alpine_logo)
                    .build()
        }
        // FLAG_ONGOING_EVENT stops the user from swiping the playback notification away.
        mPlayBarNotification!!.flags = mPlayBarNotification!!.flags or Notification.FLAG_ONGOING_EVENT

        // 点击的事件处理

        val mainAction = Intent(Intent.ACTION_MAIN)
        // Tapping the notification body acts like a launcher tap on MainActivity, so
        // RESET_TASK_IF_NEEDED with NEW_TASK brings an existing task to the front.
        mainAction.addCategory(Intent.CATEGORY_LAUNCHER)
        mainAction.setClass(this, MainActivity::class.java)
        mainAction.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code 0 and
        // the same intent.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                mainAction, PendingIntent.FLAG_CANCEL_CURRENT)
        mPlayBarNotification?.contentIntent = pendingIntent

        // 自定义 RemoteViews
        mNotifyPlayBarRemoteViews = RemoteViews(packageName,
                R.layout.layout_notify_playbar)

        // 初始化RemoteViews
        if (mHPApplication.curAudioInfo != null) {
            //初始化
            val intentInit = Intent(
                    "com.vellavio.init.music")
            // With a current track the views get its title and cover; without one they are reset
            // to the empty cover and default text. Both paths end in startForeground inside
            // doNotification.
            doNotification(applicationContext, intentInit)
        } else {
            //重置
            val intentNull = Intent(
                    "com.vellavio.null.music")
            doNotification(applicationContext, intentNull)
        }

    }


    /**
     * Local binder: a bound client calls getService to reach this service object directly, which
     * works only within the same process.
     */
    inner class MsgBinder : Binder() {

        fun getService(): AudioPlayerService{
            return this@AudioPlayerService
        }
    }

    /**
     * Each bind returns a new MsgBinder, and every one of them leads to this same service
     * instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return MsgBinder()

    }

    /**
     * 通知栏接受Receiver的广播
     *
     * @param context
     * @param intent
     */
    private fun doNotificationReceive(context: Context, intent: Intent) {
        // Turns a notification button tap into the command broadcast that doAudioReceive handles,
        // so taps follow the same path as in-app controls, including the judgeMusic and
        // mobile-data checks.
        if (intent.action == NotificationReceiver.NOTIFIATION_APP_PLAYMUSIC) {
            //
            // 播放
            //

            if (mHPApplication.playStatus == 1) {
                // playStatus 1 is set by pauseMusic and by the failure paths, so this branch
                // resumes at the stored playProgress instead of restarting.
                if (mHPApplication.curAudioInfo != null) {
                    var audioMessage = mHPApplication.curAudioMessage
                    if (audioMessage != null) {
                        val playIntent = Intent("com.vellavio.resume.music")
                        playIntent.putExtra("com.vellavio.am.key", audioMessage)
                        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent)
                    }
                }
            } else {
                // For any other status (playing, released or preparing) the current track restarts
                // from zero. audioInfo is copied into the message so that playMusic gets a
                // complete AudioMessage.
                var audioMessage = mHPApplication.curAudioMessage
                if (audioMessage != null) {
                    var audioInfo = mHPApplication.curAudioInfo
                    if (audioInfo != null) {
                        audioMessage.audioInfo = audioInfo
                        val playIntent = Intent(
                                "com.vellavio.play.music")
                        playIntent.putExtra("com.vellavio.am.key", audioMessage)
                        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent)
                    }
                }
            }
        } else if (intent.action == NotificationReceiver.NOTIFIATION_APP_PAUSEMUSIC) {
            //
            // 暂停
            //
            if (mHPApplication.playStatus == 0) {
                // Pause is forwarded only while playStatus is 0, the value set once a player has
                // actually started.
                val pauseIntent = Intent("com.vellavio.pause.music")
                pauseIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(pauseIntent)
            }
        } else if (intent.action == NotificationReceiver.NOTIFIATION_APP_NEXTMUSIC) {
            //
            // 下一曲
            //
            val nextIntent = Intent("com.vellavio.next.music")
            // Next and previous are forwarded without a status check; doAudioReceive still gates
            // them on judgeMusic.
            nextIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(nextIntent)
        } else if (intent.action == NotificationReceiver.NOTIFIATION_APP_PREMUSIC) {
            //
            // 上一曲
            //
            val preIntent = Intent("com.vellavio.pre.music")
            preIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(preIntent)
        }
    }

    /**
     * 更新通知状态栏
     *
     * @param context
     * @param intent
     */
    private fun doNotification(context: Context, intent: Intent) {
        // 播放
        val playAppIntent = Intent(NotificationReceiver.NOTIFIATION_APP_PLAYMUSIC)
        // Rebuilds the button click targets on each call, applies the change named by the intent's
        // action, then reposts the notification. The four PendingIntents share request code 0 but
        // have different actions, so each stays a separate PendingIntent.
        val playIntent = PendingIntent.getBroadcast(this, 0, playAppIntent, 0)
        mNotifyPlayBarRemoteViews?.setOnClickPendingIntent(R.id.play, playIntent)
        // 暂停
        val pauseAppIntent = Intent(NotificationReceiver.NOTIFIATION_APP_PAUSEMUSIC)
        // The pause target is built here but is attached to R.id.pause only in the playing branch
        // below.
        val pauseIntent = PendingIntent.getBroadcast(this, 0, pauseAppIntent, 0)
        // 下一曲
        val nextAppIntent = Intent(NotificationReceiver.NOTIFIATION_APP_NEXTMUSIC)
        val nextIntent = PendingIntent.getBroadcast(this, 0, nextAppIntent, 0)
        mNotifyPlayBarRemoteViews?.setOnClickPendingIntent(R.id.next, nextIntent)
        // 上一曲
        val preAppIntent = Intent(NotificationReceiver.NOTIFIATION_APP_PREMUSIC)
        val preIntent = PendingIntent.getBroadcast(this, 0, preAppIntent, 0)
        mNotifyPlayBarRemoteViews?.setOnClickPendingIntent(R.id.prew, preIntent)

        val action = intent.action

        // With no track there is nothing to pause, so only the play button is shown.
        if (action == "com.vellavio.null.music") {
            //
            // 重置
            //
            mNotifyPlayBarRemoteViews?.setImageViewResource(R.id.singPic, R.drawable.album_empty)
            mNotifyPlayBarRemoteViews?.setTextViewText(R.id.titleName, getString(R.string.def_text))

            mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.play, View.VISIBLE)
            mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.pause, View.INVISIBLE)
        } else {
            // audioInfo may be null here. String templates then print null, so a missing singer
            // gives a title like "null - Song".
            var audioInfo = mHPApplication.curAudioInfo

            if (action == "com.vellavio.init.music") {
                //
                // 初始化
                //
                var titleName = "${audioInfo?.singerName} - ${audioInfo?.songName}"

                // Cover art loads asynchronously. The title and buttons below are posted first;
                // when the bitmap arrives, this callback sets it and calls startForeground again
                // so the image appears. A failed load keeps the previous picture, because only
                // onResourceReady is handled.
                Glide.with(applicationContext).asBitmap().load(audioInfo?.songsBean?.albumimg)
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {

                            }

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                mNotifyPlayBarRemoteViews?.setImageViewBitmap(R.id.singPic, resource)
                                mPlayBarNotification?.contentView = mNotifyPlayBarRemoteViews
                                mPlayBarNotification?.let {
                                    startForeground(mNotificationPlayBarId, it)
                                }
                            }

                        })

                mNotifyPlayBarRemoteViews?.setTextViewText(R.id.titleName, titleName)

                mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.play, View.VISIBLE)
                mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.pause, View.INVISIBLE)
                mNotifyPlayBarRemoteViews?.setOnClickPendingIntent(R.id.play, playIntent)
            } else if (action == "com.vellavio.singerpic.loaded") {
                //
                // 歌手图片加载完成。
                //
                val iconBitmap = ImageUtil.getNotifiIcon(mHPApplication, applicationContext,
                        audioInfo?.singerName)
                // getNotifiIcon looks up an image by singer name; a null result falls back to the
                // empty-album drawable.
                if (iconBitmap != null) {
                    mNotifyPlayBarRemoteViews?.setImageViewBitmap(R.id.singPic, iconBitmap)
                } else {
                    mNotifyPlayBarRemoteViews?.setImageViewResource(R.id.singPic, R.drawable.album_empty)
                }
            } else if (action == "com.vellavio.service.play.music"
                    || action == "com.vellavio.service.resume.music"
                    || action == "com.zlm.hp.service.seekto.music") {
                //
                // 正在播放或恢复播放
                //
                mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.play, View.INVISIBLE)
                mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.pause, View.VISIBLE)
                mNotifyPlayBarRemoteViews?.setOnClickPendingIntent(R.id.pause, pauseIntent)
            } else if (action == "com.vellavio.service.pause.music") {
                //
                // 暂停播放
                //
                mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.play, View.VISIBLE)
                mNotifyPlayBarRemoteViews?.setViewVisibility(R.id.pause, View.INVISIBLE)
                mNotifyPlayBarRemoteViews?.setOnClickPendingIntent(R.id.play, playIntent)
            }
        }

        // RemoteViews changes reach the system only when the notification is posted again, so the
        // views are reattached and reposted under the same id.
        mPlayBarNotification?.contentView = mNotifyPlayBarRemoteViews
        if (mPlayBarNotification != null) {
            startForeground(mNotificationPlayBarId, mPlayBarNotification)
        }
    }

    /**
     * 通知栏Receiver的Handle
     */
    private val mNotificationHandler = object : Handler() {
        // Runs on the main looper, since the handler is created when the service object is built.
        // what 1 is a notification tap, 2 is the no-network toast, and anything else (what 0 from
        // doAudioReceive) is a notification refresh.
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                doNotificationReceive(applicationContext, msg.obj as Intent)
            } else if (msg.what == 2) {
                ToastUtil.showToast(applicationContext, getString(R.string.text_open_net))
            } else {
                // This branch casts obj to Intent, so every message other than 1 or 2 must carry
                // one.
                doNotification(applicationContext, msg.obj as Intent)
            }
        }
    }


    /**
     * Unsubscribes from EventBus and unregisters both receivers first, so no command arrives while
     * the players are released. It then drops pending handle messages, removes the foreground
     * notification and releases the players.
     */
    override fun onDestroy() {
        //解注册EventBus
        EventBus.getDefault().unregister(this)

        mAudioBroadcastReceiver?.unregisterReceiver(applicationContext)
        mNotificationReceiver?.unregisterReceiver(applicationContext)

        // Removes pending what 1/2 messages, so showXMOSPlayer or cancelXMOSPlayer do not run
        // after the service is destroyed.
        handle.removeCallbacksAndMessages(null)

        stopForeground(true)

        releasePlayer()

        super.onDestroy()
    }

    /**
     * EventBus path for next/previous, delivered on the main thread. isA100FastClick drops a call
     * that follows the previous one too quickly. Unlike the broadcast path, this path does not
     * consult judgeMusic first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        if (FastClickUtils.isA100FastClick()) return
        if (event == "com.vellavio.next.music") {
            nextMusic()

        } else if (event == "com.vellavio.pre.music") {
            preMusic()
        }
    }

    /**
     * Central broadcast dispatcher. The first chain acts on commands (reset, play, pause, resume,
     * seek, next, previous, the per-second tick), and most of them stop when judgeMusic reports
     * the track restricted. Play and resume also go through judgeShowFlow, which can hold them
     * until the user accepts playing over mobile data.
     */
    internal fun doAudioReceive(context: Context?, intent: Intent) {
        var action = intent.action

        if (action == "com.vellavio.null.music") {
            //
            // 重置
            //
            releasePlayer()
            // releasePlayer interrupts the polling threads and frees the players; clearing the
            // shared fields afterwards leaves the service with no current track.
            resetPlayData()
        } else if (action == "com.vellavio.play.music") {
            //
            // 正式开始播放
            //
            judgeShowFlow(object : AudioPlayerService.OnFlowButtonClick {
                // Runs either at once or after the mobile-data prompt, so judgeMusic is checked at
                // that moment and not when the broadcast arrived. A missing AudioMessage extra
                // throws at the non-null cast.
                override fun onFlowSure() {
                    if (!judgeMusic()) {
                        var billAudioMessageExchangeable: AudioMessage? = intent.getSerializableExtra("com.vellavio.am.key") as AudioMessage
                        playMusic(billAudioMessageExchangeable!!)
                    }
                }
            })
        } else if (action == "com.vellavio.pause.music") {
            //
            // 暂停
            //
            pauseMusic()
        } else if (action == "com.vellavio.resume.music") {
            //
            // 重新回复播放
            //
            judgeShowFlow(object : AudioPlayerService.OnFlowButtonClick {
                override fun onFlowSure() {
                    // Unlike play, a missing extra is tolerated here: the nullable cast gives null
                    // and the resume is skipped.
                    var billAudioMessageExchangeable: AudioMessage? = intent.getSerializableExtra("com.vellavio.am.key") as AudioMessage?
                    if (!judgeMusic()) {
                        if (billAudioMessageExchangeable != null) {
                            resumeMusic(billAudioMessageExchangeable)
                        }
                    }
                }
            })
        } else if (action == "com.zlm.hp.seekto.music") {
            //
            // 音乐跳转
            //
            System.out.println("BUG 达到啦----啊实打实>")
            // Seek is gated by judgeMusic but, unlike play and resume, it does not go through
            // judgeShowFlow.
            if (!judgeMusic()) {
                var billAudioMessageExchangeable: AudioMessage? = intent.getSerializableExtra("com.vellavio.am.key") as AudioMessage?
                seekToMusic(billAudioMessageExchangeable!!)
            }
        } else if (action == "com.vellavio.next.music") {
            //
            // 下一曲
            //
            if (!judgeMusic()) {
                nextMusic()
            }
        } else if (action == "com.vellavio.pre.music") {
            //
            // 上一曲
            //
            if (!judgeMusic()) {
                preMusic()
            }
        } else if (action == "com.vellavio.service.playing.music") {
            //
            // 每秒回调
            //
            judgeMusic()
        }

        // This second check matches a different set of actions from the command chain. Only
        // null.music appears in both, so a reset both frees the player and resets the
        // notification; the other entries only refresh the notification.
        if (action == "com.vellavio.null.music"
                || action == "com.vellavio.init.music"
                || action == "com.vellavio.singerpic.loaded"
                || action == "com.zlm.hp.service.seekto.music"
                || action == "com.vellavio.service.play.music"
                || action == "com.vellavio.service.resume.music"
                || action == "com.vellavio.service.pause.music") {
            //更新通知样式
            var msg = Message()
            msg.obj = intent
            msg.what = 0
            mNotificationHandler.sendMessage(msg)
        }
    }

    /**
     * 播放器大小滑动
     *
     * @param audioMessage
     */
    private fun seekToMusic(audioMessage: AudioMessage) {
        //播放本地
        if (mHPApplication.curAudioMessage?.audioInfo?.type == 1) {
            // Local tracks seek directly on the platform player. Its seek-complete listener in
            // playLocalMusic then restarts playback and clears isSeekTo.
            var mediaPlayer = mMediaPlayer
            if (mediaPlayer != null) {
                //防止进度跳回去
                isSeekTo = true
                mediaPlayer!!.seekTo(audioMessage.playProgress.toInt())
            }
        } else {
            // Network tracks can only seek within fetched data, so the target is compared with the
            // message's totalProgress and currBuffProgress first.
            var sonyMediaPlayer = mSonyMediaPlayer
            if (sonyMediaPlayer != null) {
                //防止进度跳回去
                isSeekTo = true
                // Three cases. A target beyond totalProgress skips to the next track; a target
                // beyond currBuffProgress broadcasts the waiting state and parks the target in
                // buffProgressSeek; otherwise the seek happens now. Example: totalProgress 200000,
                // currBuffProgress 60000 and target 90000 take the middle branch. With no current
                // message both bounds read 0, so any positive target skips.
                if (mHPApplication.curAudioMessage?.totalProgress?:0 < audioMessage.playProgress.toInt()) {
                    val flyWindowAction = "com.vellavio.next.music"
                    val windowIntent = Intent(flyWindowAction)
                    windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(windowIntent)
                } else if (mHPApplication.curAudioMessage?.currBuffProgress ?: 0 < audioMessage.playProgress.toInt()) {
                    val flyWindowAction = "com.vellavio.service.play.music_wait"
                    val windowIntent = Intent(flyWindowAction)
                    windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(windowIntent)
                    buffProgressSeek = audioMessage.playProgress.toInt()
                } else {
                    sonyMediaPlayer!!.seekTo(audioMessage.playProgress.toInt())
                }


            }
        }
    }

    //播放上一曲
    private fun preMusic() {
        // Asks AudioPlayerManager for the previous track under the current play mode. A null
        // answer, or a null manager, means nothing to play: the player is released, the shared
        // track cleared and null.music broadcast so listeners reset.
        LogUtils.e("准备播放上一首")

        var playModel = mHPApplication.playModel

        var audioInfo = AudioPlayerManager.getAudioPlayerManager(applicationContext, mHPApplication)?.preMusic(playModel)
        if (audioInfo == null) {
            //重置
            releasePlayer()
            resetPlayData()

            val flyWindowAction = "com.vellavio.null.music"
            val windowIntent = Intent(flyWindowAction)
            windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(windowIntent)
        } else {
            //开始播放
            LogUtils.e("上一首歌曲为：" + audioInfo!!.songName)
            // A fresh AudioMessage carries only the track; playMusic also sets its position to 0.
            var audioMessage = AudioMessage()
            audioMessage.audioInfo = audioInfo
            playMusic(audioMessage)
        }
    }

    //播放下一曲
    private fun nextMusic() {
        // Same flow as preMusic, but it asks AudioPlayerManager.nextMusic; used for requested
        // skips from EventBus and broadcasts.
        var playModel = mHPApplication.playModel

        var audioInfo = AudioPlayerManager.getAudioPlayerManager(applicationContext, mHPApplication)?.nextMusic(playModel)
        if (audioInfo == null) {
            //重置
            releasePlayer()
            resetPlayData()

            val flyWindowAction = "com.vellavio.null.music"
            val windowIntent = Intent(flyWindowAction)
            windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(windowIntent)
        } else {
            //开始播放
            LogUtils.e("下一首歌曲为：" + audioInfo!!.songName)
            var audioMessage = AudioMessage()
            audioMessage.audioInfo = audioInfo
            playMusic(audioMessage)
        }
    }

    //播放下一曲
    internal fun nextAutoMusic() {
        // Called by the local player's completion listener. It asks
        // AudioPlayerManager.nextAutoMusic instead of nextMusic, then follows the same
        // reset-or-play flow.
        var playModel = mHPApplication.playModel

        var audioInfo = AudioPlayerManager.getAudioPlayerManager(applicationContext, mHPApplication)?.nextAutoMusic(playModel)
        if (audioInfo == null) {
            //重置
            releasePlayer()
            resetPlayData()

            val flyWindowAction = "com.vellavio.null.music"
            val windowIntent = Intent(flyWindowAction)
            windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(windowIntent)
        } else {
            //开始播放
            LogUtils.e("下一首歌曲为：" + audioInfo!!.songName)
            var audioMessage = AudioMessage()
            audioMessage.audioInfo = audioInfo
            // In MODE_SINGLE, an entry with a non-empty filePath is marked type 1, so playMusic
            // takes the local path instead of fetching a URL.
            if (mHPApplication.playModel == AudioPlayerManager.MODE_SINGLE) {
                if (!TextUtils.isEmpty(audioMessage.audioInfo?.filePath)) {
                    audioMessage.audioInfo?.type = 1
                }
            }
            playMusic(audioMessage)
        }
    }

    //重新播放
    private fun resumeMusic(audioMessage: AudioMessage?) {
        // Resumes the current track at audioMessage.playProgress. A network track with no
        // connection gets only the what 2 toast and an early return, so no resume status is
        // broadcast.
        if (audioMessage == null) return
        if (mHPApplication.curAudioMessage?.audioInfo?.type != 1 && !NetUtil.isNetworkAvailable(this)) {
            var msg = Message()
            msg.what = 2
            mNotificationHandler.sendMessage(msg)
            return
        }
        // If no local player exists, this branch still calls doNetMusic. That re-fetches a URL,
        // and getNetMusicBySongFiles switches the message to type 2, so the track then plays over
        // the network.
        if (mHPApplication.curAudioMessage?.audioInfo?.type == 1) {
            //播放本地
            if (mMediaPlayer == null) {
                val playIntent = Intent("com.vellavio.init.music")
                playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent)

                val playIntent1 = Intent("com.vellavio.service.play.music_wait")
                playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent1)

                doNetMusic()
            } else {
                // With a live player, the stored position is updated first and then sought; the
                // seek-complete listener starts playback.
                mHPApplication.curAudioMessage?.let {
                    it.playProgress = audioMessage.playProgress
                }
                if(mMediaPlayer!=null){
                    isSeekTo = true
                    mMediaPlayer!!.seekTo(mHPApplication.curAudioMessage?.playProgress?.toInt() ?: 0)

                    playXMOSPlayer()

                }
            }
        } else {
            // Network resume needs both the wrapper and its inner player; if either is missing,
            // the URL is fetched again from scratch.
            if (mSonyMediaPlayer == null || mSonyMediaPlayer!!.mediaPlayer == null) {
                val playIntent = Intent("com.vellavio.init.music")
                playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent)

                val playIntent1 = Intent("com.vellavio.service.play.music_wait")
                playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent1)

                doNetMusic()
            } else {
                mHPApplication.curAudioMessage?.let {
                    it.playProgress = audioMessage.playProgress
                }
                if(mSonyMediaPlayer!=null){
                    isSeekTo = true

                    // Same three-way bound check as seekToMusic, with the stored playProgress as
                    // the target.
                    if (mHPApplication.curAudioMessage?.totalProgress?:0 < mHPApplication.curAudioMessage?.playProgress?.toInt() ?: 0) {
                        val flyWindowAction = "com.vellavio.next.music"
                        val windowIntent = Intent(flyWindowAction)
                        windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(windowIntent)
                    } else if (mHPApplication.curAudioMessage?.currBuffProgress ?: 0
                            < mHPApplication.curAudioMessage?.playProgress?.toInt() ?: 0) {
                        val flyWindowAction = "com.vellavio.service.play.music_wait"
                        val windowIntent = Intent(flyWindowAction)
                        windowIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(windowIntent)
                        buffProgressSeek = mHPApplication.curAudioMessage?.playProgress?.toInt() ?: 0
                    } else {
                        mSonyMediaPlayer!!.seekTo(mHPApplication.curAudioMessage?.playProgress?.toInt() ?: 0)
                        playXMOSPlayer()

                    }

                }
            }
        }

        // Sent on every path that gets this far, including the re-fetch and wait-for-buffer cases,
        // so listeners switch to the playing layout at once.
        val playIntent = Intent("com.vellavio.service.resume.music")
        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playIntent)

    }

    //暂停音乐
    fun pauseMusic() {
        // Pauses whichever player matches the current track type. It then sets playStatus 1 and
        // broadcasts the paused status even if nothing was playing, so the UI and notification
        // still show paused.
        if (mHPApplication.curAudioMessage?.audioInfo?.type == 1) {
            var mediaPlayer = mMediaPlayer
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        } else {
            if (mSonyMediaPlayer != null) {
                var mediaPlayer = mSonyMediaPlayer!!.mediaPlayer
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.pause()

                }
            }
        }
        mHPApplication.playStatus = 1

        val playIntent = Intent("com.vellavio.service.pause.music")
        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playIntent)
    }

    /**
     * 播放音乐
     *
     * @param audioMessage
     */
    private fun playMusic(audioMessage: AudioMessage) {
        // Starts a track from position 0. A network track with no connection only shows the toast.
        // Otherwise the old player is released, the shared current track updated, and
        // audioInfo.type picks the local or network path.
        if (audioMessage.audioInfo?.type != 1 && !NetUtil.isNetworkAvailable(this)) {
            var msg = Message()
            msg.what = 2
            mNotificationHandler.sendMessage(msg)
            return
        }

        releasePlayer()

        val audioInfo = audioMessage.audioInfo
        audioMessage.playProgress = 0

        System.out.println("BUG 点击进来了--tester-->${mHPApplication.curAudioInfo}")
        var downloadUrl: String? = null
        // If the same uuid is already current and the message carries a downloadUrl, the shared
        // state is left alone and no init broadcast is sent. Otherwise the previous track's
        // listening time is reported and the new track becomes current. Example: switching from A
        // to B reports A's curPlayTime with A's source and source_id before curAudioInfo becomes
        // B.
        if (mHPApplication.curAudioInfo != null) {
            if (mHPApplication.curAudioInfo?.uuid == audioInfo?.uuid) {
                downloadUrl =  audioMessage.audioInfo?.downloadUrl
            }
            if (downloadUrl == null) {
                val source =
                    mHPApplication.curAudioInfo?.songsBean?.source ?: ""
                val source_id =
                    mHPApplication.curAudioInfo?.songsBean?.source_id ?: ""
                //开始统计听歌时长
                val curPlayTime = HPApplication.curPlayTime
                // curPlayTime is the last polled position in milliseconds; 0 means nothing was
                // heard, so no report is sent.
                if (curPlayTime > 0) playTime(source, source_id, curPlayTime)

                mHPApplication.curAudioMessage = audioMessage
                mHPApplication.curAudioInfo = audioInfo
                // The !! throws if the message has no audioInfo; playIndexHashID takes the new
                // track's uuid.
                mHPApplication.playIndexHashID = audioInfo!!.uuid
                val playIntent = Intent("com.vellavio.init.music")
                playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent)
            }
        } else {
            mHPApplication.curAudioMessage = audioMessage
            mHPApplication.curAudioInfo = audioInfo
            mHPApplication.playIndexHashID = audioInfo!!.uuid
            val playIntent = Intent("com.vellavio.init.music")
            playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(playIntent)
        }

        //开始播放歌曲，查看歌曲是否在本地存在。
        val audioInfoDB = AudioInfoDB.getAudioInfoDB(mHPApplication)
        audioInfoDB.getAudioInfoByHash(audioInfo.songsBean.uuid)

        // Type 1 plays a local file; any other value goes through the URL fetch.
        if (audioInfo.type == 1) {
            playLocalMusic()
        } else {
            playMusicByMobile()
        }

    }


    /**
     * 手机流量播放音乐界面更新
     */
    private fun playMusicByMobile() {
        // Shows the waiting state and starts the URL fetch. The connection is checked again here,
        // and without one only a toast appears.
        val playIntent = Intent("com.vellavio.service.play.music_wait")
        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playIntent)
        if (NetUtil.isNetworkAvailable(HPApplication.getInstance())) {
            doNetMusic()
        } else {
            ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.text_open_net))
        }
    }


    /**
     * 播放本地音乐
     */
    private fun playLocalMusic() {
        // Creates a new platform player for curAudioMessage's filePath and prepares it
        // asynchronously. The listeners below drive the rest: preparing seeks to a saved position
        // or starts, seek completion starts, completion moves to the next track, and errors
        // broadcast paused and failed states. Any setup exception, such as a bad path, takes the
        // same failure route.
        val audioMessage = mHPApplication.curAudioMessage
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // AudioFocusRequest exists only from Android O, so older versions play without
                // requesting focus.
                requestPermanentAudioFocus()
            }
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            mMediaPlayer!!.setDataSource(mHPApplication, Uri.parse(audioMessage?.audioInfo?.filePath))
            // Listeners are attached after prepareAsync. Its callbacks are delivered on the
            // creating thread's looper, here the main thread, and only after this method returns.
            mMediaPlayer!!.prepareAsync()

            /**
             * 准备监听
             */
            mMediaPlayer!!.setOnPreparedListener {
                if (mHPApplication.curAudioMessage != null) {
                    val curAudioMessage = mHPApplication.curAudioMessage
                    // A saved position above 0 seeks first and lets the seek-complete listener
                    // start playback; position 0 starts at once.
                    if ((curAudioMessage?.playProgress ?: 0) > 0) {
                        isSeekTo = true
                        mMediaPlayer?.seekTo(curAudioMessage?.playProgress?.toInt() ?: 0)
                    } else {
                        mMediaPlayer?.start()
                        mHPApplication.playStatus = 0
                        // Reading position or duration can throw in some player states; the
                        // message then falls back to position 0.
                        try {
                            curAudioMessage?.playProgress = mMediaPlayer?.currentPosition?.toLong() ?: 0
                            curAudioMessage?.let {
                                it.playDuration = mMediaPlayer?.duration ?: 0
                            }
                        } catch (e: Exception) {
                            curAudioMessage?.playProgress = 0
                        }

                        val playIntent = Intent("com.vellavio.service.play.music")
                        playIntent.putExtra("com.vellavio.am.key", curAudioMessage)
                        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent)

                        playXMOSPlayer()
                    }

                }
            }

            /**
             * 错误监听
             */
            mMediaPlayer!!.setOnErrorListener { _, _, _ ->
                mHPApplication.playStatus = 1
                //暂停状态
                val playIntent = Intent("com.vellavio.service.pause.music")
                playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent)
                //播放失败
                val playIntent1 = Intent("com.vellavio.service.start.play.music")
                playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent1)

                ToastUtil.showToast(getApplicationContext(), getString(R.string.text_play_error))
                // Returning false makes MediaPlayer also call the completion listener after the
                // error, which runs nextAutoMusic.
                false
            }

            /*
            跳转进度监听
             */
            mMediaPlayer!!.setOnSeekCompleteListener {
                // Every completed seek starts playback, even one made while paused, and clears
                // isSeekTo so the polling thread writes progress again.
                mMediaPlayer?.start()
                val curAudioMessage = mHPApplication.curAudioMessage
                mHPApplication.playStatus = 0
                if (curAudioMessage != null)
                    curAudioMessage.playProgress = mMediaPlayer?.currentPosition?.toLong() ?: 0
                if (curAudioMessage != null)
                    curAudioMessage.playDuration = mMediaPlayer?.duration ?: 0

                val playIntent = Intent("com.zlm.hp.service.seekto.music")
                playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(playIntent)

                isSeekTo = false
            }

            /*
            播放完成
             */
            mMediaPlayer!!.setOnCompletionListener {
                // nextAutoMusic runs before the finish broadcast, so the next track is already
                // being set up when listeners receive playfinish.
                nextAutoMusic()
                val playIntent = Intent("com.vellavio.service.playfinish.music")
                sendBroadcast(playIntent)

            }

            // releasePlayer clears mPlayerThread, so each newly loaded local track normally gets a
            // new polling thread.
            if (mPlayerThread == null) {
                mPlayerThread = Thread(PlayerRunable())
                mPlayerThread!!.start()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(e.message)

            // Same failure sequence as the error listener: playStatus 1, the paused status,
            // start.play.music, then a toast.
            mHPApplication.playStatus = 1
            //暂停状态
            val playIntent = Intent("com.vellavio.service.pause.music")
            playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(playIntent)
            //播放失败
            val playIntent1 = Intent("com.vellavio.service.start.play.music")
            playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(playIntent1)
            ToastUtil.showToast(getApplicationContext(), getString(R.string.text_play_error))
        }

    }

    /**
     * 释放
     */
    private fun releasePlayer() {
        // Marks playStatus 2, interrupts and forgets both polling threads, and asks
        // MediaPlayerBindManager to cancel its player. It then stops, resets and releases the
        // local player. stop is skipped when the player is not playing.
        mHPApplication.playStatus = 2
        if (mSonyPlayerRunable != null) {
            mSonyPlayerRunable?.interrupt()
            mSonyPlayerRunable = null
        }
        MediaPlayerBindManager.getInstance(this).cancelSony()
        if (mPlayerThread != null) {
            mPlayerThread!!.interrupt()
            mPlayerThread = null
        }
        if (mMediaPlayer != null) {
            try {
                if (mMediaPlayer!!.isPlaying) {
                    mMediaPlayer!!.stop()
                }
                mMediaPlayer!!.reset()
                mMediaPlayer!!.release()
                mMediaPlayer = null
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Clears the shared current-track fields, so later judgeMusic and initNotificationView calls
     * see no current track.
     */
    private fun resetPlayData() {
        mHPApplication.curAudioMessage = null
        mHPApplication.curAudioInfo = null
        mHPApplication.playIndexHashID = ""
    }


    /**
     * 在音频开始播放之前调用请求音频焦点。
     * 同时控制其它App停止播放
     */
    fun requestPermanentAudioFocus() {
        // Requests lasting AUDIOFOCUS_GAIN for music. The request result is not read, and the
        // focus-change listener is empty, so nothing here reacts when another app takes focus.
        val audioManager = mHPApplication.getSystemService(AUDIO_SERVICE) as AudioManager
        var playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        //获取音频焦点
        audioManager.requestAudioFocus(AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener { }.build())
    }


    /**
     * Callback for judgeShowFlow. onFlowSure is called once playback may go ahead, either directly
     * or from JudgeShowFlowRunnable.
     */
    interface OnFlowButtonClick {
        fun onFlowSure()
    }

    /**
     * Returns true when the current track may not keep playing, and as a side effect pauses and
     * triggers a login or payment prompt; false lets playback continue. isfFree tracks pass at
     * once. Otherwise the result depends on a "hifi" source, catId (missing counts as "1", treated
     * as free), login, VIP flags and whole seconds played. Example: a logged-in user without VIP
     * at 31 s on a catId "2" track is stopped.
     */
    fun judgeMusic(): Boolean {
        var curAudioInfo = mHPApplication.curAudioInfo
        if (curAudioInfo?.isfFree == true) {
            return false
        }
        if (curAudioInfo != null) {
            val isHiFi: Boolean = curAudioInfo.songsBean.source.equals("hifi")
            val isFree: Boolean = (curAudioInfo.catId ?: "1") == "1"
            val audioMessage = mHPApplication.curAudioMessage
            // Integer division: 29999 ms gives 29, so the 30-second limit applies from 30000 ms.
            val playTime = (audioMessage?.playProgress ?: 0) / 1000
            if (UserHelper.isLogin()) {
                // The !! throws if getUserinfo returns null while isLogin is true.
                var user: UserBean = UserHelper.getUserinfo()!!
                if (!user.is_svip && !user.is_vip) {
                    if (!(isFree) && playTime >= 30) {
                        jumpPlayActivity(true, isHiFi)
                        return true
                    }
                } else {
                    // A VIP without SVIP is stopped after 30 s on non-hifi sources; an SVIP user
                    // is never stopped here.
                    if (user.is_vip && !user.is_svip && !isHiFi && playTime >= 30) {
                        jumpPlayActivity(true, isHiFi)
                        return true
                    }
                }
            } else {
                // Logged-out users may play only a free hifi track, and only for its first 30
                // seconds; any other track stops at once, whatever the position.
                if (!(isHiFi && isFree) || playTime >= 30) {
                    jumpPlayActivity(false, isHiFi)
                    return true
                }
            }

        }
        return false
    }

    /**
     * 显示登录支付
     */
     fun jumpPlayActivity(isLogin: Boolean, isHifi: Boolean) {
        // Pauses through isLoginPause or isNoLoginPause. When a BaseActivity other than the three
        // play-detail screens is current, it also finishes that activity in driving mode, or
        // otherwise opens PlayDetailActivity with DIALOG_KEY and isShowLimit. With no current
        // activity, the pause runs on the calling thread.
        val activity = mHPApplication.currentActivityRef.get()
        if (activity != null) {
            activity.runOnUiThread(Runnable {
                // Class names are compared so the prompt is not opened over a play-detail screen
                // that is already showing; those screens still get the pause below.
                if (activity is BaseActivity &&
                        (activity.javaClass.name != PlayDetailActivity::class.java.name &&
                                activity.javaClass.name != PlayLyricDetailActivity::class.java.name &&
                                activity.javaClass.name != DrivingPlayDetailActivity::class.java.name)) {
                    var isDriving = (activity as BaseActivity).isDriving
                    // Key passed to PlayDetailActivity: 1 when logged in, 2 for a logged-out hifi
                    // track, 0 otherwise. A fast repeat returns from the Runnable before the pause
                    // call.
                    val dialogKey = if (isLogin) 1 else if (isHifi) 2 else 0
                    if (isDriving) {
                        activity.finish()
                    } else {
                        if (FastClickUtils.isFastClick()) return@Runnable
                        val intent = Intent(activity, PlayDetailActivity::class.java)
                        intent.putExtra("DIALOG_KEY", dialogKey)
                        intent.putExtra("isShowLimit", true)
                        activity?.startActivity(intent)
                    }
                }
                if (isLogin) {
                    isLoginPause()
                } else {
                    isNoLoginPause(isHifi)
                }

            })

        } else {
            if (isLogin) {
                isLoginPause()
            } else {
                isNoLoginPause(isHifi)
            }
        }
    }

    /**
     * show登录弹窗
     */
    fun isLoginPause() {
        // Broadcasts the pause command and rewinds the stored position to 0, so a later resume
        // starts from the beginning. It then sends ACTION_MUSIC_DIALOG with DIALOG_KEY 1.
        val playIntent = Intent("com.vellavio.pause.music")
        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playIntent)
        mHPApplication.curAudioMessage?.let {
            it?.playProgress = 0
        }
        val playFinishIntent = Intent("ACTION_MUSIC_DIALOG")
        playFinishIntent.putExtra("DIALOG_KEY", 1)
        playFinishIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playFinishIntent)
    }

    /**
     * 是否显示支付
     */
    fun isNoLoginPause(isHifi: Boolean) {
        // Like isLoginPause, but it first rebroadcasts init.music, and DIALOG_KEY is 2 for
        // non-hifi sources and 0 for hifi.
        val initIntent = Intent("com.vellavio.init.music")
        initIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(initIntent)
        val playIntent = Intent("com.vellavio.pause.music")
        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playIntent)
        mHPApplication.curAudioMessage?.let {
            it?.playProgress = 0
        }
        val playFinishIntent = Intent("ACTION_MUSIC_DIALOG")
        if (!isHifi) {
            playFinishIntent.putExtra("DIALOG_KEY", 2)
        } else {
            playFinishIntent.putExtra("DIALOG_KEY", 0)
        }
        playFinishIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(playFinishIntent)

    }

    /**
     * Dialog registered by callers through setShowFlowDialog; this file only stores and returns
     * it.
     */
    internal var showFlowDialog: Dialog? = null
    fun setShowFlowDialog(dialog: Dialog?) {
        showFlowDialog = dialog
    }

    fun getShowFlowDialog(): Dialog? {
        return showFlowDialog
    }

    /**
     * Runs the callback at once when mobile data is not a concern: the user allowed mobile
     * playback (alwaysByMobile or isPlayMobile), the device is on Wi-Fi, or there is no activity
     * reference. Otherwise JudgeShowFlowRunnable is posted to the activity's UI thread with the
     * callback. An exception also falls back to running it.
     */
    fun judgeShowFlow(click: AudioPlayerService.OnFlowButtonClick) {
        try {
            var activityRef = mHPApplication.currentActivityRef

            //检测流量
            if (UserHelper.alwaysByMobile || NetUtil.isWifi(this) || HPApplication.isPlayMobile || activityRef == null) {
                click.onFlowSure()
                return
            }

            var activity = activityRef.get()
            // A missing or finishing activity cannot host a dialog, so the callback runs directly.
            if (activity == null || activity!!.isFinishing) {
                click.onFlowSure()
                return
            }
            activity.runOnUiThread(JudgeShowFlowRunnable(this, activity, click))

        } catch (e: Exception) {
            click.onFlowSure()
        }
    }

    /**
     * Main-looper handler for the delayed steps: what 1 runs showXMOSPlayer, and what 2 runs
     * cancelXMOSPlayer. Returning false lets Handler.handleMessage run too, which does nothing by
     * default.
     */
    val handle: Handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == 1) {
                showXMOSPlayer()
            } else if (msg.what == 2) {
                cancelXMOSPlayer()
            }
            return false
        }
    })

    /**
     * Second step of the sequence playXMOSPlayer starts: 500 ms after the start,
     * ExoPlayerManager.setDataSource runs, and another 500 ms later what 2 calls its release,
     * about one second in all.
     */
    fun showXMOSPlayer() {
        ExoPlayerManager.setDataSource()
        var msg = Message()
        msg.what = 2
        handle.sendMessageDelayed(msg, 500)

    }

    fun cancelXMOSPlayer() {
        ExoPlayerManager.release()
    }

    /**
     * Called after a local start and after resumes. Nothing is scheduled unless the HPApplication
     * flag tested below is true.
     */
    fun playXMOSPlayer(): Unit {
        if (HPApplication.isXMOSXiaoMi) {
            var msg = Message()
            msg.what = 1
            handle.sendMessageDelayed(msg, 500)
        }


    }
    /**
     * 统计听歌时长
     */
    private fun playTime(source: String, sourceId: String, playingTime: Long) {
        // Sends the listening time in milliseconds through PlayTimeRunnable on the current
        // activity's UI thread; with no current activity the report is dropped.
        val activity = mHPApplication.currentActivityRef.get() ?: return
        activity.runOnUiThread(PlayTimeRunnable(playingTime, source, sourceId))
    }


    private val mDownloadHandler = Handler()
    /**
     * Runs on mDownloadHandler's looper while playStatus stays 3. Once the fetch has set a
     * non-empty curAudioInfo.downloadUrl, it calls playNetMusic; until then it reposts itself one
     * second later. When an error sets status 1 or releasePlayer sets 2, nothing is reposted and
     * the polling ends.
     */
    private val mDownloadCheckRunnable = object : Runnable {
        override fun run() {
            // 准备中时，等待播放地址就绪后开始播放
            if (mHPApplication.playStatus == 3) {
                var downloadUrl = mHPApplication.curAudioInfo?.downloadUrl
                LogUtils.e("----------------------\n|在线播放任务名称：" + mHPApplication.curAudioInfo?.songName + "| \n 播放时地址：$downloadUrl|下载监听uuid：${mHPApplication.curAudioInfo?.songsBean?.uuid}\n----------------------")
                // Removing before reposting keeps at most one pending check in the queue.
                mDownloadHandler.removeCallbacks(this)
                if (downloadUrl == null || downloadUrl.isEmpty()) {
                    mDownloadHandler.postDelayed(this, 1000)
                } else if (mHPApplication.playStatus != 1) {
                    playNetMusic()
                }
            }

        }
    }

    /**
     * Enters the preparing state (3), starts the asynchronous URL request and schedules the first
     * check one second later. Pending checks are removed first, so repeated calls restart the
     * one-second cycle instead of stacking.
     */
    private fun doNetMusic() {
        val audioInfo = mHPApplication.curAudioInfo

        mDownloadHandler.removeCallbacks(mDownloadCheckRunnable)
        mHPApplication.playStatus = 3
        //获取音乐文件
        if (audioInfo != null) {
            var songBean = audioInfo.songsBean
            if (songBean != null) {
                var source = songBean.source
                var source_id = songBean.source_id
                getNetMusicBySongFiles(source, source_id, audioInfo)
            }
        }
        mDownloadHandler.postDelayed(mDownloadCheckRunnable, 1000)

        LogUtils.e("准备播放在线歌曲：" + audioInfo?.songName)
    }

    /**
     * Marks the current message as a network track (type 2), asks MediaPlayerBindManager to delete
     * its file and clears filePath. It then requests the play URL on the IO scheduler and handles
     * the answer on the main thread. errcode 0 fills in downloadUrl, catId and key data for the
     * check runnable; anything else or a request error stops the check and reports a paused,
     * failed state.
     */
    private fun getNetMusicBySongFiles(source: String, sourceId: String, audioInfo: AudioInfo) {
        //获取网络歌曲文件
        var audioMessage = mHPApplication.curAudioMessage
        audioMessage?.audioInfo?.type = 2

        MediaPlayerBindManager.getInstance(this).deleFile()

        mHPApplication.curAudioMessage?.audioInfo?.filePath = ""
        RetrofitUtil.obtainApi(ServiceApi::class.java).getNewSongPlayurl(source, sourceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    if (response.errcode == 0) {
                        LogUtils.e("获取" + audioInfo.songsBean.name + "成功")
                        // An "info" response carries the URL inside data.info and sets
                        // ProxyCacheUtils.isSONY to true; other responses give data.url and set it
                        // to false.
                        if (response.data.type == "info") {
                            audioInfo.downloadUrl = response.data.info.url
                            ProxyCacheUtils.isSONY = true
                        } else {
                            audioInfo.downloadUrl = response.data.url
                            ProxyCacheUtils.isSONY = false
                        }
                        // Once this audioInfo becomes curAudioInfo, judgeMusic reads this catId
                        // for its free check.
                        audioInfo.catId = (response.data.catId)
                        // initVector and securityKey are kept on songsBean.info; playNetMusic
                        // copies them into ProxyCacheUtils before playback.
                        audioInfo.songsBean.info = Info(initVector = response.data?.info?.initVector,
                                securityKey = response.data?.info?.securityKey)
                        mHPApplication.curAudioInfo = audioInfo


                        //保存播放信息
                        val downloadThreadDB = DownloadThreadDB.getDownloadThreadDB(mHPApplication)
                        // The last argument is the length of the playtime string, e.g. "03:25"
                        // gives 5.
                        downloadThreadDB.update(audioInfo.uuid, 1, 1, (audioInfo.songsBean.playtime ?: "").length)
                    } else {
                        LogUtils.e("获取" + audioInfo.songsBean.name + "失败，没有播放权限：" + "请求下一首歌")
                        // The pending check is cancelled and the status set to 1, so this request
                        // never reaches playNetMusic.
                        mDownloadHandler.removeCallbacks(mDownloadCheckRunnable)
                        mHPApplication.playStatus = 1
                        //暂停状态
                        val playIntent = Intent("com.vellavio.service.pause.music")
                        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent)
                        //播放失败
                        val playIntent1 = Intent("com.vellavio.service.start.play.music")
                        playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent1)
                        ToastUtil.showToast(getApplicationContext(), response.msg)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable?) {
                        mDownloadHandler.removeCallbacks(mDownloadCheckRunnable)
                        mHPApplication.playStatus = 1
                        //暂停状态
                        val playIntent = Intent("com.vellavio.service.pause.music")
                        playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent)
                        //播放失败
                        val playIntent1 = Intent("com.vellavio.service.start.play.music")
                        playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(playIntent1)

                        ToastUtil.showToast(getApplicationContext(), getString(R.string.text_play_error))
                    }

                })
    }

    /*
   播放在线音乐
    */
    internal fun playNetMusic() {
        // Plays curAudioInfo.downloadUrl through MediaPlayerBindManager. It hands the key data to
        // ProxyCacheUtils and registers a NetMusicPlayerOpToUI listener before playSound, then
        // keeps the manager's player in mSonyMediaPlayer and starts SonyPlayerRunable if no such
        // thread exists. Exceptions follow the same paused and failed broadcasts as the local
        // path.
        val audioMessage = mHPApplication.curAudioMessage
        if (audioMessage != null) {
            val curAudioInfo = mHPApplication.curAudioInfo
            if (curAudioInfo != null) {
                val downloadUrl = curAudioInfo?.downloadUrl

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        requestPermanentAudioFocus()
                    }
                    // Runs only when songsBean.info is set. Without it, ProxyCacheUtils keeps its
                    // previous key values and no listener is registered for this playback.
                    mHPApplication.curAudioInfo?.songsBean?.info?.apply {
                        ProxyCacheUtils.securityKey = securityKey
                        ProxyCacheUtils.ivVal = initVector
                        MediaPlayerBindManager.getInstance(this@AudioPlayerService).registerListen(NetMusicPlayerOpToUI(true, this@AudioPlayerService, downloadUrl))
                    }
                    MediaPlayerBindManager.getInstance(this).playSound(downloadUrl)
                    var manager = MediaPlayerBindManager.getInstance(this)
                    // The wrapper is read after playSound, so the field holds the player used for
                    // this track.
                    mSonyMediaPlayer = manager.mediaPlayer
                    if (mSonyPlayerRunable == null) {
                        mSonyPlayerRunable = Thread(SonyPlayerRunable())
                        mSonyPlayerRunable!!.start()
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.e(e.message)

                    mHPApplication.playStatus = 1
                    //暂停状态
                    val playIntent = Intent("com.vellavio.service.pause.music")
                    playIntent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(playIntent)
                    //播放失败
                    val playIntent1 = Intent("com.vellavio.service.start.play.music")
                    playIntent1.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(playIntent1)
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.text_play_error))
                }

            }
        }
    }

}
