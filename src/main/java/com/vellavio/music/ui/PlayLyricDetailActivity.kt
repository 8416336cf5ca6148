/*
 * Shows the full-screen player for the current song: title, artist, a sharp cover over a blurred
 * copy, a seek bar, play-mode and transport buttons, and lyrics that scroll with playback. User
 * actions do not control playback directly. They are sent as broadcasts, and the screen follows
 * the player through doAudioReceive, which updates both the detail seek bar and seekbar_min from
 * service broadcasts. Lyrics come from a cached .lrc file named after the song and artist, or are
 * fetched through getSongInfor and DownloadLyricThread. getLrc then parses them and starts a timer
 * that keeps the lyric view at the shared playProgress. initDataAndEvent copies the song list and
 * finds the current index once, before the first screen fill.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.core.content.ContextCompat

import com.vellavio.music.R
import com.vellavio.music.UmInitConfig
import com.vellavio.music.apk.FileUtil2
import com.vellavio.music.audio.db.AudioInfoDB
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.audio.utils.MediaUtil
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.PlayListSquareBean
import com.vellavio.music.bean.SongInfor
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.lrc.impl.DefaultLrcBuilder
import com.vellavio.music.lrc.impl.ILrcBuilder
import com.vellavio.music.lrc.impl.ILrcViewListener
import com.vellavio.music.lrc.impl.LrcRow
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.pay.bean.WXPayEvent
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.FastClickUtils
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.BlurTransformation
import com.vellavio.music.view.dialog.AddToPlayListDialog
import com.vellavio.music.view.dialog.MusicFormatDialog
import com.vellavio.music.view.dialog.ToOpenVipDialog
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_play_lyric_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity keeps its own playlist snapshot, the lyric timer and the lyric download target.
 * Playback state such as the current message, status and mode is read from, and written back to,
 * the application object mHPApplication.
 */
class PlayLyricDetailActivity : BaseActivity() {


    /**
     * 顺序播放 0  单曲循环 3  其他为随机播放
     */
    private var playMode = 0
    /**
     * Kept so that showBottomDialog can skip opening a second sheet while one is still showing.
     */
    var dialogBottom: MusicBottomDialog? = null
    /**
     * Position of the current song in mSongList, found by uuid in initSongList. It stays 0 when
     * nothing matches, so initView then shows the first entry.
     */
    private var mCurrentIndex = 0
    /**
     * A copy of the application's curAudioInfos taken in initSongList. Entries may be null.
     * onEvent marks paid songs as bought in it.
     */
    private val mSongList: MutableList<AudioInfo?> = ArrayList()
    private var musicFormatDialog: MusicFormatDialog? = null
    private var toOpenVipDialog: ToOpenVipDialog? = null
    private var payUuid: String? = ""
    /**
     * Set from lyricsUrl on each successful getSongInfor response. An empty value means the song
     * has no lyrics.
     */
    private var downURL: String? = null
    /**
     * The song name and artist joined by '-'. It is set before each getSongInfor call, and
     * lyricFile builds the cache file name from it.
     */
    private var downName: String? = null
    /**
     * Period of the lyric timer in milliseconds, so the lyric view is re-seeked about 100 times
     * per second.
     */
    private val mPlayerTimerDuration = 10
    /**
     * Non-null only while lyric syncing runs. beginLrcPlay treats null as "not started", and
     * stopLrcPlay resets it so a later getLrc can start a new timer.
     */
    private var mTimer: Timer? = null
    private var mTask: TimerTask? = null
    var rows = mutableListOf<LrcRow>()


    override fun layoutResId(): Int {
        return R.layout.activity_play_lyric_detail
    }


    /**
     * Order matters here. initSongList must fill mSongList and mCurrentIndex before initView reads
     * them. initClick sets the play button icon from the current playStatus before any broadcast
     * arrives. The receiver from initService then keeps the screen in step.
     */
    override fun initDataAndEvent() {

        // Paired with unregister in onDestroy. The registration is what lets onEvent receive
        // payment results.
        EventBus.getDefault().register(this)

        // Translucent black status bar, alpha 0x59 in ARGB.
        setStatusBarColor(Color.parseColor("#59000000"))

        initSongList()

        initClick()

        initService()

        initView()

        //设置载入中的gif
        Glide.with(mContext).asGif().load(R.mipmap.play_wait).into(detail_play_wait)


        // Dragging the lyrics seeks the player. The row's start time is written into the shared
        // message first, so the broadcast carries the new position.
        mLrcView.setListener(object : ILrcViewListener {
            override fun onLrcSought(newPosition: Int, row: LrcRow) {
                //拖动歌词后跳转到该行的开始时间
                mHPApplication.curAudioMessage?.let {
                    it.playProgress = row.startTime
                }
                val broad = Intent("com.zlm.hp.seekto.music")
                broad.putExtra("com.vellavio.am.key", mHPApplication.curAudioMessage as Serializable?)
                // Lets the broadcast reach receivers in packages that are in the stopped state.
                // Every broadcast in this class sets the same flag.
                broad.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(broad)
            }
        })
    }


    /**
     * Reads the whole file as text in the platform default charset, adding '\n' after each line.
     * It returns null when external storage is not mounted or when opening or reading fails,
     * because every exception is swallowed. An empty file gives an empty string.
     */
    private fun readLRC(path: String?): String? {
        //定义一个StringBuilder对象，用于存放读取到的字符串
        var stringBuilder: StringBuilder? = StringBuilder()
        try {
            //判断存储卡是否正常工作
            val sdCardExists = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            if (sdCardExists) {
                val fileInputStream = FileInputStream(path)
                //定义BufferedReader输入流来读取文件
                val bufferedReader = BufferedReader(InputStreamReader(fileInputStream))
                //定义辅助读取的字符串
                var auxiliaryLine: String? = ""
                //分行读取，每行后追加换行
                bufferedReader.use { reader ->
                    while (reader.readLine().also { auxiliaryLine = it } != null) {
                        stringBuilder?.append(auxiliaryLine + "\n")
                    }
                }
                //返回字符串
                return stringBuilder.toString()
            }
        } catch (e: Exception) {
        }
        return null
    }




    /**
     * Runs on the Timer's own thread, so the seek is posted to the UI thread. On each tick it
     * reads the latest playProgress. It does nothing while there is no current message.
     */
    inner class LrcTask : TimerTask() {
        override fun run() {
            runOnUiThread(Runnable {
                mHPApplication.curAudioMessage?.let {
                    val time = it.playProgress
                    mLrcView.seekLrcToTime(time)
                }
            })
        }
    }

    /**
     * Starts a timer only when none exists, so repeated getLrc calls (from a cached file and then
     * a download) never stack timers. The first tick runs at once with delay 0, and later ticks
     * follow every mPlayerTimerDuration milliseconds.
     */
    fun beginLrcPlay() {
        try {
            if (mTimer == null) {
                mTimer = Timer()
                val task = LrcTask()
                mTask = task
                mTimer?.scheduleAtFixedRate(task, 0, mPlayerTimerDuration.toLong())
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Callers run this before switching songs so the old lyrics and timer do not carry over.
     * Afterwards the view is empty with the text_lyric_down tip, and mTimer is null, ready for the
     * next beginLrcPlay.
     */
    fun stopLrcPlay() {
        if (mTimer != null) {
            // Timer.cancel drops future runs. A tick that is already running may still post one
            // last seek.
            mTimer?.cancel()
            mTimer = null
        }
        mLrcView.loadingTipText = getString(R.string.text_lyric_down)
        mLrcView.setLrc(null)
    }

    /**
     * Re-reads the saved mode so a change made on another screen shows here. isTipShow is false,
     * so no toast appears.
     */
    override fun onResume() {
        super.onResume()
        val playModel = mHPApplication.playModel
        initPlayModeViewByDetail(playModel, iv_random, false)
    }

    /**
     * Stops the lyric timer so it no longer posts seeks to this activity, and unregisters from
     * EventBus to match initDataAndEvent.
     */
    override fun onDestroy() {

        super.onDestroy()

        stopLrcPlay()

        EventBus.getDefault().unregister(this)

    }


    private fun initClick() {

        // The condition reduces to status 0 or status 3, because the != 1 part adds nothing once
        // == 0 holds. Those two show the pause icon, and any other status shows the play icon. For
        // example, status 1 gives the play icon.
        if (mHPApplication.playStatus != 1 && mHPApplication.playStatus == 0
            || mHPApplication.playStatus == 3) {
            setPlayStatus(true)
        } else {
            setPlayStatus(false)
        }

        //播放
        cv_control_play.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curAudioMessage = mHPApplication.curAudioMessage
                val audioInfo = curAudioMessage?.audioInfo
                // A current song whose audioInfo.type is 1 skips the network check. Every other
                // case needs a connection; without one a toast is shown and no broadcast is sent.
                if (curAudioMessage != null && audioInfo != null && audioInfo.type == 1) {
                } else if (!NetUtil.isNetworkAvailable(mHPApplication)) {
                    ToastUtil.showToast(applicationContext, getString(R.string.text_open_net))
                    return
                }
                val playStatus = mHPApplication.playStatus
                // Status 0 or 3 sends a pause request. Any other status sends a resume request
                // that carries the current message and isDownLyric set to true. For example,
                // status 0 leads to a pause broadcast.
                if (playStatus != 0 && playStatus != 3) {
                    val curAudioMessage1 = mHPApplication.curAudioMessage
                    val broad = Intent("com.vellavio.resume.music")
                    broad.putExtra("isDownLyric", true)
                    broad.putExtra("com.vellavio.am.key", curAudioMessage1 as Serializable?)
                    broad.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(broad)
                } else {
                    val broad = Intent("com.vellavio.pause.music")
                    broad.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(broad)
                }

            }
        })

        //下一首
        cv_control_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Repeated taps are dropped as judged by FastClickUtils. Lyrics are cleared before
                // the next-song request, so the init broadcast for the new song starts from an
                // empty view.
                if (FastClickUtils.isFastClick()) return
                stopLrcPlay()
                val broad = Intent("com.vellavio.next.music")
                broad.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(broad)
            }
        })

        //上一首
        cv_control_previous.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Same guard and lyric reset as the next button, then a previous-song request.
                if (FastClickUtils.isFastClick()) return
                stopLrcPlay()
                val broad = Intent("com.vellavio.pre.music")
                broad.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(broad)
            }
        })

        //返回
        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })

        //播放模式:顺序 随机 单曲
        ll_random.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Cycles the mode 0 → 3 → 1 → 0. Any value other than 0 or 3 counts as random and
                // returns to 0. initPlayModeViewByDetail stores the new value in playMode, so the
                // next tap continues the cycle.
                when (playMode) {
                    0 -> {
                        //顺序播放变为单曲循环
                        initPlayModeViewByDetail(3, iv_random, true)
                    }

                    3 -> {
                        //单曲循环变为随机播放
                        initPlayModeViewByDetail(1, iv_random, true)
                    }

                    else -> {
                        //随机播放变为顺序播放
                        initPlayModeViewByDetail(0, iv_random, true)
                    }

                }
            }
        })

        //分享
        iv_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curAudioInfo = mHPApplication.curAudioInfo
                val songsBean = curAudioInfo?.songsBean
                // Passes the current song's source and source_id. With no current song, both
                // values are null.
                UmInitConfig.getInstance().getShareContent(mContext, MusicBottomDialog.SONG, songsBean?.source, songsBean?.source_id)
            }

        })

        //进度条事件
        detail_seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Acts only when the thumb is released. The new position is always stored in the
            // shared message, but the seek broadcast is sent only when playStatus is 0. In any
            // other state the stored value travels with the next resume broadcast.
            override fun onStopTrackingTouch(seekBar: SeekBar) {

                val progress = detail_seekBar.progress
                val playStatus = mHPApplication.playStatus
                //更新播放数据
                if (mHPApplication.curAudioMessage != null)
                    mHPApplication.curAudioMessage?.let {
                        //修改 message 的播放的进度
                        mHPApplication.curAudioMessage?.let {
                            it.playProgress = progress.toLong()
                        }
                        it.playProgress = progress.toLong()
                        //当前是播放状态
                        if (playStatus == 0) {
                            val broad = Intent("com.zlm.hp.seekto.music")
                            broad.putExtra("com.vellavio.am.key", it as Serializable?)
                            broad.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                            sendBroadcast(broad)
                        }
                    }
            }

        })


        //播放列表
        ll_play_pop_new.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showPopView()

            }
        })

        // Builds a sheet titled with the song name, or an empty title when there is none. It holds
        // three entries in this order: driving mode, add to playlist, song info. Each entry
        // carries the current songsBean, which is null when no song is set.
        iv_more.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val curAudioInfo = mHPApplication.curAudioInfo
                val songsBean = curAudioInfo?.songsBean
                val name = if (null != songsBean?.name) songsBean.name else ""
                val dialogBeans = ArrayList<BottomDialogBean>()
                dialogBeans.add(
                    BottomDialogBean(getString(R.string.text_driving_mode),
                        R.mipmap.ic_driving_mode,
                        null,
                        songsBean)
                )
                dialogBeans.add(
                    BottomDialogBean(getString(R.string.add_play_list),
                        R.mipmap.play_songslist,
                        null,
                        songsBean)
                )
                dialogBeans.add(
                    BottomDialogBean(getString(R.string.text_song_infor),
                        R.mipmap.ic_song_infor,
                        null,
                        songsBean)
                )

                showBottomDialog(name, dialogBeans)

            }
        })

    }

    /**
     * Lists the playlists from the response. Picking one calls addSongTolist, which closes this
     * dialog through the dialog field.
     */
    private fun showAddDialog(bean: BaseResponse<PlayListSquareBean>, songsBean: SongsBean) {
        dialog = AddToPlayListDialog(this, bean.data.list, object : AddToPlayListDialog.ClickEvent {
            override fun checkItem(item: AlbumsBean) {
                addSongTolist(songsBean, item)
            }
        })
        dialog?.show()
    }


    /**
     * Shared with addSongTolist so the request can close the dialog on every outcome. Each
     * showAddDialog call replaces it.
     */
    private var dialog: AddToPlayListDialog? = null
    private fun addSongTolist(songsBean: SongsBean, item: AlbumsBean) {
        // The request runs on the io scheduler and results arrive on the main thread. Code 0 means
        // success. Any other code shows the server's msg. A failure closes the dialog without any
        // message.
        RetrofitUtil.obtainApi(ServiceApi::class.java).addMyPlaylistSong(item.uuid, songsBean.source, songsBean.source_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<BaseResponse<Any>> {
                override fun accept(response: BaseResponse<Any>) {
                    if (response.code == 0) {
                        dialog?.dismiss()
                        ToastUtil.showToast(this@PlayLyricDetailActivity, (getString(R.string.text_add_sucessful)))
                    } else {
                        dialog?.dismiss()
                        ToastUtil.showToast(this@PlayLyricDetailActivity, response.msg)
                    }
                }

            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    dialog?.dismiss()
                }
            })
    }

    private fun getMyPlayList(songsBean: SongsBean) {
    }

    private fun getNetMusicBySongFiles(audioInfo: AudioInfo) {
    }


    private fun showPlayMenu(songsBean: SongsBean) {
    }

    /**
     * Runs off the main thread because it opens a network connection and writes the lyric file.
     * The file is the one getSongInfor named by lyricFile from downName when it was called.
     */
    inner class DownloadLyricThread(private val target: File) : Thread() {
        /**
         * Copied from downURL when the thread object is created, so a later response cannot change
         * which URL this download uses.
         */
        private val lyricUrl = downURL
        override fun run() {
            try {
                // When FileUtil2 reports no SD card, nothing happens: no file is written and no
                // tip text changes.
                if (FileUtil2.ExistSDCard()) {
                    val localStorePath: String = FileUtil2.getLocalStorePath("download")
                    val url = URL(lyricUrl)
                    val conn = url.openConnection() as HttpURLConnection
                    try {
                        conn.connect()
                        val length = conn.getContentLength()
                        val `is` = conn.getInputStream()
                        `is`.use {
                            val file = File(localStorePath)
                            if (!file.exists()) {
                                // File.mkdir creates only the last folder level, so the parent of
                                // the download path must already exist.
                                file.mkdir()
                            }
                            val f = target
                            // FileOutputStream truncates an existing file, so the target is
                            // rewritten from scratch on every download.
                            val fos = FileOutputStream(f)
                            fos.use {
                                val buf = ByteArray(1024)
                                var ch = -1

                                run {
                                    // Copies up to 1024 bytes per read until read returns -1 at
                                    // end of stream.
                                    while (`is`.read(buf).also { ch = it } > 0) {
                                        fos.write(buf, 0, ch)
                                    }
                                }
                            }

                            // Parsing starts only after the file is fully written and closed, and
                            // it runs on the UI thread because getLrc touches views. It is skipped
                            // if the activity was destroyed during the download.
                            runOnUiThread {
                                //刷新屏幕
                                if (!isDestroyed) {
                                    getLrc(f.getAbsolutePath())
                                }
                            }
                        }
                    } finally {
                        // disconnect runs even when connect or the copy throws.
                        conn.disconnect()
                    }
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                runOnUiThread {
                    mLrcView.loadingTipText = getString(R.string.text_lyric_empty)
                    mLrcView.setLrc(null)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                runOnUiThread {
                    mLrcView.loadingTipText = getString(R.string.text_lyric_empty)
                    mLrcView.setLrc(null)
                }
            }
        }
    }

    /**
     * Replaces both slash kinds so the name stays inside localStorePath. For example, "A/B-C"
     * becomes "A_B-C.lrc" rather than a subfolder. If downName is null, the template gives
     * "null.lrc".
     */
    private fun lyricFile(localStorePath: String): File {
        val name = "$downName".replace('/', '_').replace('\\', '_')
        return File(localStorePath, "$name.lrc")
    }

    /**
     * A cached file is shown at once, but song info is still requested. A download starts only
     * when no cached file existed and the response has a non-empty lyricsUrl. An empty lyricsUrl
     * clears the view and shows the empty tip, even after a cached file was loaded. A non-zero
     * errcode changes nothing, and errors are only printed.
     */
    private fun getSongInfor(source: String, source_id: String) {
        val localStorePath: String = FileUtil2.getLocalStorePath("download")
        // The target file is fixed here from the current downName, so the download writes under
        // this song's name even if downName changes before the response arrives.
        val f = lyricFile(localStorePath)
        var isExists = false
        if (isFileExist(f.getAbsolutePath())) {
            isExists = true
            getLrc(f.getAbsolutePath())
        }
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getSongInfor(source, source_id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<NewBaseResponse<SongInfor>> {
                override fun accept(response: NewBaseResponse<SongInfor>) {
                    if (response.errcode == 0) {
                        downURL = response.data.lyricsUrl
                        if (!TextUtils.isEmpty(downURL)) {//有效的
                            if (!isExists) {
                                DownloadLyricThread(f).start()
                            }
                        } else {
                            mLrcView.loadingTipText = getString(R.string.text_lyric_empty)
                            mLrcView.setLrc(null)
                        }

                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(throwable: Throwable) {
                    throwable.printStackTrace()
                }
            })
    }

    /**
     * Parses the file into rows and hands them to the lyric view. A missing file, an unreadable
     * file or zero parsed rows all lead to the empty-lyric tip. beginLrcPlay runs even for an
     * empty path, and it does nothing if a timer is already running.
     */
    internal fun getLrc(path: String) {
        if (!TextUtils.isEmpty(path)) {
            var rows: List<LrcRow>? = null
            //解析歌词构造器
            val builder: ILrcBuilder = DefaultLrcBuilder()
            //解析歌词
            val lrc = readLRC(path)
            if (lrc != null)
                rows = builder.getLrcRows(lrc)

            // rows stays null when the file could not be read. The elvis operator turns that into
            // an empty list, so both cases take the else branch.
            if ((rows ?: ArrayList()).size > 0) {
                mLrcView.setLrc(rows)
            } else {
                mLrcView.loadingTipText = getString(R.string.text_lyric_empty)
                mLrcView.setLrc(null)
            }
        }
        beginLrcPlay()
    }

    /**
     * File.exists is also true for a directory at that path.
     */
    fun isFileExist(filePath: String): Boolean {
        val file = File(filePath)
        return file.exists()
    }


    /////////////////////////////////////////////初始化界面数据////////////////////////////////////////////////
    private fun initView() {

        val size = mSongList.size
        if (size > 0) {
            val audioInfo = mSongList[mCurrentIndex]
            val songsBean = audioInfo?.songsBean
            if (songsBean != null) {
                // Must be set before getSongInfor, which builds the lyric file name from it.
                downName = songsBean.name + "-" + songsBean.artist
                getSongInfor(songsBean.source ?: "", songsBean.source_id ?: "")
                showPlayMenu(songsBean)

                System.out.println("BUG 这里进来了播放了哟---???>" + songsBean.name + "------>" + mHPApplication.playStatus)
                song_name.setText(songsBean.name)
                artist.setText(songsBean.artist)

                mSongList[mCurrentIndex]?.let {
                    setSongType(it)
                    setDownState(it)
                }

                // The same cover is loaded twice: sharp into header_pic, and blurred through a
                // SimpleTarget that becomes the appbar background.
                Glide.with(this).load(songsBean.albumimg).into(header_pic)
                //模糊后的封面作为背景
                Glide.with(this).load(songsBean.albumimg).apply(RequestOptions.bitmapTransform(BlurTransformation(this, 30, 10)))
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            appbar.setBackground(resource)
                        }
                    })
            }
        }
        val curAudioMessage = mHPApplication.curAudioMessage

        val audioInfo = curAudioMessage?.audioInfo

        if (null != audioInfo) {
            //歌曲的总的时间（毫秒）
            val dateCur = "1970-01-01 " + audioInfo.songsBean.playtime

            // Adds 28,800,000 to the parsed value and uses the sum as the seek bar's max. Progress
            // is set straight from playProgress, so both must use the same scale.
            val times = StringUtil.getStringTime(dateCur) + 8 * 60 * 60 * 1000
            detail_seekBar.setEnabled(true)
            detail_seekBar.max = times.toInt()
            // The !! cannot fail here, because audioInfo was read from this same message.
            detail_seekBar.progress = curAudioMessage!!.playProgress.toInt()
            detail_seekBar.secondaryProgress = 0
            play_time_start.setText(MediaUtil.parseTimeToString(curAudioMessage.playProgress.toInt()))
            play_time_end.setText((audioInfo.songsBean.playtime))
        }
    }

    /////////////////////////////////////////////初始化界面数据////////////////////////////////////////////////


    private fun initSongList() {
        // Linear search by uuid that returns at the first match. If curAudioInfo is null or not in
        // the list, mCurrentIndex keeps its previous value, which is 0 on the first call.
        mSongList.clear()
        mHPApplication.curAudioInfos?.let {
            mSongList.addAll(it)
        }
        Gson().toJson(mHPApplication.curAudioInfos)
        val curAudioInfo = mHPApplication.curAudioInfo
        if (curAudioInfo != null) {
            //定位当前播放歌曲在列表中的位置
            var i = 0
            for (info in mSongList) {
                // Kotlin's nullable equals treats two null uuids as equal. So an entry with no
                // songsBean or no uuid matches a current song whose uuid is null.
                if (info?.songsBean?.uuid.equals(curAudioInfo.songsBean.uuid)) {
                    mCurrentIndex = i
                    return
                }
                i++
            }
        }
    }


    private fun setSongType(audioInfo: AudioInfo) {
        val song_files = audioInfo.songsBean.song_files
        setDownState(audioInfo)
    }


    /**
     * Redraws the mode icon from the saved playModel without a toast when the base class asks for
     * a refresh.
     */
    override fun doRefreshModel() {
        super.doRefreshModel()
        val playModel = mHPApplication.playModel
        initPlayModeViewByDetail(playModel, iv_random, false)
    }

    /**
     * Keeps the playMode field, the icon and the saved mode in step. The iv_random parameter
     * shadows the synthetic view of the same name, and both callers pass that view.
     */
    private fun initPlayModeViewByDetail(playMode: Int, iv_random: ImageView, isTipShow: Boolean) {

        this.playMode = playMode;
        when (playMode) {
            0 -> {
                System.out.println("顺序播放2")
                //顺序播放
                if (isTipShow) ToastUtil.showToast(this, getString(R.string.text_sequential_play))
                iv_random.setImageResource(R.mipmap.play_allroundtype_white)
            }

            3 -> {
                //单曲循环
                if (isTipShow) ToastUtil.showToast(this, getString(R.string.text_single_play))
                iv_random.setImageResource(R.mipmap.play_singetype_white)
            }
            else -> {
                //随机播放
                if (isTipShow) ToastUtil.showToast(this, getString(R.string.text_shuffle_play))
                iv_random.setImageResource(R.mipmap.play_suijitype_white)
            }
        }

        //保存播放模式
        mHPApplication.playModel = playMode
    }


    /**
     * Delivered on the main thread. A successful VIP result refreshes the play menu at once. A
     * successful non-VIP result marks every song whose uuid equals payUuid as bought, in mSongList
     * and in the application list. Both paths need a current song, because of the !!.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WXPayEvent) {
        if (event.status.success) {
            val vip = event.status.isVip
            if (vip) {
                showPlayMenu(mHPApplication.curAudioInfo?.songsBean!!)
            } else {
                //将已支付的歌曲标记为已购买
                var index = 0
                for (info in mSongList) {
                    if (info?.songsBean?.uuid == payUuid) {
                        mSongList[index]?.songsBean?.bought = true
                    }
                    index++
                }
                val curAudioInfos = mHPApplication.curAudioInfos
                if (curAudioInfos != null) {
                    var i = 0
                    for (info in curAudioInfos) {
                        if (info?.songsBean?.uuid == payUuid) {
                            mHPApplication?.curAudioInfos?.get(i)?.songsBean?.bought = true
                        }
                        i++
                    }
                    showPlayMenu(mHPApplication.curAudioInfo?.songsBean!!)
                }
            }
        }
    }


    /**
     * Loads every local song from AudioInfoDB and walks them in order, stopping at the first one
     * that shares the uuid of audioInfo.
     */
    fun setDownState(audioInfo: AudioInfo) {
        val audioInfoDB = AudioInfoDB.getAudioInfoDB(mHPApplication)
        val allLocalAudio = audioInfoDB.allLocalAudio
        //在本地音乐中查找当前歌曲
        for (info in allLocalAudio) {
            if (info?.songsBean?.uuid.equals(audioInfo.songsBean.uuid)) {
                break
            }
        }
    }


    ///////////////////////////    按钮的设置与状态事件订阅号 //////////////////////////////////////////////////////////

    fun setPlayStatus(playStatus: Boolean) {
        if (playStatus) {//pause
            detail_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp))
        } else {//play
            detail_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_24dp3))
        }
    }

    private fun initService() {
        // Built and registered against the application context rather than the activity, with
        // mAudioReceiverListener as its callback.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    /**
     * Dispatches on the broadcast action. curAudioMessage and curAudioInfo are read once on entry
     * and shared by every branch. Actions not listed here are ignored.
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        val curAudioMessage = mHPApplication.curAudioMessage
        val curAudioInfo = mHPApplication.curAudioInfo

        when (intent.action) {
            "com.vellavio.init.music" -> {
                LogUtils.e("初始化  ")
                if (curAudioInfo != null) {
                    downName = curAudioInfo!!.songsBean?.name.toString() + "-" + curAudioInfo!!.songsBean?.artist
                    getSongInfor(
                        if (null != curAudioInfo!!.songsBean?.source) curAudioInfo!!.songsBean?.source!! else "", if (curAudioInfo!!.songsBean != null && curAudioInfo!!.songsBean!!.source_id != null) curAudioInfo!!.songsBean!!.source_id!! else ""
                    )
                    //现在正在播放的歌曲的id
                    mCurPlayIndexHash = curAudioInfo!!.songsBean.uuid
                    //歌曲的名称
                    songNameTextView.text = curAudioInfo!!.songName
                    //设置真无损标志
                    setPlayQuality(curAudioInfo, songNameTextView)
                    //歌手：
                    singerNameTextView(curAudioInfo!!.singerName)
                }
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                setPlayStatus(false)
                // The duration comes from the message's song, while the titles use curAudioInfo.
                // The same 28,800,000 offset as in initView sets the max of both bars.
                val dateCur = "1970-01-01 " + curAudioMessage?.audioInfo?.songsBean?.playtime
                //当前播放的总的时间
                val times = StringUtil.getStringTime(dateCur) + 8 * 60 * 60 * 1000
                //最小化的进度条
                seekbar_min.isEnabled = true
                seekbar_min.max = times.toInt()
                //点歌之后，播放的进度进行初始化
                seekbar_min.progress = curAudioMessage?.playProgress?.toInt() ?: 0
                //当前的播放进度
                seekbar_min.secondaryProgress = 0

                if (detail_seekBar != null) {
                    detail_seekBar.isEnabled = true
                    detail_seekBar.max = times.toInt()
                    System.out.println("BUG progress1====" + detail_seekBar.progress)
                    play_time_start.setText(MediaUtil.parseTimeToString(curAudioMessage?.playProgress?.toInt()
                        ?: 0))

                    play_time_end.setText((curAudioInfo?.songsBean?.playtime))

                }

                Glide.with(context).load(curAudioInfo?.songsBean?.albumimg).into(header_pic)

                Glide.with(context).load(curAudioInfo?.songsBean?.albumimg)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(context, 30, 10)))
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            appbar.setBackground(resource)
                        }
                    })

                song_name.text = (curAudioInfo?.songsBean?.name)
                if (curAudioInfo != null) setSongType(curAudioInfo)
                //歌手
                artist.text = curAudioInfo?.songsBean?.artist

                //刷新列表的
                if (isPopViewShow() && mPopPlayListAdapter != null && curAudioInfo != null) {
                    refreshPopData(curAudioInfo)
                }

                if (curAudioMessage != null) {
                    putMediaSession(curAudioMessage)
                }
            }
            "com.vellavio.service.play.music" -> {
                // Playback has started. The pause controls show, and both bars and the
                // elapsed-time label move to playProgress.
                System.out.println("BUG 这里进来了播放了哟---")
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE

                //刷新播放进度
                LogUtils.e("播放  " + curAudioMessage?.playProgress)
                seekbar_min.progress = curAudioMessage?.playProgress?.toInt() ?: 0
                if (detail_seekBar != null) {
                    detail_seekBar.progress = curAudioMessage?.playProgress?.toInt() ?: 0
                    play_time_start.setText(MediaUtil.parseTimeToString(curAudioMessage?.playProgress?.toInt()
                        ?: 0))
                    play_time_end.setText((curAudioMessage?.audioInfo?.songsBean?.playtime))
                }

                if (curAudioMessage != null) {
                    seekbar_min.progress = curAudioMessage.playProgress.toInt()
                    if (detail_seekBar != null) {
                        detail_seekBar.progress = curAudioMessage.playProgress.toInt()
                        System.out.println("BUG progress3====" + detail_seekBar.progress)
                        play_time_start.setText(MediaUtil.parseTimeToString(curAudioMessage.playProgress.toInt()))
                        play_time_end.setText((curAudioMessage.audioInfo.songsBean.playtime))
                    }
                }

                setPlayStatus(true)

                //刷新列表的
                if (isPopViewShow() && mPopPlayListAdapter != null && curAudioMessage != null) {
                    curAudioMessage.audioInfo?.let {
                        refreshPopData(it)
                    }
                }

                if (curAudioMessage != null) putMediaSession(curAudioMessage)
            }

            "com.vellavio.service.pause.music" -> {

                // Pause and resume only switch icons and update the playback state. Progress is
                // left unchanged.
                LogUtils.e("播放器暂停  ")

                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                setPlayStatus(false)
                updatePlaybackState()
            }


            "com.vellavio.service.resume.music" -> {

                LogUtils.e("唤醒完成  ")

                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                setPlayStatus(true)
                updatePlaybackState()


            }


            "com.zlm.hp.service.seekto.music" -> {
                // A finished seek counts as playing. The pause icon shows, and metadata is
                // refreshed from the current message.
                LogUtils.e("快进  ")
                pauseImageView.visibility = View.VISIBLE
                playImageView.visibility = View.INVISIBLE
                setPlayStatus(true)
                mHPApplication.curAudioMessage?.let {
                    updateMetaData(it)
                }

                updatePlaybackState()
            }

            "com.vellavio.service.playing.music" -> {
                // Periodic progress tick. The bars and labels follow playProgress. Metadata is
                // refreshed only in the branch where detail_seekBar is present.
                mHPApplication.curAudioMessage?.let {
                    //刷新播放进度
                    seekbar_min.progress = it.playProgress.toInt()
                    if (detail_seekBar != null) {
                        detail_seekBar.progress = it.playProgress.toInt()
                        play_time_start.setText(MediaUtil.parseTimeToString(it.playProgress.toInt()))
                        play_time_end.setText((it.audioInfo.songsBean.playtime))
                        updateMetaData(it)
                    }
                }
            }

            "com.vellavio.service.playfinish.music" -> {
                // Playback finished. The lyric timer stops and the view stays cleared until the
                // next init broadcast loads new lyrics.
                stopLrcPlay()
            }


            "ACTION_MUSIC_DIALOG" -> {
                // DIALOG_KEY selects the dialog. 1 opens member info. 2 and any other value,
                // including a missing key that becomes "", open login with different texts. when
                // uses equals, so only an Int extra of 1 or 2 matches; a Long 1 would fall to
                // else.
                val type = intent.extras?.get("DIALOG_KEY") ?: ""
                when (type) {
                    1 -> {
                        DialogUtils.showUpgradeMemberDialog(this, getString(R.string.text_upgrade_svip), getString(R.string.text_upgrade_now), object : DialogUtils.OnDialogSureClick {
                            override fun onConfirmButtonClick() {
                                var intent = Intent(this@PlayLyricDetailActivity, MemberInfoActivity::class.java)
                                intent.putExtra("isCheckSony", true)
                                startActivity(intent)
                            }
                        })
                    }
                    2 -> {
                        DialogUtils.showUpgradeMemberDialog(this, getString(R.string.text_music_register_hires), getString(R.string.text_log_in_now), object : DialogUtils.OnDialogSureClick {
                            override fun onConfirmButtonClick() {
                                startActivity(Intent(this@PlayLyricDetailActivity, OneKeyLoginActivity::class.java))
                            }

                        })
                    }
                    else -> {
                        DialogUtils.showUpgradeMemberDialog(this, getString(R.string.text_music_register), getString(R.string.text_log_in_now), object : DialogUtils.OnDialogSureClick {
                            override fun onConfirmButtonClick() {
                                startActivity(Intent(this@PlayLyricDetailActivity, OneKeyLoginActivity::class.java))
                            }

                        })
                    }
                }
                if (dialog != null && !dialog!!.isShowing()) {
                    dialog!!.show()
                }


            }


            "com.vellavio.service.play.music_wait" -> {
                //如果播放按钮如果可见，就显示加载动画
                if (cv_control_play.visibility == View.VISIBLE) {
                    //cv_control_play不可见
                    cv_control_play.visibility = View.GONE

                    //cv_control_play_wait显示出来
                    cv_control_play_wait.visibility = View.VISIBLE
                }

            }


            "com.vellavio.service.start.play.music" -> {
                //如果待播放按钮是可见的，就显示播放按钮
                if (cv_control_play_wait.visibility == View.VISIBLE) {
                    //播放控制显示出来
                    cv_control_play.visibility = View.VISIBLE
                    //待播放按钮不可见
                    cv_control_play_wait.visibility = View.GONE
                }

            }


            //音乐为空，就重置View
            "com.vellavio.null.music" -> {

                // No current song, so titles, icons, bars and cover return to their defaults. Both
                // bars get max 0 and are disabled so they cannot be dragged.
                LogUtils.e("空数据  ")
                songNameTextView.setText(R.string.def_songName)
                songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                singerNameTextView()
                pauseImageView.visibility = View.INVISIBLE
                playImageView.visibility = View.VISIBLE
                setPlayStatus(false)

                //底部小音乐进度条重置
                seekbar_min.isEnabled = false
                seekbar_min.progress = 0
                seekbar_min.secondaryProgress = 0
                seekbar_min.max = 0
                //全局的进度条
                if (detail_seekBar != null) {
                    detail_seekBar.isEnabled = false
                    detail_seekBar.max = 0
                    detail_seekBar.progress = 0
                    detail_seekBar.secondaryProgress = 0
                    play_time_start.setText(MediaUtil.parseTimeToString(0))
                    play_time_end.setText(MediaUtil.parseTimeToString(0))
                }

                //底部 图片清空
                iv_pic?.setTag(null)
                val bitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
                iv_pic?.setImageDrawable(BitmapDrawable(bitmap))


                //如果pop播放列表是显示的情况,将列表数据也要清空
                if (isPopViewShow() && mPopPlayListAdapter != null) {
                    mPopPlayListAdapter!!.setNewData(ArrayList())
                }
            }

        }
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }


    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }


    override fun loadData(isRestoreInstance: Boolean) {
    }


    private fun showBottomDialog(title: String, dataList: MutableList<BottomDialogBean>) {
        // Returns early while a sheet is already showing, so double taps do not stack dialogs.
        // Otherwise a new sheet is built each time, and it closes when tapped outside.
        if (dialogBottom != null && dialogBottom!!.isShowing) {
            return
        }
        dialogBottom = MusicBottomDialog(this@PlayLyricDetailActivity, dataList, title, MusicBottomDialog.SONG)
            .apply {
                setCanceledOnTouchOutside(true)
            }

        dialogBottom?.show()

        // The listener is attached after show; clicks can only come from user taps after this
        // method returns.
        dialogBottom?.setOnClickBottom(object : MusicBottomDialog.OnClickBottom {
            override fun onCollectClick(imageView: ImageView, song: SongsBean?) {
                TODO("Not yet implemented")
            }

            override fun onItemClick(pos: Int) {
            }
        })

    }

    override fun finish() {
        // Every finish, including the back arrow in initClick, plays the bottom slide animation
        // pair.
        super.finish()
        overridePendingTransition(R.anim.pop_bottom_in, R.anim.pop_bottom_out)
    }
}
