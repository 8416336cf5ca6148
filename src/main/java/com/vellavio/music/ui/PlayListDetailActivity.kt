/*
 * Shows one playlist or album screen. It reads a source, a source id and a type from the launching
 * intent, fetches the detail with Retrofit and RxJava, turns each returned song into an AudioInfo
 * row for ItemMusicAdapter, and fills the header. Row taps and the play-all controls pass the
 * tapped or first row, plus the whole mDatas list, to playItemMusic. A like tap flips the row's
 * collected flag at once, and collect or cancelCollect then confirm or undo it when the server
 * answers. Audio service broadcasts keep the bottom play bar and the rows' isPlay flags in step
 * with the player, and the app bar's scroll offset swaps the large header for a compact title.
 */
package com.vellavio.music.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.BottomDialogBean
import com.vellavio.music.bean.PlayListDetailBean
import com.vellavio.music.bean.SongsBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.ui.adapter.ItemMusicAdapter
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.StatusBarUtils
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.ui.adapter.setSongCollected
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textview.MaterialTextView
import com.ruffian.library.widget.RView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Implements OnOffsetChangedListener itself, so onResume can add this same instance to the app bar
 * and onPause can remove it.
 */
class PlayListDetailActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Holds the last bottom sheet. showBottomDialog checks it so that a second sheet is not opened
     * while one is still showing.
     */
    var dialog: MusicBottomDialog? = null

    private var mUuid: String? = null
    /**
     * Source and source id come from the intent. getAlbumDetailBySource sends no request if either
     * of them is null.
     */
    private var mSource: String? = null
    private var mSourceId: String? = null
    /**
     * Detail of the loaded list. It supplies the header text, the more-menu title and the playlist
     * like state, and it stays null until the first successful response.
     */
    private var mData: PlayListDetailBean.DetailBean? = null
    /**
     * Whole response data. collect and cancelCollect use it only as a not-null check, or as a
     * fallback holder of the detail when mData is null.
     */
    private var mSourceData: PlayListDetailBean? = null
    /**
     * Rows built from the last response. The same list is handed to the adapter and passed to
     * playItemMusic with every tapped row.
     */
    private val mDatas = ArrayList<AudioInfo>()
    /**
     * Assigned inside initDataAndEvent before any listener, initMenu or the network callback reads
     * it, so those steps must stay after the RecyclerView setup.
     */
    private lateinit var mAdapter: ItemMusicAdapter
    /**
     * Placeholder rows shown until the detail request ends. They are hidden on success and on
     * error alike.
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null

    companion object {
        @JvmStatic
        fun start(context: Context?, uuid: String, iv_pic: ImageView?) {
            // Only the uuid extra is sent. getAlbumDetailBySource then returns at once because
            // source and source id stay null, so no list is loaded.
            context?.startActivity(
                    Intent(context, PlayListDetailActivity::class.java)
                            .putExtra("uuid", uuid)
            )
        }

        @JvmStatic
        fun start(context: Context?, source: String, source_id: String, type: String, iv_pic: ImageView?) {
            // A shared-element transition is built only when a cover view is given. In that case
            // context must be an Activity, because of the cast.
            val options = iv_pic?.let {
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as Activity,
                        iv_pic, "alpineImage")
            }
            // With no view, options is null and toBundle() is skipped, so the activity starts
            // without a transition.
            context?.startActivity(
                    Intent(context, PlayListDetailActivity::class.java)
                            .putExtra("source", source)
                            .putExtra("source_id", source_id)
                            .putExtra("type", type),
                    options?.toBundle()
            )
        }
    }

    /**
     * Order matters here. Extras are read before the views are styled, the adapter and skeleton
     * exist before the listeners and initMenu use mAdapter, and the requests and the receiver come
     * last.
     */
    override fun initDataAndEvent() {
        setShowNavigation(true)
        setStatusBarColor(resources.getColor(R.color.transparent))
        mUuid = intent.getStringExtra("uuid")
        mSource = intent.getStringExtra("source")
        mSourceId = intent.getStringExtra("source_id")
        val stringExtra1: String? = intent.getStringExtra("type")
        // Top padding equal to the status bar height keeps the header content below the
        // transparent status bar.
        findViewById<LinearLayout>(R.id.cl_album).setPadding(
                0, StatusBarUtils.getStatusBarHeight(this), 0, 0
        )
        // Kotlin's equals on a nullable String is null-safe, so a missing type extra keeps the
        // default light colours. The value "his-res" switches the header views, mode icons and
        // play button to a dark scheme.
        if (stringExtra1.equals("his-res")) {
            findViewById<CoordinatorLayout>(R.id.coordinator).setBackgroundColor(getColor(R.color.black))
            findViewById<ImageView>(R.id.iv_back).setImageDrawable(getDrawable(R.drawable.ic_arrow_left_white))
            findViewById<TextView>(R.id.song_name).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.music_count).setTextColor(getColor(R.color.white))
            findViewById<TextView>(R.id.tv_title).setTextColor(getColor(R.color.white))
            findViewById<ImageView>(R.id.iv_more).setImageResource(R.drawable.ic_play_menu_white)
            findViewById<View>(R.id.iv_bg).setBackgroundColor(getColor(R.color.black))
            findViewById<ImageView>(R.id.modeAll).setImageResource(R.mipmap.play_allroundtype_white)
            findViewById<ImageView>(R.id.modeOne).setImageResource(R.mipmap.play_singetype_white)
            findViewById<ImageView>(R.id.modeRandom).setImageResource(R.mipmap.play_suijitype_white)
            findViewById<TextView>(R.id.singer_name).setTextColor(getColor(R.color.white))
            findViewById<RView>(R.id.play_list).helper.setBackgroundColorNormal(Color.parseColor("#F8C675"))
            findViewById<ImageView>(R.id.iv_top_banner_play).setImageResource(R.drawable.ic_play_arrow_transparent)
        }

        findViewById<RecyclerView>(R.id.rv_song_list).apply {
            layoutManager = LinearLayoutManager(this@PlayListDetailActivity)
            // The type extra, which may be null, is passed on to the adapter unchanged.
            mAdapter = ItemMusicAdapter(stringExtra1)
            adapter = mAdapter

            // Skeleton.bind replaces the RecyclerView's adapter with placeholder rows from
            // skeleton_item_music_layout. A later call to hide() puts mAdapter back.
            skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(R.id.rv_song_list))
                    .adapter(mAdapter)
                    .shimmer(true)
                    .angle(20)
                    .frozen(false)
                    .duration(2000)
                    .color(R.color.color_c8c9ca)
                    .load(R.layout.skeleton_item_music_layout)
                    .show()
        }

        //添加item 点击事件
        mAdapter.setOnItemClickListener { _, view, position ->
            var audioInfo = (mAdapter.data[position] as AudioInfo)
            // The tapped row is played together with the whole mDatas list, not only the visible
            // item.
            playItemMusic(audioInfo, mDatas)
        }

        //添加item 点击事件
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val songsBean = (mAdapter.data[position] as AudioInfo).songsBean
            when (view.id) {
                R.id.play_like -> {
                    if (UserHelper.isLogin()) {
                        // Each row needs a songsBean with a non-null collected flag, because of
                        // the !! here.
                        if (songsBean?.collected!!) {
                            (mAdapter.data[position] as AudioInfo).songsBean?.collected = false
                            // The flag flips before the request so the heart changes at once.
                            // cancelCollect sets it back to true if the server refuses or the call
                            // fails.
                            cancelCollect("song", songsBean.source, songsBean.source_id)
                        } else {
                            (mAdapter.data[position] as AudioInfo).songsBean?.collected = true
                            collect("song", songsBean.source, songsBean.source_id)
                        }
                    } else {
                        // Users who are not logged in are sent to the login screen, and no flag
                        // changes.
                        startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
                    }
                }
                // Builds the song sheet, titled with the song name or an empty string. It has
                // three entries: share, keyed by source and source id, then add to playlist and
                // song info, which both carry the whole SongsBean.
                R.id.tv_more_collect -> {
                    var collection = songsBean?.name ?: ""
                    var list = ArrayList<BottomDialogBean>()

                    val bottomDialogBean = BottomDialogBean(
                            getString(R.string.text_share),
                            R.mipmap.ic_share_black,
                            source = songsBean?.source,
                            source_id = songsBean?.source_id
                    )
                    list.add(bottomDialogBean)

                    val bottomDialogBean1 = BottomDialogBean(
                            getString(R.string.add_play_list),
                            R.mipmap.play_songslist,
                            songBean = songsBean
                    )
                    list.add(bottomDialogBean1)

                    val bottomDialogBean3 = BottomDialogBean(
                            getString(R.string.text_song_infor),
                            R.mipmap.ic_song_infor,
                            songBean = songsBean

                    )
                    list.add(bottomDialogBean3)
                    showBottomDialog(collection, list, MusicBottomDialog.SONG)
                }
            }
        }

        // The playlist sheet has a share entry and a like entry. The like icon shows
        // mData.collected as it is when the sheet opens; a null mData gives an empty title and the
        // not-liked icon.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var collection = mData?.name ?: ""
                var list = ArrayList<BottomDialogBean>()
                val isCollected = mData?.collected ?: false
                val bottomDialogBean = BottomDialogBean(
                        getString(R.string.text_share),
                        R.mipmap.ic_share_black,
                        source = mData?.source,
                        source_id = mData?.source_id
                )
                list.add(bottomDialogBean)

                val bottomDialogBean1 = BottomDialogBean(
                        getString(R.string.text_like),
                        if (isCollected!!) R.mipmap.play_love_press_new else R.mipmap.ic_like_black,
                )
                list.add(bottomDialogBean1)
                // A tap on the like entry comes back through onCollectClick, which is set in
                // showBottomDialog.
                showBottomDialog(collection, list, MusicBottomDialog.PLAYLIST)
            }
        })

        // 播放全部
        findViewById<RView>(R.id.play_list).setOnClickListener {
            // Play-all starts from the first adapter row. With no rows loaded, the tap does
            // nothing.
            if (mAdapter.data.size > 0) {
                var audioInfo = (mAdapter.data[0])
                playItemMusic(audioInfo, mDatas)
            }
        }

        // 播放全部
        findViewById<TextView>(R.id.music_count).setOnClickListener {
            // The count label is a second play-all trigger, with the same empty-list guard.
            if (mAdapter.data.size > 0) {
                var audioInfo = (mAdapter.data[0])
                playItemMusic(audioInfo, mDatas)
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        //TODO 这几个方法 需要单独抽出去
        findViewById<ImageView>(R.id.modeOne)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each mode button passes its own mode number (0 here, 1 and 3 below) together
                // with true. onResume passes the stored playModel together with false.
                initPlayModeView(0,
                        findViewById(R.id.modeAll),
                        findViewById(R.id.modeOne),
                        findViewById(R.id.modeRandom),
                        true)
            }
        })

        findViewById<ImageView>(R.id.modeAll)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initPlayModeView(
                        1,
                        findViewById(R.id.modeAll),
                        findViewById(R.id.modeOne),
                        findViewById(R.id.modeRandom),
                        true)
            }
        })

        findViewById<ImageView>(R.id.modeRandom)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initPlayModeView(
                        3,
                        findViewById(R.id.modeAll),
                        findViewById(R.id.modeOne),
                        findViewById(R.id.modeRandom),
                        true)
            }
        })

        // The network rows arrive after initMenu has run. For that reason the playing row is also
        // marked while rows are built in getAlbumDetailBySource.
        getAlbumDetailBySource()
        initMenu()
        initService()
    }

    /**
     * Loads the list for mSource and mSourceId and rebuilds mDatas from it. When either id is
     * missing it returns before showing loading, so the skeleton is not hidden either.
     */
    private fun getAlbumDetailBySource() {
        if (mSource == null) {
            return
        }

        if (mSourceId == null) {
            return
        }
        showLoading()
        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can touch views directly.
        RetrofitUtil.obtainApi(ServiceApi::class.java).NewplayListDetail(
                mSource!!, mSourceId!!
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // A non-zero code keeps the old rows and header, and only the skeleton is
                    // hidden.
                    if (it.code == 0) {
                        mSourceData = it.data
                        mData = it.data.detail
                        // mDatas is cleared before it is refilled, so a repeated load replaces
                        // rows instead of appending them.
                        mDatas.clear()
                        var audioInfo: AudioInfo? = null
                        // The current track is used for marking only when playStatus is 0 or 3.
                        // For any other status, no row starts marked as playing.
                        when (mHPApplication.playStatus) {
                            0, 3 -> {
                                audioInfo = mHPApplication.curAudioInfo
                            }
                        }

                        it.data.songs.forEach { songsBean ->
                            val info = AudioInfo()
                            info.songsBean = songsBean

                            // Rows are matched to the current track by songsBean uuid, and only
                            // matching rows get isPlay set.
                            if (audioInfo != null && songsBean.uuid.equals(audioInfo.songsBean.uuid)) {
                                info.songsBean.isPlay = true
                            }

                            // For the "free" source the more button is hidden, rows are flagged
                            // free and the big cover card is used; any other source uses the small
                            // card. These header changes run once per song, so an empty song list
                            // leaves the cards as the layout defines them.
                            if (mSource.equals("free")) {
                                findViewById<ImageView>(R.id.iv_more).visibility = View.INVISIBLE
                                info.isfFree = true
                                findViewById<CardView>(R.id.card_song_pic_big).visibility = View.VISIBLE
                                findViewById<CardView>(R.id.card_song_pic).visibility = View.GONE
                                Glide.with(this@PlayListDetailActivity)
                                        .load(mData?.cover_url)
                                        .centerCrop()
                                        .into(findViewById<ImageView>(R.id.header_pic_big))
                            } else {
                                findViewById<CardView>(R.id.card_song_pic_big).visibility = View.GONE
                                findViewById<CardView>(R.id.card_song_pic).visibility = View.VISIBLE
                                info.isfFree = false
                                Glide.with(this@PlayListDetailActivity)
                                        .load(mData?.cover_url)
                                        .centerCrop()
                                        .into(findViewById<ImageView>(R.id.header_pic))
                            }
                            mDatas.add(info)
                        }

                        // Rows are handed to the adapter only after every song has been converted.
                        mAdapter.setNewData(mDatas)

                        findViewById<TextView>(R.id.song_name).text = mData?.name
                        // An empty or null intro hides the subtitle instead of showing a blank
                        // line.
                        if (TextUtils.isEmpty(mData?.intro)) {
                            findViewById<TextView>(R.id.singer_name).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.singer_name).text = mData?.intro
                            findViewById<TextView>(R.id.singer_name).visibility = View.VISIBLE
                        }
                        // The compact title gets the same name, and onOffsetChanged decides which
                        // of the two is visible.
                        findViewById<TextView>(R.id.tv_title).text = mData?.name
                    }
                    // The skeleton is hidden whatever the code, and the error callback does the
                    // same, so placeholders never remain after the request ends.
                    skeletonScreen?.hide()
                }, {
                    hideLoading()
                    skeletonScreen?.hide()
                })

    }

    /**
     * Left empty; loading starts from initDataAndEvent instead.
     */
    override fun loadData(isRestoreInstance: Boolean) {
    }

    /**
     * Sends a collect request for a song or a playlist, keyed by source and sourceId. When iv_like
     * is given, it is the open sheet's heart icon, updated on success.
     */
    private fun collect(type: String, source: String, source_id: String, iv_like: ImageView? = null) {
        var map = HashMap<String, String>()
        map["source"] = source
        map["sourceId"] = source_id
        map["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java).Newcollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // Local state and the UI change only when code is 0. A failure hides the
                    // loading indicator and puts a song row's flag back.
                    if (it.code == 0) {
                        when (type) {
                            "song" -> {
                                // On success for a song, the matching rows' flags are set and
                                // every row is redrawn. The row's own flag was already changed
                                // before the request.
                                if (mSourceData != null) {
                                    mAdapter.setSongCollected(source, source_id, true)
                                }
                                mAdapter.notifyDataSetChanged()
                            }
                            "playlist" -> {
                                // For a playlist, mData is updated when it is loaded, otherwise
                                // the detail held in mSourceData, so the next sheet opens with the
                                // new state.
                                if (mData != null) {
                                    mData?.collected = true
                                } else {
                                    if (mSourceData != null) {
                                        mSourceData?.detail?.collected = true
                                    }
                                }

                                iv_like?.setImageResource(R.mipmap.play_love_press_new)
                            }
                        }
                    } else if (type == "song") {
                        mAdapter.setSongCollected(source, source_id, false)
                    }
                }, {
                    // A network failure for a song rolls the flag back like a refused request. A
                    // playlist keeps its state, because it was not changed before the request.
                    hideLoading()
                    if (type == "song") mAdapter.setSongCollected(source, source_id, false)
                })
    }

    /**
     * Mirror of collect: a success clears the flag, while a refused or failed song request sets it
     * back to true, undoing the change made in the row click.
     */
    private fun cancelCollect(type: String, source: String, source_id: String,
                              iv_like: ImageView? = null) {
        var map = HashMap<String, String>()
        map["source"] = source
        map["sourceId"] = source_id
        map["type"] = type
        RetrofitUtil.obtainApi(ServiceApi::class.java).NewcancelCollect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    if (it.code == 0) {
                        when (type) {
                            "song" -> {
                                if (mSourceData != null) {
                                    mAdapter.setSongCollected(source, source_id, false)
                                }
                                mAdapter.notifyDataSetChanged()
                            }
                            "playlist" -> {
                                if (mData != null) {
                                    mData?.collected = false
                                } else {
                                    if (mSourceData != null) {
                                        mSourceData?.detail?.collected = false
                                    }
                                }
                                // The heart in the open sheet goes back to the plain icon only
                                // when the server accepts the cancel.
                                iv_like?.setImageResource(R.mipmap.ic_like_black)
                            }
                        }
                    } else if (type == "song") {
                        mAdapter.setSongCollected(source, source_id, true)
                    }
                }, {
                    hideLoading()
                    if (type == "song") mAdapter.setSongCollected(source, source_id, true)
                })
    }

    /**
     * Opens at most one sheet at a time. A call made while the previous sheet is still showing is
     * ignored, together with its new entries.
     */
    private fun showBottomDialog(title: String, dataList: MutableList<BottomDialogBean>, type: String) {
        if (dialog != null && dialog?.isShowing!!) {
            return
        }
        dialog = MusicBottomDialog(this, dataList, title, type)
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
        // The listener is attached after show(). onItemClick is empty, so this activity reacts
        // only through onCollectClick.
        dialog!!.setOnClickBottom(object : MusicBottomDialog.OnClickBottom {
            override fun onItemClick(pos: Int) {}
            override fun onCollectClick(iv_like: ImageView, song: SongsBean?) {
                // The like action always targets the loaded playlist in mData and ignores the song
                // argument. While mData is still null, the tap does nothing.
                val item = mData
                item?.let { it ->
                    if (UserHelper.isLogin()) {
                        println("BUG 进来这里---？" + it?.collected)
                        // mData.collected, source and source_id must be non-null here, because of
                        // the !! calls.
                        if (it?.collected!!) {
                            cancelCollect("playlist", it.source!!, it.source_id!!, iv_like)
                        } else {
                            collect("playlist", it.source!!, it.source_id!!, iv_like)
                        }
                    } else {
                        startActivity(Intent(mContext, OneKeyLoginActivity::class.java))
                    }
                }
            }
        })
    }


    /**
     * Hooks read by BaseActivity: no extra bottom margin for the play bar, while the play bar
     * itself is shown.
     */
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun layoutResId(): Int {
        return R.layout.layout_song_list_detail_activity
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    // 播放条
    //******************************************************MusicMenuView start**********************************************************************************************************

    private fun initMenu() {
        // Fills the play bar from the application's current message, if there is one: song name,
        // quality, singer, cover, and progress, with the play icon showing. With no current
        // message, nothing changes.
        mHPApplication.curAudioMessage?.let { it1 ->
            //音频信息
            val audioInfo = mHPApplication.curAudioInfo
            setMCurPlayIndexHash(audioInfo?.songsBean?.uuid.toString())
            val textView = findViewById<MaterialTextView>(R.id.songNameTextView)
            textView.text = audioInfo?.songName
            if (audioInfo != null) {
                setPlayQuality(audioInfo, textView)
            }
            singerNameTextView(
                    audioInfo?.singerName
            )

            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.INVISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.VISIBLE

            // The bar's max is StringUtil.getStringTime on the playtime with a "1970-01-01 "
            // prefix, plus the fixed 28800000. The progress is playProgress; both are narrowed
            // with toInt().
            val mInterval = StringUtil.getStringTime(
                    "1970-01-01 " + it1.audioInfo.songsBean.playtime
            ) + 28800000
            val seekbar_min = findViewById<ProgressBar>(R.id.seekbar_min)
            seekbar_min.isEnabled = true
            seekbar_min.max = mInterval.toInt()
            seekbar_min.progress = it1.playProgress.toInt()
            seekbar_min.secondaryProgress = 0
            Glide.with(this).load(audioInfo?.songsBean?.albumimg).into(
                    findViewById(R.id.iv_pic)
            )
            // Sets isPlay on each row whose uuid equals the current message's track and clears it
            // on all others, then redraws every row. The lambda's audioInfo is the row and shadows
            // the outer current audioInfo.
            mAdapter.data.forEachIndexed { index, audioInfo ->
                (mAdapter.data[index] as AudioInfo).songsBean.isPlay = audioInfo.songsBean.uuid.equals(it1.audioInfo.songsBean.uuid)
            }
            mAdapter.notifyDataSetChanged()
        }
    }


    private fun initService() {
        // The receiver is built with and registered on the application context, and
        // mAudioReceiverListener is set as its listener.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    override fun doAudioReceive(context: Context, intent: Intent) {
        // Dispatches on the broadcast action string. Each branch updates the play bar, and the
        // track-changing branches also update the rows' isPlay flags; unknown actions are ignored.
        val action = intent.action
        if (action == "com.vellavio.null.music") {
            // No current track: the bar resets to the default name with no singer and the play
            // icon showing. The progress bar is disabled with max 0, the album image becomes
            // album_empty, and an open popup playlist is emptied.
            LogUtils.e("空数据  ")
            val textView = findViewById<MaterialTextView>(R.id.songNameTextView)
            textView.setText(R.string.def_songName)
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            singerNameTextView()
            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.INVISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.VISIBLE
            val seekbar_min = findViewById<ProgressBar>(R.id.seekbar_min)
            seekbar_min.isEnabled = false
            seekbar_min.progress = 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0
            findViewById<ImageView>(R.id.iv_pic)?.tag = null
            val bm = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            findViewById<ImageView>(R.id.iv_pic)?.setImageDrawable(BitmapDrawable(bm))
            if (isPopViewShow && null != mPopPlayListAdapter) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
        } else if (action == "com.vellavio.init.music") {
            // A new track was set up. The bar is refilled as in initMenu, but progress falls back
            // to 0 without a current message, and the popup list and the media session are
            // refreshed too.
            LogUtils.e("初始化音乐  ")
            val audioMessage: AudioMessage? = mHPApplication.curAudioMessage
            val audioInfo = mHPApplication.curAudioInfo
            setMCurPlayIndexHash(audioInfo?.songsBean?.uuid.toString())
            //设置播放信息
            val textView = findViewById<MaterialTextView>(R.id.songNameTextView)
            textView.text = audioInfo?.songName
            if (audioInfo != null) {
                setPlayQuality(audioInfo, textView)
            }
            singerNameTextView(
                    audioInfo?.singerName
            )
            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.INVISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.VISIBLE
            val mInterval = StringUtil.getStringTime(
                    "1970-01-01 " + audioMessage?.audioInfo?.songsBean?.playtime
            ) + 28800000
            val seekbar_min = findViewById<ProgressBar>(R.id.seekbar_min)
            seekbar_min.isEnabled = true
            seekbar_min.max = mInterval.toInt()
            seekbar_min.progress =
                    if (null != audioMessage) audioMessage.playProgress.toInt() else 0
            seekbar_min.secondaryProgress = 0
            Glide.with(context).load(audioInfo?.songsBean?.albumimg).into(
                    findViewById(R.id.iv_pic)
            )

            // Same row marking as initMenu, compared against the message's track uuid. With a null
            // message, every row whose uuid is not null is cleared.
            mAdapter.data.forEachIndexed { index, audioInfo ->
                (mAdapter.data[index] as AudioInfo).songsBean.isPlay = audioInfo.songsBean.uuid.equals(audioMessage?.audioInfo?.songsBean?.uuid)
            }
            mAdapter.notifyDataSetChanged()

            if (isPopViewShow && null != mPopPlayListAdapter && audioInfo != null) {
                refreshPopData(audioInfo)
            }

            if (null != audioMessage) {
                //添加播放信息到mediaSession
                putMediaSession(audioMessage)
            }
        } else if (action == "com.vellavio.service.play.music") {
            // Playback started: the pause icon shows, progress jumps to the current position, rows
            // are marked again and the media session gets the message.
            LogUtils.e("播放器开始播放  ")
            //播放
            val audioMessage: AudioMessage? = mHPApplication.curAudioMessage
            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.VISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.INVISIBLE
            if (null != audioMessage) {
                val seekbar_min = findViewById<ProgressBar>(R.id.seekbar_min)
                seekbar_min.progress = audioMessage.playProgress.toInt()
            }


            mAdapter.data.forEachIndexed { index, audioInfo ->
                (mAdapter.data[index] as AudioInfo).songsBean.isPlay = audioInfo.songsBean.uuid.equals(audioMessage?.audioInfo?.songsBean?.uuid)
            }
            mAdapter.notifyDataSetChanged()

            if (null != audioMessage) {
                // 添加播放信息到mediaSession
                putMediaSession(audioMessage)
            }
        } else if (action == "com.vellavio.service.pause.music") {
            // Pause, resume and seek only swap the play and pause icons and refresh the playback
            // state; rows and progress are left as they are.
            LogUtils.e("暂停完成  ")
            //暂停播放
            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.INVISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.VISIBLE
            updatePlaybackState()
        } else if (action == "com.vellavio.service.resume.music") {
            LogUtils.e("唤醒完成  ")
            //唤醒播放
            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.VISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (action == "com.zlm.hp.service.seekto.music") {
            LogUtils.e("播放器快进  ")
            //快进
            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            pauseImage.visibility = View.VISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (action == "com.vellavio.service.playing.music") {
            //播放器播放中

            var pauseImage = findViewById<ImageView>(R.id.pauseImageView)
            // While-playing updates keep the pause icon, move the progress and update the media
            // metadata, without touching the rows.
            pauseImage.visibility = View.VISIBLE
            var playImage = findViewById<ImageView>(R.id.playImageView)
            playImage.visibility = View.INVISIBLE
            val audioMessage: AudioMessage? = mHPApplication.curAudioMessage
            if (null != audioMessage) {
                val seekbar_min = findViewById<ProgressBar>(R.id.seekbar_min)
                seekbar_min.progress = audioMessage.playProgress.toInt()
                updateMetaData(audioMessage)
            }
        } else if (action == "com.vellavio.like.update.music") {
            // Like updates only redraw the rows from the flags already held in each songsBean.
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // Beyond 360 pixels of collapse, the large album block is replaced by the compact title;
        // at 360 or less it is the other way round. For example, an offset of -400 shows tv_title,
        // and -200 shows cl_album.
        if (Math.abs(verticalOffset) > 360) { //设定渐变的距离
            setStatusBarColor(resources.getColor(R.color.transparent))
            findViewById<LinearLayout>(R.id.cl_album).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        } else {
            setStatusBarColor(resources.getColor(R.color.transparent))
            findViewById<LinearLayout>(R.id.cl_album).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the mode icons from the stored playModel, with false, each time the screen
        // resumes.
        initPlayModeView(
                mHPApplication.playModel, findViewById<ImageView>(R.id.modeAll),
                findViewById(R.id.modeOne),
                findViewById(R.id.modeRandom),
                false)
        // Added here and removed in onPause, so the header reacts to scrolling only while the
        // screen is resumed.
        findViewById<AppBarLayout>(R.id.appbar).addOnOffsetChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        findViewById<AppBarLayout>(R.id.appbar).removeOnOffsetChangedListener(this)
    }

}
