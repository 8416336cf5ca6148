/*
 * Shows the driving-mode "now playing" screen for whatever the application object says is current,
 * and sends play-control requests out as broadcasts. At start, initDataAndEvent fills in the
 * screen in a fixed order. It first copies the queue and finds the current index, then draws the
 * title, artist, blurred cover and progress ring, then wires the buttons, and only then registers
 * an AudioBroadcastReceiver. Button taps never change the views directly. They send pause, resume,
 * next or previous actions, and the views change only when the player answers through
 * doAudioReceive. Playback state is read from mHPApplication each time rather than kept here,
 * apart from the queue snapshot and its index.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.vellavio.music.R
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.FastClickUtils
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.vellavio.music.view.BlurTransformation
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.textview.MaterialTextView
import com.ruffian.library.widget.RFrameLayout
import com.ruffian.library.widget.RView

import java.io.Serializable

/**
 * 播放详情
 */
class DrivingPlayDetailActivity : BaseActivity() {

    /**
     * Snapshot of mHPApplication.curAudioInfos taken once by initSongList; elements may be null,
     * so every read goes through safe calls.
     */
    private var mSongList: MutableList<AudioInfo?> = mutableListOf()
    /**
     * Position of the current song in mSongList; left at 0 when nothing matches, so initView then
     * shows the first queued song.
     */
    private var mCurrentIndex = 0

    override fun layoutResId(): Int {
        return R.layout.activity_driving_play_detail
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun loadData(isRestoreInstance: Boolean) = Unit

    override fun initDataAndEvent() {
        // Partly transparent black status bar so the blurred app-bar background shows through
        // behind it.
        setStatusBarColor(Color.parseColor("#59000000"))
        // The launching intent may carry isShowLimit; when true, the same intent is passed on so
        // showLimitDialog can read its DIALOG_KEY extra.
        intent?.run {
            if (getBooleanExtra("isShowLimit", false))
                showLimitDialog(this)
        }
        // Must run before initView, which indexes mSongList with mCurrentIndex.
        initSongList()

        Glide.with(mContext).asGif().load(R.mipmap.play_wait)
            .into(findViewById<ImageView>(R.id.detail_play_wait))

        initView()

        initClick()

        // Registered last, so no broadcast can reach doAudioReceive before the views and listeners
        // above exist.
        initService()
    }

    /**
     * Rebuilds mSongList from the application's queue (empty if that queue is null) and finds
     * where the current song sits by comparing songsBean.uuid. The first match wins, so with
     * duplicate uuids the earliest entry is used. For a queue [A, B, C] with current B, the loop
     * stops at currentIndex 1.
     */
    private fun initSongList() {
        mSongList.clear()
        val curAudioInfos = mHPApplication.curAudioInfos
        if (curAudioInfos != null) {
            mSongList.addAll(curAudioInfos)
        }

        //获取当前播放的mCurrentIndex
        val curAudioInfo = mHPApplication.curAudioInfo

        curAudioInfo?.let {
            var currentIndex = 0
            for (audio in mSongList) {
                // Safe calls keep null entries or null songsBean from throwing; such entries are
                // simply passed over by the counter.
                if (audio?.songsBean?.uuid.equals(curAudioInfo.songsBean.uuid)) {
                    mCurrentIndex = currentIndex
                    break
                }
                currentIndex++
            }
        }
    }

    private fun initView() {
        // Guards the index lookup; mCurrentIndex is 0 or an index found in this same list, so it
        // is in range whenever the list is non-empty.
        if (mSongList.size > 0) {
            val curAudioInfo = mSongList[mCurrentIndex]
            curAudioInfo?.songsBean?.let { audio ->
                println("BUG 这里进来了播放了咯---???>${audio.name}------>${mHPApplication.playStatus}")
                findViewById<TextView>(R.id.song_name).run {
                    text = audio.name
                }
                findViewById<TextView>(R.id.artist).run {
                    text = audio.artist
                }
                // The cover is loaded into a SimpleTarget rather than an ImageView, so the blurred
                // drawable has to be assigned to the app bar by hand when ready.
                Glide.with(this)
                    .load(audio.albumimg)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(this@DrivingPlayDetailActivity, 30, 10)))
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?,
                        ) {
                            findViewById<AppBarLayout>(R.id.appbar).background = resource

                        }

                    })

            }
        }

        //获取当前进度
        val audioMessage = mHPApplication.curAudioMessage
        // The progress ring is driven by curAudioMessage, not by mSongList; with no message the
        // ring keeps its layout defaults.
        var curAudioInfo: AudioInfo? = null
        audioMessage?.let {
            curAudioInfo = it.audioInfo
        }
        curAudioInfo?.run {
            // Eight hours is 8 × 1000 × 60 × 60 = 28,800,000 ms. It is added to the value
            // getStringTime returns for the date-prefixed playtime, and the sum becomes the ring's
            // maximum, the scale that playProgress is drawn against.
            val max = StringUtil.getStringTime("1970-01-01 ${songsBean.playtime}") + 8 * 1000 * 60 * 60
            findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                isEnabled = true
            }
            findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                setMax(max.toInt())
            }
            findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                // Not null here, because curAudioInfo can only be set from inside
                // audioMessage?.let.
                progress = audioMessage!!.playProgress.toInt()
            }
            findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                secondaryProgress = 0
            }
        }
    }

    private fun initClick() {
        findViewById<TextView>(R.id.song_list).setOnClickListener() {
            val intent = Intent(this@DrivingPlayDetailActivity, DrivingModeActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.pop_bottom_in, R.anim.pop_bottom_out)
        }

        // && binds tighter than ||, so this is true exactly for status 0 or 3: status 0 gives true
        // and a pause icon, status 1 gives false and a play icon. The click handler below uses the
        // same 0/3 test to choose pause.
        if (mHPApplication.playStatus != 1 && mHPApplication.playStatus == 0 || mHPApplication.playStatus == 3
        ) {
            setPlayStatus(true)
        } else {
            setPlayStatus(false)
        }
        // Toggles playback by broadcast; the icon is not changed here but by the pause or resume
        // broadcast that comes back.
        findViewById<RelativeLayout>(R.id.cv_control_play).setOnClickListener() {
            var curAudioMessage = mHPApplication.curAudioMessage
            var audioInfo = curAudioMessage?.audioInfo
            // Only a current message whose audioInfo.type is 1 skips the network check. Every
            // other case, including no message at all, stops with a toast when the network is
            // down.
            if (curAudioMessage == null || audioInfo == null || audioInfo.type != 1) {
                if (!NetUtil.isNetworkAvailable(mHPApplication)) {
                    ToastUtil.showToast(applicationContext, getString(R.string.text_open_net)
                    )
                    return@setOnClickListener
                }
            }

            // Status 0 or 3 sends pause, and every other status sends resume. Resume carries the
            // current AudioMessage under "com.vellavio.am.key".
            if (mHPApplication.playStatus == 0 || mHPApplication.playStatus == 3
            ) {
                val intent = Intent("com.vellavio.pause.music")
                // Lets the broadcast also reach receivers in packages that are in the stopped
                // state.
                intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(intent)
            } else {
                curAudioMessage = mHPApplication.curAudioMessage
                val intent = Intent("com.vellavio.resume.music")
                // The message is read again and cast to Serializable so it can travel as an extra;
                // if no message exists, the extra is null.
                intent.putExtra("com.vellavio.am.key", (curAudioMessage as Serializable?))
                intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(intent)
            }

        }
        findViewById<LinearLayout>(R.id.cv_control_next).setOnClickListener() {
            // Repeated taps that FastClickUtils rejects are dropped, so a double tap does not skip
            // two tracks.
            if (FastClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            val intent = Intent("com.vellavio.next.music")
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(intent)

        }
        findViewById<LinearLayout>(R.id.cv_control_previous).setOnClickListener() {

            if (FastClickUtils.isFastClick()) {
                return@setOnClickListener
            }

            val intent = Intent("com.vellavio.pre.music")
            intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
            sendBroadcast(intent)

        }
        // Only closes this screen; playback is left running.
        findViewById<RView>(R.id.rview_finish).setOnClickListener() {
            finish()
        }
        findViewById<RView>(R.id.rview_voice).setOnClickListener() {
            // Starts voice recognition through the shared VoiceWakeuperUtils instance, tied to
            // this activity.
            VoiceWakeuperUtils.getInstance().checkRecognize(this@DrivingPlayDetailActivity)
        }

    }

    /**
     * Stores the receiver in the inherited mAudioBroadcastReceiver and hooks it to the inherited
     * mAudioReceiverListener. It is registered on the application context, not on this activity.
     */
    private fun initService() {
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }


    /**
     * Dispatches on the broadcast action with null-safe String equality, so an intent without an
     * action matches no branch and changes nothing. Each branch sets the play/pause images, both
     * progress bars and the play icon to one state, reading the current song and progress from
     * mHPApplication rather than from the intent.
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        // Nothing is playable: clears the title and its quality drawable, resets both bars to zero
        // and disables them, shows the empty album art, and empties the popup queue if it is open.
        if (intent.action.equals("com.vellavio.null.music")) {
            LogUtils.e("空数据  ")
            findViewById<MaterialTextView>(R.id.songNameTextView).run {
                setText(R.string.def_songName)
            }
            findViewById<MaterialTextView>(R.id.songNameTextView).run {
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            singerNameTextView()
            findViewById<ImageView>(R.id.pauseImageView).run {
                visibility = View.INVISIBLE
            }
            findViewById<ImageView>(R.id.playImageView).run {
                visibility = View.VISIBLE
            }
            setPlayStatus(false)
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                isEnabled = false
            }
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                progress = 0
            }
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                secondaryProgress = 0
            }
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                max = 0
            }
            // detail_seekBar is checked for null before use, as it may be absent from the layout
            // in use.
            if (findViewById<CircularProgressIndicator>(R.id.detail_seekBar) != null) {
                findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                    isEnabled = false
                }
                findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                    max = 0
                }
                findViewById<CircularProgressIndicator>(
                    R.id.detail_seekBar,
                ).progress = 0
                findViewById<CircularProgressIndicator>(
                    R.id.detail_seekBar,
                ).secondaryProgress = 0
            }


            // Clearing the tag stops a later cover load that compares against it from treating the
            // empty image as already loaded.
            findViewById<ImageView>(R.id.iv_pic)?.tag = null
            val bitmap: Bitmap =
                BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            findViewById<ImageView>(R.id.iv_pic)?.setImageDrawable(
                BitmapDrawable(
                    bitmap,
                ),
            )
            if (isPopViewShow() && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
        } else if (intent.action.equals("com.vellavio.init.music")) {
            LogUtils.e("初始化  ")
            //获取当前播放的歌曲
            val audioMessage = mHPApplication.curAudioMessage
            val curAudioInfo = mHPApplication.curAudioInfo
            curAudioInfo?.let { audioInfo ->
                mCurPlayIndexHash = audioInfo.songsBean.uuid
                findViewById<MaterialTextView>(R.id.songNameTextView).run {
                    text = audioInfo.songName
                }
                findViewById<MaterialTextView>(R.id.songNameTextView).run {
                    setPlayQuality(audioInfo, this)
                }
                singerNameTextView(audioInfo.singerName)
            }

            findViewById<ImageView>(R.id.pauseImageView).run {
                visibility = View.INVISIBLE
            }
            findViewById<ImageView>(R.id.playImageView).run {
                visibility = View.VISIBLE
            }
            setPlayStatus(false)
            // Same eight-hour sum as in initView, here feeding both bars; a null message still
            // produces the string and the call.
            val max = StringUtil.getStringTime("1970-01-01 ${audioMessage?.audioInfo?.songsBean?.playtime}") + 8 * 1000 * 60 * 60
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                isEnabled = true
            }
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                setMax(max.toInt())
            }
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                progress = if (audioMessage != null) audioMessage.playProgress.toInt() else 0
            }
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                secondaryProgress = 0
            }

            if (findViewById<CircularProgressIndicator>(R.id.detail_seekBar) != null) {
                findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                    isEnabled = true
                }
                findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                    setMax(max.toInt())
                }
                findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                    // The ring's progress is only read and printed here, not assigned; it keeps
                    // its earlier value until a play or playing broadcast sets it.
                    progress
                }.let {
                    println("BUG progress1====${it}")
                }
            }

            //背景颜色设置
            Glide.with(context)
                .load(curAudioInfo?.songsBean?.albumimg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(context, 30, 10)))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?,
                    ) {
                        findViewById<AppBarLayout>(R.id.appbar).background = resource

                    }

                })

            findViewById<TextView>(R.id.song_name).run {
                text = curAudioInfo?.songsBean?.name
            }
            findViewById<TextView>(R.id.artist).run {
                text = curAudioInfo?.songsBean?.artist
            }
            audioMessage?.let {
                // Forwards the new track to the media session so external controls show it.
                putMediaSession(it)
            }
        } else if (intent.action.equals("com.vellavio.service.play.music")) {
            // Playback started: shows the pause control and copies playProgress into both bars, or
            // 0 when there is no message.
            println("BUG 这里进来了播放了咯---")
            val audioMessage = mHPApplication.curAudioMessage

            findViewById<ImageView>(R.id.pauseImageView).run {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.playImageView).run {
                visibility = View.INVISIBLE
            }
            setPlayStatus(true)

            LogUtils.e("播放  " + if (audioMessage != null) audioMessage.playProgress.toString() else null)
            findViewById<ProgressBar>(R.id.seekbar_min).run {
                progress = if (audioMessage != null) audioMessage.playProgress.toInt() else 0
            }
            if (findViewById<CircularProgressIndicator>(R.id.detail_seekBar) != null) {
                findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                    progress = if (audioMessage != null) audioMessage.playProgress.toInt() else 0
                }
            }
            // Applies the same progress a second time from the non-null message, then logs the
            // ring value.
            audioMessage?.let {
                findViewById<ProgressBar>(R.id.seekbar_min).run {
                    progress = it.playProgress.toInt()
                }
                if (findViewById<CircularProgressIndicator>(R.id.detail_seekBar) != null) {
                    findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                        progress = it.playProgress.toInt()
                        progress
                    }.let {
                        println("BUG progress3====${it}")
                    }
                }
            }

            audioMessage?.let {
                putMediaSession(it)
            }
        } else if (intent.action.equals("com.vellavio.service.pause.music")) {
            LogUtils.e("播放器暂停  ")

            findViewById<ImageView>(R.id.pauseImageView).run {
                visibility = View.INVISIBLE
            }
            findViewById<ImageView>(R.id.playImageView).run {
                visibility = View.VISIBLE
            }
            setPlayStatus(false)
            updatePlaybackState()
        } else if (intent.action.equals("com.vellavio.service.resume.music")) {
            LogUtils.e("唤醒完成  ")
            findViewById<ImageView>(R.id.pauseImageView).run {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.playImageView).run {
                visibility = View.INVISIBLE
            }
            setPlayStatus(true)
            updatePlaybackState()
        } else if (intent.action.equals("com.zlm.hp.service.seekto.music")) {
            LogUtils.e("快进  ")

            findViewById<ImageView>(R.id.pauseImageView).run {
                visibility = View.VISIBLE
            }
            findViewById<ImageView>(R.id.playImageView).run {
                visibility = View.INVISIBLE
            }
            setPlayStatus(true)
            val audioMessage = mHPApplication.curAudioMessage
            audioMessage?.let {
                updateMetaData(it)
            }
            updatePlaybackState()
        } else if (intent.action.equals("com.vellavio.service.playing.music")) {
            val audioMessage = mHPApplication.curAudioMessage
            audioMessage?.let {
                findViewById<ProgressBar>(R.id.seekbar_min).run {
                    progress = it.playProgress.toInt()
                }
                if (findViewById<CircularProgressIndicator>(R.id.detail_seekBar) != null) {
                    findViewById<CircularProgressIndicator>(R.id.detail_seekBar).run {
                        progress = it.playProgress.toInt()
                    }
                    updateMetaData(it)
                }
            }
        } else if (intent.action.equals("ACTION_MUSIC_DIALOG")) {
            // Shows the same limit dialog as the launch path, reading DIALOG_KEY from this
            // broadcast's extras.
            showLimitDialog(intent)
        } else if (intent.action.equals("com.vellavio.service.play.music_wait")) {
            if (findViewById<RelativeLayout>(R.id.cv_control_play).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.cv_control_play).setVisibility(View.GONE)
                findViewById<RFrameLayout>(R.id.cv_control_play_wait).setVisibility(View.VISIBLE)
            }
        } else if (intent.action.equals("com.vellavio.service.start.play.music")) {
            if (findViewById<RFrameLayout>(R.id.cv_control_play_wait).visibility == View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.cv_control_play).setVisibility(View.VISIBLE)
                findViewById<RFrameLayout>(R.id.cv_control_play_wait).setVisibility(View.GONE)
            }
        }
    }

    /**
     * Chooses one of three upgrade dialogs from the DIALOG_KEY extra, which falls back to "" when
     * it is absent or the intent has no extras. The extra must be stored as an Int to match: 1
     * gives the SVIP upgrade dialog, whose confirm opens MemberInfoActivity with isCheckSony true;
     * 2 gives the hi-res register dialog; anything else, including "" or a Long 1, gives the plain
     * register dialog. Both register dialogs open OneKeyLoginActivity on confirm.
     */
    fun showLimitDialog(intent: Intent) {
        val data = intent.extras?.get(AudioMessage.DIALOG_KEY) ?: ""
        if (data == 1) {
            DialogUtils.showUpgradeMemberDialog(
                this@DrivingPlayDetailActivity,
                getString(R.string.text_upgrade_svip),
                getString(R.string.text_upgrade_now),
                object : DialogUtils.OnDialogSureClick {
                    override fun onConfirmButtonClick() {
                        startActivity(Intent(this@DrivingPlayDetailActivity, MemberInfoActivity::class.java)
                            .apply {
                                putExtra("isCheckSony", true)
                            })
                    }
                },
            )
        } else if (data == 2) {
            DialogUtils.showUpgradeMemberDialog(
                this@DrivingPlayDetailActivity,
                getString(R.string.text_music_register_hires),
                getString(R.string.text_log_in_now),
                object : DialogUtils.OnDialogSureClick {
                    override fun onConfirmButtonClick() {
                        startActivity(Intent(this@DrivingPlayDetailActivity, OneKeyLoginActivity::class.java))
                    }
                },
            )
        } else {
            DialogUtils.showUpgradeMemberDialog(
                this@DrivingPlayDetailActivity,
                getString(R.string.text_music_register),
                getString(R.string.text_log_in_now),
                object : DialogUtils.OnDialogSureClick {
                    override fun onConfirmButtonClick() {
                        startActivity(Intent(this@DrivingPlayDetailActivity, OneKeyLoginActivity::class.java))
                    }
                },
            )
        }
    }

    /**
     * true means audio is playing, so detail_play shows the pause icon as the next action; false
     * shows the play arrow. The icon mirrors state only; the actual toggle is the broadcast sent
     * from cv_control_play.
     */
    fun setPlayStatus(playStatus: Boolean) {

        if (playStatus) {
            findViewById<ImageView>(R.id.detail_play).run {
                setImageDrawable(ContextCompat.getDrawable(this@DrivingPlayDetailActivity, R.drawable.ic_pause_white_24dp))
            }
        } else {
            findViewById<ImageView>(R.id.detail_play).run {
                setImageDrawable(ContextCompat.getDrawable(this@DrivingPlayDetailActivity, R.drawable.ic_play_arrow_white_24dp3))
            }
        }
    }
}
