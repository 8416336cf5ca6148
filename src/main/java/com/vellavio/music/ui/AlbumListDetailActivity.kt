/*
 * Shows one album's detail screen, using the source and source_id extras set by the companion
 * start methods. initDataAndEvent reads those extras, styles the screen for the "his-res" type,
 * wires the list and its buttons, and then sends the detail request. The response fills mDatas and
 * the adapter, sets the blurred header and labels, and keeps mData for the header menu. collect
 * and cancelCollect update the like state for songs and the album. doAudioReceive keeps the mini
 * player and each row's isPlay flag in step with playback broadcasts, and onResume and onPause
 * attach and detach the app-bar offset listener.
 */
package com.vellavio.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.MenuContentBean
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.collect.bean.CollectBean
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.adapter.ItemAlbumAdapter
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.DialogUtils
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.BlurTransformation
import com.vellavio.music.ui.adapter.setSongCollected
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textview.MaterialTextView
import com.ruffian.library.widget.RTextView
import com.ruffian.library.widget.RView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** 歌单建议 专辑 */
class AlbumListDetailActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Assigned in initDataAndEvent before any listener or request uses it. After a successful
     * detail response its data is the same mDatas list, so the row flags changed here also change
     * mDatas.
     */
    private lateinit var mAdapter: ItemAlbumAdapter
    /**
     * Album detail from the last successful response, and null until one arrives. The header menu,
     * the album like toggle and the count updates in collect and cancelCollect all read or change
     * this object.
     */
    private var mData: MenuContentBean.DataBean? = null
    /**
     * Filled from the "uuid" extra, which only the third start overload supplies.
     */
    private var mUuid: String? = null
    /**
     * The detail request is sent only when both this and mSourceId came in as extras.
     */
    private var mSource: String? = null
    private var mSourceId: String? = null
    /**
     * Placeholder rows shown over the list. Both the success consumer and the error consumer of
     * the detail request hide it.
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    /**
     * Rebuilt in full on each successful response and handed to playItemMusic as the queue for
     * every play action on this screen.
     */
    private val mDatas: ArrayList<AudioInfo> = arrayListOf()
    /**
     * Keeps the current bottom dialog so that showBottomDialog can refuse to open a second one
     * while this one is showing.
     */
    var dialog: MusicBottomDialog? = null

    override fun loadData(isRestoreInstance: Boolean) {

    }

    /**
     * The adapter is created before any listener is set and before the request is sent, because
     * the click handlers and the response consumer both use mAdapter. The three loads at the end
     * run in a fixed order: detail request, mini player, broadcast receiver.
     */
    override fun initDataAndEvent() {
        setShowNavigation(true)
        mUuid = intent.getStringExtra("uuid")
        mSource = intent.getStringExtra("source")
        mSourceId = intent.getStringExtra("source_id")
        val type: String? = intent.getStringExtra("type")

        setStatusBarColor(resources.getColor(R.color.transparent))
        // Kotlin's equals on a nullable String returns false for null, so the dark styling is used
        // only when the extra is exactly "his-res". Without it the layout's default look stays.
        if (type.equals("his-res")) {
            findViewById<NestedScrollView>(R.id.nsv_view).setBackgroundColor(getColor(R.color.black))
            findViewById<TextView>(R.id.music_count).setTextColor(getColor(R.color.white))
            findViewById<ImageView>(R.id.modeAll).setImageResource(R.mipmap.play_allroundtype_white)
            findViewById<ImageView>(R.id.modeOne).setImageResource(R.mipmap.play_singetype_white)
            findViewById<ImageView>(R.id.modeRandom).setImageResource(R.mipmap.play_suijitype_white)
            findViewById<RView>(R.id.play_list).helper.setBackgroundColorNormal(Color.parseColor("#F8C675"))
            findViewById<ImageView>(R.id.iv_top_banner_play).setImageResource(R.drawable.ic_play_arrow_transparent)
        }


        findViewById<RecyclerView>(R.id.rv_album_list).setLayoutManager(
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        )
        // The adapter gets the same type value and starts with no data. setNewData fills it once
        // the detail arrives.
        mAdapter = ItemAlbumAdapter(null, type)

        findViewById<RecyclerView>(R.id.rv_album_list).setAdapter(mAdapter)
        // The skeleton is bound to the same RecyclerView and adapter, and its rows come from the
        // skeleton item layout. It stays on screen until skeletonScreen.hide runs in one of the
        // request consumers.
        skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(R.id.rv_album_list))
            .adapter(mAdapter)
            .shimmer(true)
            .angle(20)
            .frozen(false)
            .duration(2000)
            .color(R.color.color_c8c9ca)
            .load(R.layout.skeleton_item_music_layout)
            .show()

        // Tapping a row plays that row's item, with the whole mDatas list passed as the play
        // queue.
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val audioInfo = mAdapter.data.get(position)
                playItemMusic(audioInfo, mDatas)
            }

        // Child clicks are handled by view id. btn_more opens the song menu and play_like toggles
        // the song's like state.
        mAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                val songsBean = mAdapter.data.get(position).songsBean
                when (view.id) {
                    R.id.btn_more -> {
                        // The song name becomes the dialog title, or an empty string when it is
                        // missing.
                        val canPlayBtn: String = if (songsBean?.name != null) songsBean.name else ""
                        val arrayList: ArrayList<BottomDialogBean> = arrayListOf()
                        // The share entry gets only the song's source and source_id. The playlist
                        // entry and the info entry below get the whole songsBean.
                        arrayList.add(
                            BottomDialogBean(
                                getString(R.string.text_share), R.mipmap.ic_share_black,
                                null, null, songsBean?.source, songsBean?.source_id, null
                            )
                        )
                        arrayList.add(
                            BottomDialogBean(
                                getString(R.string.add_play_list), R.mipmap.play_songslist,
                                null, songsBean, null, null, null
                            )
                        )
                        arrayList.add(
                            BottomDialogBean(
                                getString(R.string.text_song_infor),
                                R.mipmap.ic_song_infor, null, songsBean, null, null, null
                            )
                        )
                        // MusicBottomDialog.SONG marks this as a song menu. The header menu passes
                        // ALBUM.
                        showBottomDialog(canPlayBtn, arrayList, MusicBottomDialog.SONG)
                    }
                    R.id.play_like -> {
                        // A logged-out user is sent to OneKeyLoginActivity, and no flag changes
                        // and no request is sent.
                        if (UserHelper.isLogin()) {
                            // The local collected flag is flipped before the request is sent. The
                            // row is redrawn when the server answers, and the flag is restored on
                            // failure.
                            if (songsBean.collected) {
                                mAdapter.data[position].songsBean.collected = false
                                cancelCollect("song", songsBean.source, songsBean.source_id)
                            } else {
                                mAdapter.data[position].songsBean.collected = true
                                collect("song",songsBean.source,songsBean.source_id,null)
                            }
                        } else {
                            startActivity(Intent(getMContext(), OneKeyLoginActivity::class.java))
                        }
                    }
                }
            }
        // Plays from the first row with mDatas as the queue. When the list is empty, the tap does
        // nothing.
        findViewById<RView>(R.id.play_list).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mAdapter.data.size > 0) {
                    playItemMusic(mAdapter.data.get(0), mDatas)
                }
            }
        })

        // The count label works as a second play-all button, with the same empty-list guard.
        findViewById<TextView>(R.id.music_count).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mAdapter.data.size > 0) {
                    playItemMusic(mAdapter.data.get(0), mDatas)
                }
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Each mode button passes its own number (0 here, 1 for modeAll, 3 for modeRandom) and
        // true to initPlayModeView. onResume passes the stored mode with false.
        findViewById<ImageView>(R.id.modeOne)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initPlayModeView(
                    0, findViewById<ImageView>(R.id.modeAll),
                    findViewById<ImageView>(R.id.modeOne),
                    findViewById<ImageView>(R.id.modeRandom), true
                )
            }
        })
        findViewById<ImageView>(R.id.modeAll)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initPlayModeView(
                    1, findViewById<ImageView>(R.id.modeAll),
                    findViewById<ImageView>(R.id.modeOne),
                    findViewById<ImageView>(R.id.modeRandom), true
                )
            }
        })
        findViewById<ImageView>(R.id.modeRandom)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initPlayModeView(
                    3, findViewById<ImageView>(R.id.modeAll),
                    findViewById<ImageView>(R.id.modeOne),
                    findViewById<ImageView>(R.id.modeRandom), true
                )
            }
        })
        // The header menu is built from mData. Before the detail arrives, the title is empty, the
        // share entry has null ids, and the like icon is the unliked one, because a null collected
        // counts as false.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val canPlayBtn: String = mData?.name ?: ""
                val arrayList: ArrayList<BottomDialogBean> = arrayListOf()
                arrayList.add(
                    BottomDialogBean(
                        getString(R.string.text_share), R.mipmap.ic_share_black,
                        null, null, mData?.source, mData?.source_id, null
                    )
                )
                arrayList.add(
                    BottomDialogBean(
                        getString(R.string.text_like), if (mData?.collected ?: false) R.mipmap.play_love_press_new else R.mipmap.ic_like_black,
                        null, null, null, null, null
                    )
                )
                showBottomDialog(canPlayBtn, arrayList, MusicBottomDialog.ALBUM)
            }
        })

        // initMenu runs before the detail response arrives, so its row-marking loop finds an empty
        // adapter at this point. Marking the rows for the detail list happens in the response
        // consumer instead.
        getAlbumDetailBySource()
        initMenu()
        initService()
    }

    /**
     * Requests the album by source and source_id on an IO thread and handles the result on the
     * main thread. Both consumers hide the loading view and the skeleton.
     */
    private fun getAlbumDetailBySource() {
        if (mSource!=null && mSourceId!=null){
            showLoading()
            RetrofitUtil.obtainApi(ServiceApi::class.java).NewalbumDetail(mSource!!, mSourceId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<NewBaseResponse<MenuContentBean.DataBean>> {
                    hideLoading()
                    // A nonzero errcode shows the server message and closes the screen, and the
                    // list is never filled.
                    if (it.errcode != 0) {
                        ToastUtil.showToast(getApplicationContext(), it.msg)
                        finish()
                    } else {
                        // Kept for the header menu and the album like toggle.
                        mData = it.data
                        val dataBean = it.data
                        mDatas.clear()
                        var tempAudioInfo: AudioInfo? = null
                        // The current song is used for matching only when the play status is 0 or
                        // 3. With any other status, no row starts marked as playing.
                        if (getMHPApplication().getPlayStatus() == 0 ||
                            getMHPApplication().getPlayStatus() == 3
                        ) {
                            tempAudioInfo = getMHPApplication().getCurAudioInfo()
                        }

                        // Each song is wrapped in a new AudioInfo. Only the song whose uuid equals
                        // the current song's uuid gets isPlay true. For example, with songs A, B,
                        // C and B current, only B's row is marked.
                        for (songsBean in it.data.songs) {
                            val audioInfo: AudioInfo = AudioInfo()
                            audioInfo.songsBean = songsBean
                            if (null != tempAudioInfo && songsBean.uuid.equals(tempAudioInfo.songsBean.uuid)) {
                                audioInfo.songsBean.isPlay = true
                            }
                            mDatas.add(audioInfo)
                        }
                        // is_hires is set before setNewData, so the rows bound by setNewData
                        // already see the value.
                        mAdapter.is_hires = dataBean.is_hires
                        mAdapter.setNewData(mDatas)

                        // The same cover URL is loaded twice: plainly into header_pic, and through
                        // BlurTransformation into the iv_header_pic background.
                        Glide.with(this).load(dataBean.cover_url)
                            .into(findViewById(R.id.header_pic))
                        Glide.with(this).load(dataBean.cover_url)
                            .apply(RequestOptions.bitmapTransform(BlurTransformation(this,                    // 上下文
                                25, // 模糊半径
                                3))
                            ) // 采样比率
                            .into(findViewById(R.id.iv_header_pic))
                        findViewById<View>(R.id.view_bg).setVisibility(View.VISIBLE)

                        // The label is hidden only when the formatted hz is "0" and bit is "0".
                        // Otherwise it joins the two values; for example, a formatted hz of "44.1"
                        // and a bit of "24" give "44.1kHz/24bit".
                        val format_hz = StringUtil.FormatNumTwo(dataBean.hz)
                        if (format_hz.equals("0") && dataBean.bit.equals("0")){
                            findViewById<RTextView>(R.id.album_dec).setVisibility(View.GONE)
                        }else{
                            findViewById<RTextView>(R.id.album_dec).text = "${format_hz}kHz/${dataBean.bit}bit"
                            findViewById<RTextView>(R.id.album_dec).setVisibility(View.VISIBLE)
                        }
                        findViewById<TextView>(R.id.album_name).text = dataBean.name
                        findViewById<TextView>(R.id.singer_name).text = dataBean.artists
                        findViewById<TextView>(R.id.tv_collection_num).text =
                            dataBean.colcnt.toString()

                        // The header heart shows the album's collected state as it was when
                        // loaded. Album likes from the dialog change mData and the dialog icon,
                        // but not this view.
                        if (dataBean.collected) {
                            findViewById<ImageView>(R.id.collection).setImageResource(R.mipmap.play_love_press)
                        } else {
                            findViewById<ImageView>(R.id.collection).setImageResource(R.mipmap.play_love_normal)
                        }
                        findViewById<TextView>(R.id.tv_title).text = dataBean.name


                    }

                    // Reached after any response, whatever its errcode. The error consumer also
                    // hides the loading view and the skeleton.
                    skeletonScreen?.hide()

                }, Consumer<Throwable> {
                    // On a network or parse error, the throwable message is shown, or an empty
                    // toast if it has none, and the screen stays open.
                    hideLoading()
                    ToastUtil.showToast(getApplicationContext(), it.message ?: "")
                    skeletonScreen?.hide()
                }
                )
        }
    }


    /**
     * Sends a like request with the keys source, sourceId and type. ivNotLove is the dialog's
     * heart; only the album branch uses it, and song likes pass null.
     */
    private fun collect(
        type: String,
        source: String,
        source_id: String,
        ivNotLove: ImageView? = null,
    ) {
        val map = HashMap<String, String>()
        map["source"] = source
        map["sourceId"] = source_id
        map["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java).Newcollect(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<BaseResponse<CollectBean?>> {
                override fun accept(it: BaseResponse<CollectBean?>) {
                    hideLoading()
                    System.out.println("BUG 进来了咯--啊是多少===-》"+it.code)
                    // For a song, the click handler has already set collected to true, so any
                    // nonzero code sets it back to false for the matching source and source_id.
                    if (it.code != 0 && type == "song") mAdapter.setSongCollected(source, source_id, false)
                    if (it.code == 0) {
                        System.out.println("BUG 进来了咯--啊是多少====-》》》》-----"+type)
                        // On success a song like only needs the rows redrawn. An album like
                        // changes mData: a colcnt of 5 becomes 6, and a null colcnt counts as 0
                        // and becomes 1.
                        when (type) {
                            "song" ->  //刷新数据
                                mAdapter.notifyDataSetChanged()
                            "album" -> {
                                mData?.collected = true
                                mData?.colcnt = (mData?.colcnt?:0L) + 1

                                // Only the dialog's icon changes. The header collection view and
                                // tv_collection_num keep their loaded values.
                                if (null != ivNotLove) {
                                    ivNotLove.setImageResource(R.mipmap.play_love_press_new)
                                }
                            }
                        }
                    }
                }
            }, object : io.reactivex.functions.Consumer<Throwable> {
                // A failed request also sets a song's flag back to false. For an album, no state
                // was changed in advance, so there is nothing to undo.
                override fun accept(e: Throwable?) {
                    hideLoading()
                    if (type == "song") mAdapter.setSongCollected(source, source_id, false)
                }

            })
    }


    /**
     * Mirrors collect for removing a like. Song failures set the flag back to true, because the
     * click handler cleared it before the call.
     */
    private fun cancelCollect(
        type: String,
        source: String,
        source_id: String,
        ivNotLove: ImageView? = null,
    ) {
        val map = HashMap<String, String>()
        map["source"] = source
        map["sourceId"] = source_id
        map["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .NewcancelCollect(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.functions.Consumer<BaseResponse<CollectBean?>> {
                override fun accept(t: BaseResponse<CollectBean?>) {
                    hideLoading()
                    // A nonzero code restores collected to true for the matching song.
                    if (t.code != 0 && type == "song") mAdapter.setSongCollected(source, source_id, true)
                    if (t.code == 0) {
                        when (type) {
                            "song" -> mAdapter.notifyDataSetChanged()
                            "album" -> {
                                mData?.collected = false
                                // The count never goes below zero: 3 becomes 2, while 0, or a null
                                // colcnt read as 0, stays 0.
                                var collectCount = mData?.colcnt?:0L

                                if (collectCount > 0) {
                                    mData?.colcnt = collectCount - 1
                                }
                                if (null != ivNotLove) {
                                    ivNotLove.setImageResource(R.mipmap.ic_like_black)
                                }
                            }
                        }
                    }
                }
            }
            ,object : io.reactivex.functions.Consumer<Throwable>{
                   override fun accept(t: Throwable?) {
                       hideLoading()
                       if (type == "song") mAdapter.setSongCollected(source, source_id, true)
                   }

               })
    }

    /**
     * Fills the mini player from the current audio message. When there is no message, nothing on
     * the screen changes.
     */
    private fun initMenu() {
        val audioMessage: AudioMessage? = getMHPApplication().getCurAudioMessage()
        audioMessage?.let {
            val tempAudioInfo: AudioInfo? = getMHPApplication().getCurAudioInfo()
            val pic = tempAudioInfo?.songsBean?.albumimg
            // toString on a null uuid gives the text "null", so a value is passed to
            // setMCurPlayIndexHash even when there is no current song.
            setMCurPlayIndexHash(tempAudioInfo?.songsBean?.uuid.toString())
            findViewById<MaterialTextView>(R.id.songNameTextView).text = tempAudioInfo?.getSongName()
            if (tempAudioInfo != null) {
                setPlayQuality(tempAudioInfo, findViewById<MaterialTextView>(R.id.songNameTextView))
            }
            singerNameTextView(tempAudioInfo?.getSingerName())
            println("BUG 不是空数据AL6")
            // The mini player always starts with the play icon showing, whatever the real playback
            // state is. Later broadcasts switch the icons.
            findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
            // The song's playtime is placed after "1970-01-01 " and parsed by
            // StringUtil.getStringTime, and a fixed offset is added. The result becomes the
            // progress bar's max, so it must share units with getPlayProgress.
            val totalTime = StringUtil.getStringTime("1970-01-01 " + audioMessage.audioInfo.songsBean.playtime) + 28800000
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
            findViewById<ProgressBar>(R.id.seekbar_min).max = totalTime.toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).progress =
                audioMessage.getPlayProgress().toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            Glide.with(this).load(pic).into(findViewById<ImageView>(R.id.iv_pic))
            println("BUG 近来在合理额")
            // Sets isPlay on every row: true only where the uuid matches the message's song, false
            // everywhere else.
            var index = 0
            for (audioInfo in mAdapter.data) {
                mAdapter.data[index].songsBean.isPlay =
                    audioInfo.songsBean.uuid.equals(audioMessage.audioInfo.songsBean.uuid)

                index++
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Creates the broadcast receiver from the application context, connects it to the base
     * listener, and registers it. From then on, player broadcasts reach doAudioReceive.
     */
    private fun initService() {
        setMAudioBroadcastReceiver(AudioBroadcastReceiver(applicationContext, getMHPApplication()))
        getMAudioBroadcastReceiver().setAudioReceiverListener(getMAudioReceiverListener())
        getMAudioBroadcastReceiver().registerReceiver(applicationContext)
    }


    /**
     * Handles each player broadcast by its exact action string. Actions that match no branch are
     * ignored.
     */
    override fun doAudioReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.vellavio.null.music" -> {
                LogUtils.e("空数据  ")
                println("BUG 不是空数据")
                findViewById<MaterialTextView>(R.id.songNameTextView).setText(R.string.def_songName)
                findViewById<MaterialTextView>(R.id.songNameTextView).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
                singerNameTextView()
                findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = false
                findViewById<ProgressBar>(R.id.seekbar_min).progress = 0
                findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
                findViewById<ProgressBar>(R.id.seekbar_min).max = 0


                // The tag is cleared before the placeholder is loaded. Glide is called only when
                // DialogUtils.isDestroy reports that the activity is still alive.
                findViewById<ImageView>(R.id.iv_pic)?.setTag(null)
                val bitmapEmp: Bitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.album_empty)
                if (!DialogUtils.isDestroy(this)) {
                    Glide.with(getMContext()).load(bitmapEmp).into(
                        findViewById<ImageView>(R.id.iv_pic)
                    )
                }
                // The open playlist popup, if any, is emptied to match.
                if (isPopViewShow() && null != getMPopPlayListAdapter()) {
                    getMPopPlayListAdapter()?.setNewData(ArrayList())
                }
            }
            "com.vellavio.init.music" -> {
                LogUtils.v("初始化音乐  ")
                println("BUG 不是空数据AL")
                val audioMessage: AudioMessage? = getMHPApplication().getCurAudioMessage()
                val tempAudioInfo: AudioInfo? = getMHPApplication().getCurAudioInfo()
                setMCurPlayIndexHash(tempAudioInfo?.songsBean?.uuid.toString())
                findViewById<MaterialTextView>(R.id.songNameTextView).text = tempAudioInfo?.getSongName()
                if (tempAudioInfo != null) {
                    setPlayQuality(tempAudioInfo, findViewById<MaterialTextView>(R.id.songNameTextView))
                }
                singerNameTextView(tempAudioInfo?.getSingerName())


                findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
                // Computed the same way as in initMenu, but every step allows a null message or
                // song.
                val totalTime: Long = StringUtil.getStringTime(
                    "1970-01-01 " + audioMessage?.audioInfo?.songsBean?.playtime
                ) + 28800000
                findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
                findViewById<ProgressBar>(R.id.seekbar_min).max = totalTime.toInt()
                findViewById<ProgressBar>(R.id.seekbar_min).progress =
                    audioMessage?.getPlayProgress()?.toInt() ?: 0
                findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
                Glide.with(context).load(tempAudioInfo?.songsBean?.albumimg)
                    .into(findViewById<ImageView>(R.id.iv_pic))
                println("BUG 不是空数据是否sadada波房2啊=--------------===" + mAdapter.data.withIndex())
                var i = 0
                // Same marking rule as in initMenu: one row at most ends up true, and only if its
                // uuid matches.
                for (audioInfo in mAdapter.data) {
                    if (audioInfo.songsBean.uuid.equals(audioMessage?.audioInfo?.songsBean?.uuid)
                    ) {
                        mAdapter.data[i].songsBean.isPlay = true
                    } else {
                        mAdapter.data[i].songsBean.isPlay = false
                    }
                    i++
                }
                mAdapter.notifyDataSetChanged()
                println("BUG 不是空数据是否sadada波房3啊--------====" + mAdapter.data.withIndex())
                // The popup is refreshed only while it is visible, has an adapter, and a current
                // song exists.
                if (isPopViewShow() && null != getMPopPlayListAdapter()) {
                    tempAudioInfo?.let {
                        refreshPopData(it)
                    }
                }
                audioMessage?.let {
                   putMediaSession(it)
                }

            }
            "com.vellavio.service.play.music" -> {
                LogUtils.e("播放器开始播放  ")
                println("BUG 不是空数据AL1 播放器开始播放")
                val audioMessage: AudioMessage? = getMHPApplication().getCurAudioMessage()
                findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
                LogUtils.e("播放器开始播放- 设置progress ")
                if (null != audioMessage) {
                    LogUtils.e("播放器开始播放- 设置progress ")
                    findViewById<ProgressBar>(R.id.seekbar_min)
                        .progress = audioMessage.getPlayProgress().toInt()
                }
                if (mAdapter != null) {
                    var index = 0
                    for (audioInfo in mAdapter.data) {
                        if (audioInfo.songsBean.uuid.equals(audioMessage?.audioInfo?.songsBean?.uuid)
                        ) {
                            mAdapter.data[index].songsBean.isPlay = true
                        } else {
                            mAdapter.data[index].songsBean.isPlay = false
                        }
                        index++
                    }
                    mAdapter.notifyDataSetChanged()
                    LogUtils.e("播放器开始播放-刷新adapter  notifyDataSetChanged之前  ")
                }
                audioMessage?.let {
                  updateMetaData(it)
                }
            }
            "com.vellavio.service.pause.music" -> {
                LogUtils.e("暂停完成  ")
                println("BUG 不是空数据AL3 暂停完成")
                findViewById<ImageView>(R.id.pauseImageView).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE
                updatePlaybackState()
            }
            "com.vellavio.service.resume.music" -> {
                LogUtils.e("唤醒完成  ")
                println("BUG 不是空数据AL4 唤醒完成")
                findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
                updatePlaybackState()
            }
            "com.zlm.hp.service.seekto.music" -> {
                LogUtils.e("播放器快进  ")
                println("BUG 不是空数据AL5 播放器快进")
                findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
                updatePlaybackState()
            }
            "com.vellavio.service.playing.music" -> {
                findViewById<ImageView>(R.id.pauseImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility = View.INVISIBLE
                var audioMessage: AudioMessage? = getMHPApplication().getCurAudioMessage()
                if (null != audioMessage) {
                    findViewById<ProgressBar>(R.id.seekbar_min)
                        .progress = audioMessage.getPlayProgress().toInt()
                    updateMetaData(audioMessage)
                }
            }
            "com.vellavio.like.update.music" -> {
                mAdapter.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    /**
     * The title swaps with the count and the album block once the app bar has moved more than 230
     * pixels. For example, an offset of -250 gives 250 and shows the title, while -100 shows the
     * album block.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val offset = Math.abs(verticalOffset)
        if (offset > 230) {
            findViewById<TextView>(R.id.tv_title).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_collection_num).setVisibility(View.GONE)
            findViewById<ConstraintLayout>(R.id.cl_album).setVisibility(View.GONE)
        } else {
            findViewById<TextView>(R.id.tv_title).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tv_collection_num).setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout>(R.id.cl_album).setVisibility(View.VISIBLE)
        }

    }

    /**
     * Read by BaseActivity to inflate the layout, so every findViewById here relies on this
     * layout.
     */
    override fun layoutResId(): Int {
        return R.layout.layout_album_list_detail_activity
    }

    /**
     * Opens nothing while a dialog is showing. Otherwise it builds a new dialog from the given
     * entries and sets the click callback after show.
     */
    private fun showBottomDialog(title: String, dataList: MutableList<BottomDialogBean>, type: String) {
        if (dialog != null && dialog!!.isShowing()) {
            return
        }
        dialog = MusicBottomDialog(this, dataList, title, type)
        dialog!!.setCanceledOnTouchOutside(true)
        if (dialog != null) {
            dialog!!.show()
        }
        dialog?.setOnClickBottom(object : MusicBottomDialog.OnClickBottom {
            // Runs only after the detail has arrived, because with a null mData the apply block is
            // skipped. The album's current collected flag chooses whether to send a like or an
            // unlike.
            override fun onCollectClick(imageView: ImageView, song: SongsBean?) {
                mData?.apply {
                    if (UserHelper.isLogin()) {
                        System.out.println("BUG 进来这里---？"+collected)
                        if (collected) {
                            cancelCollect("album", source, source_id,imageView)
                        } else {
                            collect("album",source,source_id,imageView)
                        }
                    } else {
                        startActivity(Intent(getMContext(), OneKeyLoginActivity::class.java));
                    }
                }
            }
            override fun onItemClick(pos: Int) {

            }
        })

    }


    /**
     * Restores the mode icons from the stored play mode, passing false instead of the true that
     * the mode buttons pass. The offset listener is added here and removed in onPause, so it is
     * attached only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()

        initPlayModeView(
            getMHPApplication().getPlayModel(), findViewById<ImageView>(R.id.modeAll),
            findViewById<ImageView>(R.id.modeOne),
            findViewById<ImageView>(R.id.modeRandom),
            false
        )
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        findViewById<AppBarLayout>(R.id.appbar).removeOnOffsetChangedListener(this)
    }

    /**
     * Hook overrides read by BaseActivity: no bottom margin for the music bar, but the mini player
     * menu is shown.
     */
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, source: String, source_id: String, imageView: ImageView?) {
            // Opens the screen with source and source_id, the two extras the detail request needs.
            val intent = Intent(context, AlbumListDetailActivity::class.java).putExtra("source", source)
                .putExtra("source_id", source_id)
            context?.startActivity(intent)
        }
        @JvmStatic
        fun start(context: Context?, source: String, source_id: String, type: String, imageView: ImageView?) {
            // Same as the overload above, plus the "type" extra that turns on the "his-res"
            // styling.
            val intent = Intent(context, AlbumListDetailActivity::class.java).putExtra("source", source)
                .putExtra("source_id", source_id).putExtra("type", type)
            context?.startActivity(intent)
        }
        @JvmStatic
        fun start(context: Context?, uuid: String, imageView: ImageView?) {
            // Sets only the uuid extra. When imageView is given, context is cast to Activity for a
            // shared-element transition named "alpineImage", so a non-Activity context then fails
            // at the cast.
            val intent = Intent(context, AlbumListDetailActivity::class.java).putExtra("uuid", uuid)
            val activityOptionsCompat: ActivityOptionsCompat? = imageView?.let { img ->
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context as Activity,
                    img,
                    "alpineImage"
                )
            }
            // With no imageView, the options are null and the activity starts with a null bundle,
            // so no transition is used.
            context?.startActivity(intent, activityOptionsCompat?.toBundle())

        }
    }
}
