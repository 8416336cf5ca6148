/*
 * Shows the full-screen player for the song that the shared application object marks as current,
 * and turns taps into broadcast intents for the playback side. initDataAndEvent copies the queue
 * and finds the current song. It then fills the title, artist, plain and blurred album art, seek
 * bar and quality badges, and wires every button. Playback news comes back through doAudioReceive,
 * which switches on the intent action and redraws the controls and progress. Favourites,
 * playlists, song details and downloads go through RetrofitUtil with RxJava: the work runs on the
 * io scheduler and results are handled on the main thread. Most state lives in mHPApplication's
 * current audio info and message, which this code changes in place.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.vellavio.music.R
import com.vellavio.music.UmInitConfig
import com.vellavio.music.audio.db.AudioInfoDB
import com.vellavio.music.audio.download.utils.NetUtil
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.audio.utils.MediaUtil
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.DeviceStatuBean
import com.vellavio.music.bean.PlayListSquareBean
import com.vellavio.music.bean.SongFilesBean
import com.vellavio.music.bean.SongInfor
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.home.ui.MyPlayListActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.pay.PayActivity
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.user.UserHelper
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
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.ruffian.library.widget.RFrameLayout
import com.ruffian.library.widget.RTextView
import com.ruffian.library.widget.RView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayDetailActivity : BaseActivity() {


    override fun layoutResId(): Int {
        return R.layout.layout_play_detail_activity
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    /**
     * Each setMusicFormat call replaces this with a new dialog instance, so only the latest one is
     * kept here.
     */
    var musicFormatDialog:MusicFormatDialog? = null
    private var have24Bit = false

    private var have16Bit = false

    private var bought24Bit = false

    private var bought16Bit = false

    var toOpenVipDialog: ToOpenVipDialog? = null

    /**
     * Holds the last bottom sheet, so showBottomDialog can refuse to open a second one while this
     * one is still showing.
     */
    var dialogBottom :MusicBottomDialog? = null

    /**
     * Set only when getSongInfor gets errcode 0. Until then the rv_dec1 tap does nothing. The
     * whole object is passed to ToneQualityActivity under the "song" extra.
     */
    var songInfor: SongInfor? = null

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    companion object {

        /**
         * Launches with a "type" Boolean extra, which is false when omitted. It sets neither
         * "isShowLimit" nor "DIALOG_KEY", so a limit dialog appears at start only when a caller
         * builds its own intent carrying them.
         */
        @JvmStatic
        fun start(context: Context, type: Boolean? = false) {
            context.startActivity(Intent(context, PlayDetailActivity::class.java).putExtra("type", type))
        }

        /**
         * Kept in the companion object, so one reference is shared by every instance of this
         * activity. showAddDialog sets it and addSongTolist dismisses it. Its dismiss listener
         * sets it back to null. showLimitDialog shows it again if it exists but is not showing.
         */
        private var dialog: AddToPlayListDialog? = null

        /**
         * Written by the purchase tap just before PayActivity starts. Because it lives in the
         * companion, it outlives this instance. A null song uuid is stored as the text "null",
         * because toString is called on the nullable value.
         */
        public var payUuid = ""
    }

    override fun initDataAndEvent() {
        // Registered here and unregistered in onDestroy, so onEvent receives DeviceStatuBean
        // events only while this activity exists.
        EventBus.getDefault().register(this)
        // The colour string is black with alpha 0x59, roughly 35 percent opaque, so the status bar
        // darkens whatever lies under it instead of hiding it.
        setStatusBarColor(Color.parseColor("#59000000"))
        Glide.with(mContext)
            .asGif()
            .load(R.mipmap.play_wait)
            .into(findViewById<ImageView>(R.id.detail_play_wait))
        // An intent with isShowLimit set to true opens the limit dialog at once. The same intent
        // supplies the DIALOG_KEY extra that picks which dialog appears.
        if (intent?.getBooleanExtra("isShowLimit",false) == true){
            showLimitDialog(intent)
        }
        // Order matters here. initSongList fills mSongList and mCurrentIndex, which initView reads
        // straight away. initClick reads the play status to pick the first play icon. initService
        // registers the broadcast receiver last, after the views already hold the current song.
        initSongList()
        initView()
        initClick()
        initService()
        // The device label is hidden while no current device name is set. onEvent repeats this
        // same check whenever a DeviceStatuBean event arrives.
        if(TextUtils.isEmpty(HPApplication.curDevice)) {
            findViewById<TextView>(R.id.device_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.device_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.device_name).text = HPApplication.curDevice
        }
    }

    private fun getViewInfo() {
        if (UserHelper.isLogin()) {
            RetrofitUtil.obtainApi(ServiceApi::class.java)
                .minedsp()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { })
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the stored mode each time the activity comes back to the front, with no toast. A
        // mode changed elsewhere then shows in the icon and in the playMode field that the cycle
        // tap starts from.
        val modeValue = mHPApplication.getPlayModel()
        val iv_random = findViewById<ImageView>(R.id.iv_random)
        //设置播放模式
        initPlayModeViewByDetail(modeValue, iv_random, false)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy to pair with the register call in initDataAndEvent.
        // Without it, EventBus would keep a reference to the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Wires every control. The play, pause, next, previous and seek taps only send broadcasts.
     * Their icons and progress change later, when the reply actions reach doAudioReceive.
     */
    private fun initClick() {
        findViewById<ImageView>(R.id.favorite).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A logged-out user goes to the login screen. For a collected song the flag is
                // cleared before the request, so a second tap while the request runs takes the
                // collect branch. cancelCollect puts the flag back if the server refuses. A song
                // not yet collected is marked only after collect succeeds. Cancelling needs source
                // and collecting needs source_id; when that value is null, no call is made.
                if (UserHelper.isLogin()){
                    val curAudioInfo = mHPApplication.getCurAudioInfo()
                    val songsBean = curAudioInfo?.songsBean

                    if (songsBean?.collected == true){
                        mHPApplication.getCurAudioInfo()?.songsBean?.collected = false
                        songsBean.source?.let {
                            cancelCollect("song",
                                it,
                                songsBean.source_id
                            )
                        }

                    }else{
                        songsBean?.source_id?.let {
                            collect("song",
                                songsBean.source,
                                it
                            )
                        }
                    }

                }else{
                    startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
                }
            }

        })

        findViewById<TextView>(R.id.play_lyric).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@PlayDetailActivity,PlayLyricDetailActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.pop_bottom_in, R.anim.pop_bottom_out)
            }
        })

        findViewById<RTextView>(R.id.rv_dec1).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Does nothing until getSongInfor has stored a result, so early taps before the
                // song details arrive are silently ignored.
                if (songInfor != null){
                    val intent = Intent(this@PlayDetailActivity, ToneQualityActivity::class.java)
                    intent.putExtra("song", songInfor)
                    startActivity(intent)
                }
            }
        })

        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Builds the three-entry sheet afresh on each tap from the current song. The sheet
                // is titled with the song's name, or an empty string when there is no song.
                // BottomDialogClickListener decides what each entry does.
                val curAudioInfo = mHPApplication.getCurAudioInfo()
                val songsBean = curAudioInfo?.songsBean
                val singerTextView = songsBean?.name ?: ""
                val dataList = ArrayList<BottomDialogBean>()
                dataList.add(BottomDialogBean(getString(R.string.text_driving_mode), R.mipmap.ic_driving_mode,songBean = songsBean))
                dataList.add(BottomDialogBean(getString(R.string.add_play_list), R.mipmap.play_songslist,songBean = songsBean))
                dataList.add(BottomDialogBean(getString(R.string.text_song_infor), R.mipmap.ic_song_infor,songBean = songsBean))
                showBottomDialog(singerTextView,dataList)
            }

        })

        findViewById<ImageView>(R.id.iv_share).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Passes the current song's source and source_id to the share helper with the SONG
                // type. Either value may be null when there is no current song.
                val curAudioInfo = mHPApplication.getCurAudioInfo()
                val songsBean = curAudioInfo?.songsBean
                UmInitConfig.getInstance().getShareContent(
                    mContext,
                    MusicBottomDialog.SONG,
                    songsBean?.source,
                    songsBean?.source_id
                )
            }
        })

        // The condition reduces to status 0 or 3, the same values the play tap treats as playing.
        // The first icon is therefore pause for those statuses and the play arrow for any other.
        if (mHPApplication.getPlayStatus() != 1 && mHPApplication.getPlayStatus() == 0 ||
            mHPApplication.getPlayStatus() == 3) {
            setPlayStatus(true)
        } else {
            setPlayStatus(false)
        }

        findViewById<RelativeLayout>(R.id.cv_control_play).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val curAudioMessage = mHPApplication.getCurAudioMessage()
                //本地歌曲（type 为 1）播放时不检测网络
                if (curAudioMessage?.audioInfo?.type != 1 && !NetUtil.isNetworkAvailable(mHPApplication)) {
                    ToastUtil.showToast(
                        applicationContext,
                        getString(R.string.text_open_net)
                    )
                    return
                }
                val status = mHPApplication.getPlayStatus()
                // Status 0 or 3 means something is playing, so a pause is requested. Any other
                // status sends resume with the current audio message under "com.vellavio.am.key",
                // which carries playProgress.
                if (status == 0 || status == 3) {
                    val intent = Intent("com.vellavio.pause.music")
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages
                    // that are in the stopped state. Every broadcast sent from this activity sets
                    // it.
                    intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(intent)
                } else {
                    val audioMessage = mHPApplication.getCurAudioMessage()
                    val intent = Intent("com.vellavio.resume.music")
                    intent.putExtra("com.vellavio.am.key", audioMessage)
                    intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                    sendBroadcast(intent)
                }
            }
        })

        findViewById<LinearLayout>(R.id.cv_control_next).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Returns early when FastClickUtils reports a fast click, so rapid repeated taps
                // send fewer skip broadcasts.
                if (FastClickUtils.isFastClick()) {
                    return
                }
                val intent = Intent("com.vellavio.next.music")
                intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(intent)
            }
        })

        findViewById<LinearLayout>(R.id.cv_control_previous).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (FastClickUtils.isFastClick()) {
                    return
                }
                val intent = Intent("com.vellavio.pre.music")
                intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                sendBroadcast(intent)
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<RView>(R.id.rview_finish).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<LinearLayout>(R.id.ll_random).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Cycles through the modes by the mapping in initPlayModeViewByDetail. For
                // example, 0 (sequential) goes to 3 (single), 3 goes to 1 (shuffle), and 1 or any
                // other value goes back to 0. Each step shows a toast because isTipShow is true.
                when(playMode){
                    0 -> {
                        var iv_random = findViewById<ImageView>(R.id.iv_random)
                        //设置播放模式
                        initPlayModeViewByDetail(3, iv_random, true)
                    }
                    3 -> {
                        var iv_random = findViewById<ImageView>(R.id.iv_random)
                        //设置播放模式
                        initPlayModeViewByDetail(1, iv_random, true)
                    }
                    else -> {
                        var iv_random = findViewById<ImageView>(R.id.iv_random)
                        //设置播放模式
                        initPlayModeViewByDetail(0, iv_random, true)
                    }
                }
            }
        })

        findViewById<ImageView>(R.id.favorite1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // This tap starts a download request for the current song. The download icon is
                // disabled and dimmed to 0.6 alpha until either the error path of
                // getNetMusicBySongFiles or the end of writeFileToSDCard restores it. Without a
                // network, only a toast is shown. With no current song, nothing happens.
                if (NetUtil.isNetworkAvailable(this@PlayDetailActivity)) {
                    val curAudioInfo = mHPApplication.getCurAudioInfo()
                    curAudioInfo?.run {
                        getNetMusicBySongFiles(curAudioInfo)
                        findViewById<ImageView>(R.id.download).isEnabled = false
                        findViewById<ImageView>(R.id.download).alpha = 0.6f
                    }
                } else {
                    ToastUtil.showToast(
                        applicationContext,
                        getString(R.string.text_open_net)
                    )
                }
            }
        })

        findViewById<ImageView>(R.id.purchase).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val curAudioInfo = mHPApplication.getCurAudioInfo()
                val songsBean = curAudioInfo?.songsBean
                // Stored before the price check, so payUuid changes even when the price turns out
                // to be missing.
                payUuid = songsBean?.uuid.toString()
                val price = songsBean?.price
                // A null or empty price stops here with a toast, before any payment screen opens.
                if (price.isNullOrEmpty()){
                    println("BUG 进入找了---》")
                    ToastUtil.showToast(this@PlayDetailActivity,"歌曲数据异常，请清空播放列表后再次购买")
                    return
                }

                // PayActivity receives the price with ￥ in front, the uuid, and a label built from
                // the song name. A null uuid skips the launch.
                songsBean?.uuid?.let { PayActivity.start(this@PlayDetailActivity,"￥${songsBean.price}", it,"歌曲：${songsBean.name}", false)}
            }

        })

        findViewById<ImageView>(R.id.by_vip).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // 判断用户是否登录
                if (UserHelper.isLogin()) {
                    val intent = Intent(this@PlayDetailActivity, MemberInfoActivity::class.java)
                    startActivity(intent)
                } else {
                    startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
                }
            }
        })
        findViewById<SeekBar>(R.id.detail_seekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            // The progress is written into the shared audio message whatever the status. Seeking
            // is broadcast only when the status is 0. In any other state only the stored progress
            // changes, and the resume broadcast later carries it.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val progress = findViewById<SeekBar>(R.id.detail_seekBar).getProgress()
                val status = mHPApplication.getPlayStatus()
                val curAudioMessage = mHPApplication.getCurAudioMessage()
                if (curAudioMessage != null) {
                    curAudioMessage.playProgress = progress.toLong()
                    if (status == 0) {
                        // Intent actions match only by their exact string. This seek action uses a
                        // different prefix from the other actions, so renaming it means changing
                        // every sender and filter that uses it.
                        val intent = Intent("com.zlm.hp.seekto.music")
                        intent.putExtra("com.vellavio.am.key", curAudioMessage)
                        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                        sendBroadcast(intent)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }
        })
        // Opens the play-queue pop view. doAudioReceive refreshes its adapter while isPopViewShow
        // returns true.
        findViewById<LinearLayout>(R.id.ll_play_pop_new).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showPopView()
            }
        })

        findViewById<ImageView>(R.id.add_play_list).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Needs a current song. getMyPlayList then either fetches the user's playlists or
                // sends a logged-out user to MyPlayListActivity.
                val curAudioInfo = mHPApplication.getCurAudioInfo()
                curAudioInfo?.songsBean?.let {
                    getMyPlayList(it)
                }
            }

        })

        findViewById<RTextView>(R.id.rv_dec2).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // clickQuality is true only in disposeMusicFormat's case of a logged-in user, a
                // hifi source, and neither isVip nor isSVip. In that case the dialog always opens
                // with 16-bit offered and 24-bit not.
                if (clickQuality){
                    setMusicFormat(true,false)
                }
            }

        })
    }

    /**
     * Each call builds and shows a new MusicFormatDialog. Its listener holds this activity so it
     * can act on the user's choice.
     */
    private fun setMusicFormat(have16Bit:Boolean,have24Bit:Boolean){
        musicFormatDialog = MusicFormatDialog(this,have16Bit,have24Bit, MusicFormatCheckListener(this))
        musicFormatDialog?.show()
    }

    /**
     * A logged-out user is sent to MyPlayListActivity and no request is made. A logged-in user
     * sees the loading indicator while playlistSquare(1, 100) runs.
     */
    private fun getMyPlayList(songsBean: SongsBean){
        if (UserHelper.isLogin()){
            showLoading()
            RetrofitUtil.obtainApi(ServiceApi::class.java).playlistSquare(1,100)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    hideLoading()
                    // The loading indicator is hidden on every outcome. A nonzero errcode or an
                    // empty list shows no dialog and no message.
                    if (it.errcode == 0){
                        if (it.data.size > 0){
                            showAddDialog(it.data, songsBean)
                        }
                    }
                }){
                    hideLoading()
                }
        }else{
            MyPlayListActivity.start(this)
        }

    }

    private fun showAddDialog(list: MutableList<AlbumsBean>, songsBean: SongsBean){
        // Choosing an album adds the song to it. The dialog stays open until the add request
        // answers, and addSongTolist then closes it.
        dialog = AddToPlayListDialog(this,list,object : AddToPlayListDialog.ClickEvent{
            override fun checkItem(item: AlbumsBean) {
                addSongTolist(songsBean,item)
            }
        })
        // A closed dialog is forgotten, so a later limit dialog does not bring it back.
        dialog?.setOnDismissListener { dialog = null }
        dialog?.show()
    }

    /**
     * Success means code 0 and shows a success toast. Any other code shows the server's msg. The
     * shared dialog is dismissed on success, on failure and on error alike. Through its dismiss
     * listener, that also clears the shared reference.
     */
    private fun addSongTolist(songsBean: SongsBean,item: AlbumsBean){
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).addMyPlaylistSong(item.uuid,songsBean.source,songsBean.source_id)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ s: BaseResponse<Any>? ->
                hideLoading()
                if (s?.code == 0) {
                    dialog?.dismiss()
                    ToastUtil.showToast(this, getString(R.string.text_add_sucessful))
                } else {
                    dialog?.dismiss()
                    ToastUtil.showToast(this, s?.msg)
                }
            }) { throwable: Throwable? ->
                hideLoading()
                dialog?.dismiss()
            }
    }

    /**
     * A snapshot of the application's queue, taken by initSongList. Later additions to or removals
     * from the queue do not change this list, although its entries are the same objects.
     */
    private val mSongList: MutableList<AudioInfo?> = ArrayList()

    /**
     * Index in mSongList of the current song. It stays 0 when the list is empty or when no uuid
     * matches.
     */
    private var mCurrentIndex = 0

    /**
     * The last mode passed to initPlayModeViewByDetail. The ll_random tap reads it to choose the
     * next mode.
     */
    private var playMode = 0

    /**
     * Fills the screen from mSongList[mCurrentIndex], which initSongList must have set first. An
     * empty list, or an entry without songsBean, skips the song part. The seek bar part reads the
     * current audio message instead of the list.
     */
    private fun initView() {
        if (mSongList != null && mSongList.size > 0) {
            val audioInfo = mSongList.get(mCurrentIndex)
            if (audioInfo?.songsBean != null){
                showPlayMenu(audioInfo.songsBean)
                println("BUG 这里进来了播放了咯---???>${audioInfo.songsBean?.name}------>${mHPApplication.getPlayStatus()}")
                val song_name = findViewById<TextView>(R.id.song_name)
                song_name.text = audioInfo.songsBean?.name
                val artist = findViewById<TextView>(R.id.artist)
                artist.text = audioInfo.songsBean?.artist
                val source = audioInfo.songsBean.source ?: ""
                val sourceId = audioInfo.songsBean.source_id ?: ""
                // Missing source or source_id values are sent as empty strings. getSongInfor then
                // fills the quality badges and songInfor when its answer arrives.
                getSongInfor(source,sourceId)
                val curAudioInfo = mSongList[mCurrentIndex]
                curAudioInfo?.run {
                    setSongType(curAudioInfo)
                    setDownState(curAudioInfo)
                }
                // The same image is loaded twice. The first load is sharp, for header_pic. The
                // second is blurred with BlurTransformation(this, 30, 10) and becomes the app bar
                // background once Glide delivers it.
                Glide.with(this)
                    .load(audioInfo.songsBean.albumimg)
                    .into(findViewById<ImageView>(R.id.header_pic))
                Glide.with(this)
                    .load(audioInfo.songsBean.albumimg)
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(this,30,10)))
                    .into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            findViewById<AppBarLayout>(R.id.appbar).background= resource
                        }

                    })
                if (audioInfo.songsBean.collected){
                    findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.play_love_press_new)
                }else{
                    findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.ic_like_white)
                }
            }
        }
        val curAudioMessage = mHPApplication.getCurAudioMessage()
        if (curAudioMessage != null) {
            curAudioMessage.audioInfo?.let {
                // The play time is appended to a date and parsed, then 8 × 60 × 60 × 1000 =
                // 28,800,000 ms is added. The sum, cast to Int, becomes the bar's max.
                // playProgress is used as the bar's progress directly, so the two values must
                // share one scale.
                val endStr = "1970-01-01 " + it.songsBean.playtime
                val audioTotalTime = StringUtil.getStringTime(endStr) + 8 * 60 * 60 * 1000
                val detailSeekBar = findViewById<SeekBar>(R.id.detail_seekBar)
                detailSeekBar.isEnabled = true
                detailSeekBar.max = (audioTotalTime).toInt()
                detailSeekBar.progress = curAudioMessage.playProgress.toInt()
                detailSeekBar.secondaryProgress = 0
                val play_time_start = findViewById<TextView>(R.id.play_time_start)
                play_time_start.text = MediaUtil.parseTimeToString(curAudioMessage.playProgress.toInt())
                val play_time_end = findViewById<TextView>(R.id.play_time_end)
                play_time_end.text = it.songsBean.playtime
            }
        }

    }

    /**
     * Copies the queue, then keeps the index of the first entry whose uuid equals the current
     * song's uuid. A null current song, or no match, leaves mCurrentIndex unchanged.
     */
    private fun initSongList() {
        mSongList.clear()
        val curAudioInfos = mHPApplication.getCurAudioInfos()

        if (curAudioInfos != null) {
            mSongList .addAll(curAudioInfos)
        }
        Gson().toJson(mHPApplication.getCurAudioInfos())
        val curAudioInfo = mHPApplication.getCurAudioInfo()
        if (curAudioInfo != null) {
            for (i in 0 until mSongList.size) {
                val audioInfo = mSongList[i]
                if (audioInfo?.songsBean?.uuid== curAudioInfo.songsBean.uuid) {
                    mCurrentIndex = i
                    break
                }
            }
        }
    }

    /**
     * Sets the member, purchase and download icons and the favourite image for one song.
     * writeFileToSDCard calls it again after a download, so the icons follow the new local state.
     */
    private fun showPlayMenu(songsBean: SongsBean){
        val userinfo = UserHelper.getUserinfo()
        if ("vip" == userinfo?.level){
            findViewById<ImageView>(R.id.by_vip).visibility = View.GONE
            findViewById<ImageView>(R.id.by_vip_hide).visibility = View.GONE
            findViewById<ImageView>(R.id.download).visibility = View.VISIBLE

            //是否购买这首歌
            if (songsBean.bought || songsBean.product_id == null || songsBean.product_id == "0") {
                //有购买----不需要购买图标
                findViewById<ImageView>(R.id.purchase).visibility = View.GONE
                findViewById<ImageView>(R.id.purchase_hide).visibility = View.GONE
            } else {
                if (UserHelper.isLogin()) {
                    findViewById<ImageView>(R.id.purchase).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.purchase_hide).visibility = View.VISIBLE
                }
            }
        }else{
            findViewById<ImageView>(R.id.by_vip).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.by_vip_hide).visibility = View.VISIBLE
            //是否购买这首歌
            if (songsBean.bought || songsBean.product_id == null || songsBean.product_id == "0") {
                //有购买----不需要购买图标
                findViewById<ImageView>(R.id.purchase).visibility = View.GONE
                findViewById<ImageView>(R.id.purchase_hide).visibility = View.GONE
                findViewById<ImageView>(R.id.download).visibility = View.VISIBLE
            } else {
                if (UserHelper.isLogin()) {
                    findViewById<ImageView>(R.id.purchase).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.purchase_hide).visibility = View.VISIBLE
                }
                findViewById<ImageView>(R.id.download).visibility = View.GONE
            }
        }

        // A logged-out user never sees purchase_hide or download at this point, whatever the level
        // branches chose.
        if (!UserHelper.isLogin()) {
            findViewById<ImageView>(R.id.purchase_hide).visibility = View.GONE
            findViewById<ImageView>(R.id.download).visibility = View.GONE
        }

        // These four lines run on every call. by_vip, by_vip_hide, purchase and purchase_hide
        // therefore always end hidden, whatever the branches above set.
        findViewById<ImageView>(R.id.by_vip).visibility = View.GONE
        findViewById<ImageView>(R.id.by_vip_hide).visibility = View.GONE
        findViewById<ImageView>(R.id.purchase).visibility = View.GONE
        findViewById<ImageView>(R.id.purchase_hide).visibility = View.GONE

        // Download visibility is decided last, from the level alone: shown for "vip", and hidden
        // for any other level or when there is no user info.
        val userinfo1 = UserHelper.getUserinfo()
        if ("vip" != userinfo1?.level) {
            //不是vip关闭下载
            findViewById<ImageView>(R.id.download).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.download).visibility = View.VISIBLE
        }

        if (songsBean.collected){
            findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.play_love_press_new)
        }else{
            findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.ic_like_white)
        }
    }

    /**
     * Gate for the rv_dec2 tap. Only disposeMusicFormat sets it.
     */
    var clickQuality = false
    /**
     * A null song or null source counts as hifi because of the ?: true default. The badge colours
     * and the hint then depend only on login and membership. For example, a logged-in user without
     * isVip or isSVip gets the white_40 badge, a visible quality hint, and clickQuality true.
     */
    private fun disposeMusicFormat(isVip:Boolean, isSVip:Boolean){
        val curAudioInfo = mHPApplication.getCurAudioInfo()
        val songsBean = curAudioInfo?.songsBean
        val isHires = songsBean?.source?.equals("hifi") ?: true

        if (UserHelper.isLogin() && isHires){
            if (isVip || isSVip){
                findViewById<RTextView>(R.id.rv_dec2).helper.setBorderColorNormal(resources.getColor(R.color.color_FFE676))
                findViewById<RTextView>(R.id.rv_dec2).setTextColor(resources.getColor(R.color.color_FFE676))
                findViewById<TextView>(R.id.quality).visibility = View.GONE
                clickQuality = false
            }else{
                findViewById<RTextView>(R.id.rv_dec2).helper.setBorderColorNormal(resources.getColor(R.color.white_40))
                findViewById<RTextView>(R.id.rv_dec2).setTextColor(resources.getColor(R.color.white_40))
                findViewById<TextView>(R.id.quality).visibility = View.VISIBLE
                clickQuality = true
            }
        }else{
            findViewById<TextView>(R.id.quality).visibility = View.GONE
            clickQuality = false
        }
    }

    /**
     * The success path belongs to NetMusicBySongFilesConsumer, which receives this activity and
     * the song. The error path here hides loading, shows a failure toast, and re-enables the
     * download icon that the tap had disabled.
     */
    private fun getNetMusicBySongFiles(audioInfo: AudioInfo) {
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java)!!.getSongDownload(audioInfo.songsBean.uuid)!!.subscribeOn(Schedulers.io())!!.observeOn(
                AndroidSchedulers.mainThread())!!.subscribe(NetMusicBySongFilesConsumer(this, audioInfo), Consumer<Throwable> {
            hideLoading()
            ToastUtil.showToast(this, "下载失败")
            findViewById<ImageView>(R.id.download).isEnabled = true
            findViewById<ImageView>(R.id.download).alpha = 1f
        })
    }

    /**
     * Sends source, sourceId and type as a map. Only code 0 with type "song" changes state: the
     * current song is marked collected, the heart is filled, and changeCollected updates the
     * queue. Any other code, or an error, only hides the loading indicator.
     */
    private fun collect(type:String,source:String,source_id:String){
        val data = HashMap<String,String>()
        data["source"] = source
        data["sourceId"] = source_id
        data["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .Newcollect(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code == 0) {
                    when (type) {
                        "song" -> {
                            val curAudioInfo = mHPApplication.getCurAudioInfo()
                            if (curAudioInfo != null) {
                                curAudioInfo.songsBean.collected = true
                                if (curAudioInfo.songsBean.collected){
                                    findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.play_love_press_new)
                                }else{
                                    findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.ic_like_white)
                                }
                                //收藏处理
                                changeCollected(curAudioInfo.songsBean.uuid,true)
                            }
                        }

                    }
                }
            }) {
                hideLoading()
            }
    }
    /**
     * Sets the flag on every queue entry whose uuid equals the given one, so duplicate entries of
     * a song stay in step. With a null uuid, entries whose uuid is also null match. The
     * like-update broadcast goes out even when the queue is empty or nothing matched.
     */
    private fun changeCollected(uuid: String?,
        collected: Boolean
    ) {
        val curAudioInfos: List<AudioInfo?>? = mHPApplication.getCurAudioInfos()
        if (curAudioInfos != null && curAudioInfos.size > 0) {
            for (i in curAudioInfos.indices) {
                val audioInfo: AudioInfo? = curAudioInfos[i]
                val songsBeanHash: String? = audioInfo?.songsBean?.uuid
                if (songsBeanHash == uuid) {
                    curAudioInfos[i]?.songsBean?.collected = collected
                }
            }
        }
        //发送广播更新播放列表
        val intent = Intent()
        intent.action = "com.vellavio.like.update.music"
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        sendBroadcast(intent)
    }
    /**
     * Mirrors collect with NewcancelCollect. On code 0 with type "song", it clears the flag, draws
     * the empty heart and updates the queue through changeCollected.
     */
    private fun cancelCollect(type:String,source:String,source_id:String){

        val data = HashMap<String,String>()
        data["source"] = source
        data["sourceId"] = source_id
        data["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .NewcancelCollect(data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.code == 0) {
                    when (type) {
                        "song" -> {
                            val curAudioInfo = mHPApplication.getCurAudioInfo()
                            curAudioInfo?.songsBean?.collected = false
                            if (mHPApplication.getCurAudioInfo()?.songsBean?.collected == true){
                                findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.play_love_press_new)
                            }else{
                                findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.ic_like_white)
                            }
                            //取消收藏处理
                            val curAudioInfo1 = mHPApplication.getCurAudioInfo()
                            changeCollected(curAudioInfo1?.songsBean?.uuid,false)
                        }

                    }
                } else if (type == "song") {
                    // The tap cleared the flag before the request; a failure puts it back.
                    mHPApplication.getCurAudioInfo()?.songsBean?.takeIf { it.source_id == source_id }?.collected = true
                }
            }) {
                hideLoading()
                // Same restore on a network or server error. Comparing source_id stops a song
                // change during the request from marking the newly current song as collected.
                if (type == "song") mHPApplication.getCurAudioInfo()?.songsBean?.takeIf { it.source_id == source_id }?.collected = true
            }
    }

    /**
     * Saves a downloaded body as a local file and records it in AudioInfoDB. It returns true only
     * when the byte copy finished without an IOException.
     */
    fun writeFileToSDCard(body: ResponseBody, info: AudioInfo):Boolean{
        var flag = true
        try {
            // fileExt is whatever StringUtil.getNameByUrl returns for downloadUrl. The file is
            // named uuid.ext in the app's external files directory; for example, uuid abc with ext
            // flac gives abc.flac.
            info.fileExt = StringUtil.getNameByUrl(info.downloadUrl)
            val fileName = info.songsBean.uuid + "." + info.fileExt
            val filePath = getExternalFilesDir(null).toString() + File.separator + fileName
            val file = File(filePath)
            try{
                val fs = FileOutputStream(filePath)
                val bis = BufferedInputStream(body.byteStream())
                // Copies in 1024-byte chunks until read returns -1. count holds the bytes actually
                // read, so a short final chunk is written at its real length.
                val buffer = ByteArray(1024)
                var count: Int
                while ((bis.read(buffer)).also { count = it } != -1) {
                    fs.write(buffer, 0, count)
                }
                fs.close()
                bis.close()
                body.byteStream().close()

                LogUtils.e(
                    "file download type:: " +
                            body.contentType() +
                            " of size: " +
                            body.contentLength() + "  name: " +
                            file.name
                )
                println("BUG 下载中----------循环")
            } catch (exception: IOException) {
                println("BUG 下载中--====--------循环")
                exception.printStackTrace()
                flag = false
            }finally {
                // The finally block runs whether or not the copy succeeded. Only a finished copy
                // marks the record local (type 1), updates the database and switches the download
                // icon to the downloaded image; the icon is enabled again in both cases.
                println("BUG 下哒哒哒哒哒哒多多多多载中完成")
                if (flag) {
                    // The record becomes a local file: its path is set, status becomes 0 and
                    // isPlay is cleared. Type 1 is the value the play tap checks to skip its
                    // network test.
                    info.filePath = file.path
                    info.status = 0
                    info.type = 1
                    info.songsBean.isPlay = false
                    //添加数据库
                    // A song downloaded before has its old record replaced by the new one.
                    if (AudioInfoDB.getAudioInfoDB(mHPApplication).isExists(info.songsBean.uuid)) {
                        AudioInfoDB.getAudioInfoDB(applicationContext).delete(info.songsBean.uuid)
                    }
                    AudioInfoDB.getAudioInfoDB(applicationContext).add(info)
                }
                // UI work goes through runOnUiThread. It runs at once when already on the main
                // thread and is queued there otherwise, so this method may be called from a
                // background thread.
                runOnUiThread(Runnable {
                    println("BUG 下载中完成")
                    //设置下载可以点击
                    findViewById<ImageView>(R.id.download).isEnabled = true
                    if (flag) findViewById<ImageView>(R.id.download).setImageResource(R.mipmap.chs_down_press)
                    findViewById<ImageView>(R.id.download).alpha = 1F
                    val curAudioInfo = mHPApplication.getCurAudioInfo()
                    curAudioInfo?.songsBean?.run {

                        showPlayMenu(this)
                    }

                })
            }
            // Returns false only when the inner copy threw an IOException. The download icon has
            // been enabled again in finally by then.
            return flag
        } catch (exception: IOException) {
            // Catches an IOException raised outside the inner try. It re-enables the download icon
            // and falls through to return false, with no database change.
            exception.printStackTrace()
            findViewById<ImageView>(R.id.download).isEnabled = true
            findViewById<ImageView>(R.id.download).alpha = 1F
        }
        return false
    }

    /**
     * Creates the receiver on the application context, hands it mAudioReceiverListener from the
     * base class, and registers it.
     */
    private fun initService() {
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    /**
     * Handles each playback action by its exact string. An action that matches none of the
     * branches is ignored.
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        // No current song. Titles, the play and pause images, both bars and both time labels are
        // reset to zero or defaults. The album image falls back to album_empty, and an open queue
        // pop view gets an empty list.
        if (action == "com.vellavio.null.music") {
            LogUtils.e("空数据  ")
            findViewById<MaterialTextView>(R.id.songNameTextView)
                    .setText(R.string.def_songName)
            findViewById<MaterialTextView>(R.id.songNameTextView)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            singerNameTextView()
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            setPlayStatus(false)
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = false
            findViewById<ProgressBar>(R.id.seekbar_min).progress = (0)
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress =  (0)
            findViewById<ProgressBar>(R.id.seekbar_min).max =  (0)
            val detailSeekBar = findViewById<SeekBar>(R.id.detail_seekBar)
            if (detailSeekBar != null) {
                detailSeekBar.isEnabled = false
                detailSeekBar.max = (0)
                detailSeekBar.progress = (0)
                detailSeekBar.secondaryProgress = (0)
                findViewById<TextView>(R.id.play_time_start)
                        .setText(MediaUtil.parseTimeToString(0))
                findViewById<TextView>(R.id.play_time_end).setText(MediaUtil.parseTimeToString(0))
            }
            findViewById<ImageView>(R.id.iv_pic)?.tag = null
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            findViewById<ImageView>(R.id.iv_pic)?.setImageDrawable(BitmapDrawable(bitmap))
            if (isPopViewShow()) {
                if (mPopPlayListAdapter != null) {
                    mPopPlayListAdapter?.setNewData(ArrayList())
                }
            }
        } else if (action == "com.vellavio.init.music") {
            LogUtils.e("初始化  ")
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            val curAudioInfo = mHPApplication.getCurAudioInfo()
            curAudioInfo?.run {
                mCurPlayIndexHash = songsBean.uuid
                getSongInfor(songsBean?.source?:"",songsBean?.source_id?:"")
                findViewById<MaterialTextView>(R.id.songNameTextView).text = songName
                setPlayQuality(this,findViewById<MaterialTextView>(R.id.songNameTextView))
                singerNameTextView(singerName)
            }
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility =
                    View.VISIBLE
            setPlayStatus(false)
            // Uses the same max derivation as initView. If the message or its play time is null,
            // endStr ends in the text "null", because Kotlin string concatenation turns null into
            // "null".
            val endStr = ("1970-01-01 " ) + curAudioMessage?.audioInfo?.songsBean?.playtime
            val audioTotalTime = (StringUtil.getStringTime(endStr) + 8 * 60 * 60 * 1000)
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
            findViewById<ProgressBar>(R.id.seekbar_min).max =  audioTotalTime.toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).progress = (
                    curAudioMessage?.playProgress?.toInt() ?: 0)
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            val detailSeekBar = findViewById<SeekBar>(R.id.detail_seekBar)
            if (detailSeekBar != null) {
                detailSeekBar.isEnabled = true
                detailSeekBar.max =  audioTotalTime.toInt()
                detailSeekBar.progress = curAudioMessage?.playProgress?.toInt() ?:0
                println("BUG progress1====${detailSeekBar.getProgress()}")
                findViewById<TextView>(R.id.play_time_start)
                        .setText(MediaUtil.parseTimeToString(
                            (curAudioMessage?.playProgress?.toInt() ?:0)
                        ))
                findViewById<TextView>(R.id.play_time_end).setText(
                        curAudioInfo?.songsBean?.playtime)
            }
            //更新UI
            Glide.with(context)
                .load(curAudioInfo?.songsBean?.albumimg)
                .into(findViewById<ImageView>(R.id.header_pic))
            Glide.with(context)
                .load(curAudioInfo?.songsBean?.albumimg)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(context,30,10)))
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        findViewById<AppBarLayout>(R.id.appbar).background= resource
                    }

                })

            findViewById<TextView>(R.id.song_name).text = curAudioInfo?.songsBean?.name
            curAudioInfo?.let {
                setSongType(it)
            }
            findViewById<TextView>(R.id.artist).text = curAudioInfo?.songsBean?.artist
            if (curAudioInfo?.songsBean?.collected == true){
                findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.play_love_press_new)
            }else{
                findViewById<ImageView>(R.id.favorite).setImageResource(R.mipmap.ic_like_white)
            }

            // The queue pop view is refreshed only while it is showing and has an adapter.
            // Otherwise the next opening shows the current data.
            if (isPopViewShow() && getMPopPlayListAdapter() != null) {
                curAudioInfo?.run {
                    refreshPopData(this)
                }
            }
            curAudioMessage?.let {
                putMediaSession(it)
            }
        } else if (action == "com.vellavio.service.play.music") {
            // Playback started. Progress is written twice: first with 0 standing in for a missing
            // message, then inside run with the message's own value. With a message present, both
            // writes give the same number.
            println("BUG 这里进来了播放了咯---")
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            setPlayStatus(true)
            LogUtils.e("播放  " + curAudioMessage?.playProgress)
            findViewById<ProgressBar>(R.id.seekbar_min)
                    .progress = curAudioMessage?.playProgress?.toInt() ?: 0
            if (findViewById<SeekBar>(R.id.detail_seekBar) != null) {
                findViewById<SeekBar>(R.id.detail_seekBar).progress = (
                        curAudioMessage?.playProgress?.toInt() ?:0)
                findViewById<TextView>(R.id.play_time_start).text = MediaUtil.parseTimeToString(
                    curAudioMessage?.playProgress?.toInt() ?:0)
                findViewById<TextView>(R.id.play_time_end).text =
                        curAudioMessage?.audioInfo?.songsBean?.playtime
            }

            curAudioMessage?.run {
                findViewById<ProgressBar>(R.id.seekbar_min).progress = playProgress.toInt()
                if (findViewById<SeekBar>(R.id.detail_seekBar) != null) {
                    findViewById<SeekBar>(R.id.detail_seekBar).progress = playProgress.toInt()
                    println("BUG progress3====${findViewById<SeekBar>(R.id.detail_seekBar).getProgress()}")
                    findViewById<TextView>(R.id.play_time_start).text = (MediaUtil.parseTimeToString(
                            playProgress.toInt()))
                    findViewById<TextView>(R.id.play_time_end).text = audioInfo?.songsBean?.playtime
                }
            }

            if (isPopViewShow() && getMPopPlayListAdapter() != null) {
                curAudioMessage?.audioInfo?.run {
                    refreshPopData(this)
                }
            }
            curAudioMessage?.let {
                putMediaSession(it)
            }
        } else if (action == "com.vellavio.service.pause.music") {
            // Only the play and pause images and the playback state change here. Progress stays as
            // last drawn.
            LogUtils.e("播放器暂停  ")
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            setPlayStatus(false)
            updatePlaybackState()
        } else if (action == "com.vellavio.service.resume.music") {
            LogUtils.e("唤醒完成  ")
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            setPlayStatus(true)
            updatePlaybackState()
        } else if (action == "com.zlm.hp.service.seekto.music") {
            // Reply to a seek. Controls show playing, and the metadata and playback state are
            // refreshed from the current message.
            LogUtils.e("快进  ")
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
            setPlayStatus(true)
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            curAudioMessage?.run {
                updateMetaData(this)
            }
            updatePlaybackState()
        } else if (action == "com.vellavio.service.playing.music") {
            // Redraws both bars and the time labels from playProgress. The metadata update happens
            // only when detail_seekBar is found.
            val curAudioMessage = mHPApplication.getCurAudioMessage()
            curAudioMessage?.run {
                findViewById<ProgressBar>(R.id.seekbar_min).progress = playProgress.toInt()
                if (findViewById<SeekBar>(R.id.detail_seekBar) != null) {
                    findViewById<SeekBar>(R.id.detail_seekBar).progress = playProgress.toInt()
                    findViewById<TextView>(R.id.play_time_start).text = MediaUtil.parseTimeToString(
                            playProgress.toInt())
                    findViewById<TextView>(R.id.play_time_end).text = this.audioInfo.songsBean.playtime
                    updateMetaData(this)
                }
            }
        } else if (action == "ACTION_MUSIC_DIALOG") {
            // Passes the same intent to showLimitDialog, so the intent's DIALOG_KEY extra picks
            // the dialog.
            showLimitDialog(intent)
        }else if (action == "com.vellavio.service.play.music_wait") {
            // Swaps the play control for the waiting frame only while the control is visible, so a
            // repeated wait action changes nothing. The start action below swaps back only while
            // the waiting frame is visible.
            if (findViewById<RelativeLayout>(R.id.cv_control_play).visibility == View.VISIBLE){
                findViewById<RelativeLayout>(R.id.cv_control_play).visibility = View.GONE
                findViewById<RFrameLayout>(R.id.cv_control_play_wait).visibility = View.VISIBLE
            }


        }else if (action == "com.vellavio.service.start.play.music") {
            if (findViewById<RFrameLayout>(R.id.cv_control_play_wait).visibility == View.VISIBLE){
                findViewById<RelativeLayout>(R.id.cv_control_play).visibility = View.VISIBLE
                findViewById<RFrameLayout>(R.id.cv_control_play_wait).visibility = View.GONE
            }

        }
    }

    /**
     * dialogKey is typed Any, so == 1 matches only an Int extra equal to 1. A String "1", a Long
     * 1, or a missing key falls through to the last branch. Key 1 offers the SVIP upgrade and
     * opens MemberInfoActivity with isCheckSony set. Key 2 shows the Hi-Res login text. Any other
     * value shows the general login text. Both login dialogs open OneKeyLoginActivity on confirm.
     */
    fun showLimitDialog(intent: Intent){
        val dialogKey = intent.getExtras()?.get("DIALOG_KEY") ?:
                                ""
        if (dialogKey == 1){
            //升级为svip
            DialogUtils.showUpgradeMemberDialog(
                this,
                getString(R.string.text_upgrade_svip),
                getString(R.string.text_upgrade_now),
                object : DialogUtils.OnDialogSureClick {
                    override fun onConfirmButtonClick() {
                        val intent = Intent(this@PlayDetailActivity, MemberInfoActivity::class.java)
                        intent.putExtra("isCheckSony",true)
                        startActivity(intent)
                    }
                })
        }else if (dialogKey == 2){

            DialogUtils.showUpgradeMemberDialog(
                this,
                getString(R.string.text_music_register_hires),
                getString(R.string.text_log_in_now),
                object : DialogUtils.OnDialogSureClick {
                    override fun onConfirmButtonClick() {

                        startActivity(Intent(this@PlayDetailActivity, OneKeyLoginActivity::class.java))
                    }
                })
        }else {
            DialogUtils.showUpgradeMemberDialog(
                this,
                getString(R.string.text_music_register),
                getString(R.string.text_log_in_now),
                object : DialogUtils.OnDialogSureClick {
                    override fun onConfirmButtonClick() {

                        startActivity(Intent(this@PlayDetailActivity, OneKeyLoginActivity::class.java))
                    }
                })
        }
        LogUtils.e("dialog?.isShowing" , dialog?.isShowing)
        // This shows the shared AddToPlayListDialog again if one is open but not showing.
        if (dialog != null && !dialog?.isShowing!!){
            dialog?.show()
        }
    }

    /**
     * true draws the pause icon on detail_play, meaning playback is running. false draws the play
     * arrow.
     */
    fun setPlayStatus(playStatus: Boolean) {
        if (playStatus) {
            findViewById<ImageView>(R.id.detail_play)
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white_24dp))
        } else {
            findViewById<ImageView>(R.id.detail_play)
                    .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white_24dp3))
        }
    }

    /**
     * 刷新当前播放歌曲的下载状态
     *
     * @param audioInfo 当前播放的数据
     */
    private fun setSongType(audioInfo: AudioInfo) {
        val songFilesBeans: List<SongFilesBean?> = audioInfo.songsBean.song_files
        setDownState(audioInfo)
    }

    /**
     * Repeats onResume's mode refresh without a toast after the base class has run its own
     * refresh.
     */
    override fun doRefreshModel() {
        super.doRefreshModel()
        val modeValue = mHPApplication.getPlayModel()
        val iv_random = findViewById<ImageView>(R.id.iv_random)
        //设置播放模式
        initPlayModeViewByDetail(modeValue, iv_random, false)
    }

    /**
     * 设置播放模式：0 顺序播放，3 单曲播放，其它为随机播放
     *
     * @param isTipShow 是否显示提示
     */
    private fun initPlayModeViewByDetail(playMode: Int,
        iv_random: ImageView, isTipShow: Boolean) {
        // The field is set first, so the ll_random cycle always starts from the mode last drawn.
        // setPlayModel at the end stores the mode in the application object.
        this.playMode = playMode
        when (playMode) {
            3 -> {
                if (isTipShow) ToastUtil.showToast(this,
                        getString(R.string.text_single_play))
                iv_random.setImageResource(R.mipmap.play_singetype_white)

            }
            0 -> {
                println("顺序播放2")
                if (isTipShow) ToastUtil.showToast(this,
                        getString(R.string.text_sequential_play))
                iv_random.setImageResource(R.mipmap.play_allroundtype_white)

            }
            else -> {
                if (isTipShow) ToastUtil.showToast(this,
                        getString(R.string.text_shuffle_play))
                iv_random.setImageResource(R.mipmap.play_suijitype_white)
            }
        }
        mHPApplication.setPlayModel(playMode)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DeviceStatuBean) {
        if(TextUtils.isEmpty(HPApplication.curDevice)) {
            findViewById<TextView>(R.id.device_name).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.device_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.device_name).text = HPApplication.curDevice
        }
    }

    /**
     * Scans every local record from AudioInfoDB for the song's uuid and stops at the first hit. A
     * match shows chs_down_press, the image writeFileToSDCard also sets after a download.
     * Otherwise play_local_down is shown.
     */
    fun setDownState(audioInfo: AudioInfo) {
        //从本地数据量中获取
        val localList = AudioInfoDB.getAudioInfoDB(mHPApplication)!!
                .allLocalAudio
        var isLoad = false
        for (item in localList) {
            if (item ?.songsBean ?.uuid == audioInfo.songsBean.uuid) {
                isLoad = true
                break
            }
        }
        if (isLoad){
            findViewById<ImageView>(R.id.download).setImageResource(R.mipmap.chs_down_press)
        }else{
            findViewById<ImageView>(R.id.download).setImageResource(R.mipmap.play_local_down)
        }
    }

    /**
     * A new sheet is built only when none is showing, so a quick double tap does not stack two
     * sheets. The click listener is attached after show.
     */
    private fun showBottomDialog(title:String,dataList:MutableList<BottomDialogBean>){
        if(!(dialogBottom?.isShowing == true)){
            dialogBottom = MusicBottomDialog(this,dataList,title,MusicBottomDialog.SONG)
            dialogBottom?.setCanceledOnTouchOutside(true)
            dialogBottom?.show()
            dialogBottom?.setOnClickBottom(
                BottomDialogClickListener()
            )
        }
    }

    /**
     * Fills the rv_dec1 and rv_dec2 quality badges from the song details. An errcode other than 0,
     * or a request error, changes nothing and leaves the previous badges.
     */
    private fun getSongInfor(source:String,sourceId: String){
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getSongInfor(source,sourceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.errcode == 0){
                    val hz = StringUtil.FormatNumTwo(it.data?.hz)
                    val bit =  StringUtil.FormatNumTwo(it.data?.bit)
                    val userinfo = UserHelper.getUserinfo()
                    // A logged-out user, or a user who is not SVIP on a Hi-Res song, gets grey MP3
                    // and 128kbps badges. Anyone else gets gold badges showing the real quantity
                    // and rate. For example, hz 44.1 and bit 16 give "44.1kHz/16bit". A null
                    // userinfo skips the SVIP test and relies on the login test.
                    if (
                        (userinfo?.is_svip == false && it.data?.quantity == "Hi-Res") || !UserHelper.isLogin()){

                        findViewById<RTextView>(R.id.rv_dec1).setTextColor(getColor(R.color.color_666666))
                        findViewById<RTextView>(R.id.rv_dec1).helper.setBorderColorNormal(getColor(R.color.color_666666))

                        findViewById<RTextView>(R.id.rv_dec2).setTextColor(getColor(R.color.color_666666))
                        findViewById<RTextView>(R.id.rv_dec2).helper.setBorderColorNormal(getColor(R.color.color_666666))

                        findViewById<RTextView>(R.id.rv_dec1).text = "MP3"
                        findViewById<RTextView>(R.id.rv_dec2).text = "128kbps"
                    }else{
                        findViewById<RTextView>(R.id.rv_dec1).setTextColor(getColor(R.color.color_FFE676))
                        findViewById<RTextView>(R.id.rv_dec1).helper.setBorderColorNormal(getColor(R.color.color_FFE676))

                        findViewById<RTextView>(R.id.rv_dec2).setTextColor(getColor(R.color.color_FFE676))
                        findViewById<RTextView>(R.id.rv_dec2).helper.setBorderColorNormal(getColor(R.color.color_FFE676))

                        findViewById<RTextView>(R.id.rv_dec1).text = it.data?.quantity
                        findViewById<RTextView>(R.id.rv_dec2).text = "${it.data?.hz}kHz/${it.data?.bit}bit"
                    }

                    // rv_dec2 is hidden when both formatted values equal "0" or when the user is
                    // logged out. It is shown again otherwise, so a previous song's hiding does
                    // not stick.
                    if ((hz == "0" && bit == "0") || (!UserHelper.isLogin())){
                        findViewById<RTextView>(R.id.rv_dec2).visibility = View.GONE
                    }else{
                        findViewById<RTextView>(R.id.rv_dec2).visibility = View.VISIBLE
                    }
                    // disposeMusicFormat runs after the colours above, so for a logged-in hifi
                    // song it repaints rv_dec2 and sets clickQuality. songInfor is stored last,
                    // and from then on rv_dec1 taps open ToneQualityActivity.
                    disposeMusicFormat(it.data?.isVip == true,it.data?.isSVip == true)
                    songInfor = it.data
                }
            }){

            }
    }
}
