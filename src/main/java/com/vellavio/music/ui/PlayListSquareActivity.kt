/*
 * Shows a paged three-column grid of album items fetched from a remote API, together with a bottom
 * mini-player bar that follows audio broadcasts. initDataAndEvent sets up the grid, a skeleton
 * placeholder, click handling and the load-more view. It then fetches page 1, fills the
 * mini-player from the app's current audio message and registers the audio receiver. The scroll
 * listener and getPlayHistory share the paging state in curpage, allPage and isLoading: scrolling
 * until the last item is fully visible raises curpage and fetches that page. Page-1 results
 * replace the grid and later pages are appended, while doAudioReceive maps player actions onto the
 * mini-player views.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.AlbumsBean
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.adapter.ItemSingerAlbumAdapter
import com.vellavio.music.ui.widgets.AlpineLoadMoreView
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_play_list_square_layout.*
import java.util.ArrayList

/**
 * 数据集合页面
 */
class PlayListSquareActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    companion object {

        @JvmStatic
        fun start(context: Context, source: String) {
            val intent = Intent(context, PlayListSquareActivity::class.java)
                .putExtra("source", source)
            context.startActivity(intent)
        }
    }

    /**
     * Read from the launch intent and only checked for null before a request; it is not sent with
     * the request.
     */
    private var mSource: String? = null
    /**
     * Placeholder rows shown from setup until the first response or any failure calls hide().
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    private lateinit var mAdapter: ItemSingerAlbumAdapter
    /**
     * Total page count, computed only from the page-1 response. It stays 0 until then, so the
     * scroll check curpage >= allPage blocks further pages before page 1 has succeeded.
     */
    private var allPage = 0
    /**
     * 1-based page number sent to the API; raised before each next-page request and lowered again
     * if that request fails.
     */
    private var curpage = 1
    private var perpage = 20
    /**
     * True from the start of a request until its success or error callback, so the scroll listener
     * cannot start overlapping requests.
     */
    private var isLoading = false
    /**
     * Only the latest subscription is kept; each new request overwrites this reference.
     */
    private var mDisposable: Disposable? = null


    override fun layoutResId(): Int {
        return R.layout.activity_play_list_square_layout
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun initDataAndEvent() {
        setShowNavigation(true)
        mSource = intent.getStringExtra("source")
        setStatusBarColor(resources.getColor(R.color.transparent))
        rv_play_list.layoutManager = GridLayoutManager(this, 3)
        mAdapter = ItemSingerAlbumAdapter()
        rv_play_list.adapter = mAdapter
        // Shows 3 shimmering placeholder items built from the skeleton layout over the real
        // adapter until hide() is called.
        skeletonScreen = Skeleton.bind(rv_play_list)
            .adapter(mAdapter)
            .shimmer(true)
            .angle(20)
            .count(3)
            .frozen(false)
            .duration(2000)
            .color(R.color.color_c8c9ca)
            .load(R.layout.skeleton_item_singer_album_layout)
            .show()

        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                i: Int
            ) {

                // The position indexes the adapter's own data list, which only receives AlbumsBean
                // items through setNewData and addData.
                val bean = mAdapter.data[i] as AlbumsBean
                // Hands the item's source and source_id, an empty string and the clicked cell's
                // cover ImageView to the detail screen.
                PlayListDetailActivity.start(
                    this@PlayListSquareActivity,
                    bean.source,
                    bean.source_id,
                    "",
                    view.findViewById<ImageView>(R.id.iv_album_pic)
                )
                println("BUG 点击这里锦鲤啊了这个的值委---")
            }

        })

        // Next pages are requested from the scroll listener below, not from onLoadMoreRequested.
        mAdapter.setLoadMoreView(AlpineLoadMoreView())
        mAdapter.setOnLoadMoreListener(this, rv_play_list)
        mAdapter.setPreLoadNumber(5)

        iv_back.setOnClickListener {
            finish()
        }

        // Starting at page 1 makes the response handler compute allPage and replace the grid
        // rather than append to it.
        curpage = 1
        getPlayHistory()
        initMenu()
        initService()

        rv_play_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // This cast works because GridLayoutManager extends LinearLayoutManager.
                val layoutManager = rv_play_list.layoutManager as LinearLayoutManager

                // 停止滚动且最后一项完全可见时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1
                ) {
                    // No request is sent while one is pending or once the last page is loaded.
                    if (isLoading || curpage >= allPage) return
                    // Example: with allPage 3 and curpage 2, page 3 is fetched; at curpage 3 the
                    // guard returns and nothing more is requested.
                    curpage++
                    getPlayHistory()
                }
            }
        })
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }


    private fun getPlayHistory() {
        // Without a source, no request is made and the skeleton stays visible.
        if (mSource == null) return
        isLoading = true
        showLoading()
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // callbacks can touch views directly.
        mDisposable = RetrofitUtil
            .obtainApi(ServiceApi::class.java)
            .playlistSquare(curpage, perpage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer { response: NewBaseResponse<MutableList<AlbumsBean>> ->
                    isLoading = false
                    hideLoading()
                    if (response.errcode == 0) {
                        val data: MutableList<AlbumsBean>? = response.data
                        if (curpage == 1) {
                            // Rounds up. With perpage 20, a total of 45 gives 2 with remainder 5,
                            // so allPage is 3; a total of 40 gives exactly 2.
                            val i = response.total / perpage
                            if (response.total % perpage == 0) {
                                allPage = (i)
                            } else {
                                allPage = (i + 1)
                            }
                            if (data != null && data.size > 0) {
                                // A first page shorter than perpage already holds everything, so
                                // load-more is ended at once; a full page leaves it open.
                                if (data.size < perpage) {
                                    mAdapter.setNewData(data)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    mAdapter.setNewData(data)
                                    mAdapter.loadMoreComplete()
                                }
                            } else {
                                // An empty first page removes footers and ends load-more.
                                mAdapter.removeAllFooterView()
                                mAdapter.loadMoreEnd(true)
                            }
                            skeletonScreen?.hide()
                        } else {
                            // Later pages are appended. A page shorter than perpage, or an empty
                            // one, ends load-more even if allPage counted more pages.
                            if (data == null || data.size == 0) {
                                mAdapter.loadMoreEnd(true)
                            } else {
                                if (data.size < perpage) {
                                    mAdapter.addData(data)
                                    mAdapter.loadMoreEnd(true)
                                } else {
                                    mAdapter.addData(data)
                                    mAdapter.loadMoreComplete()
                                }
                            }
                        }
                    } else {
                        // On a nonzero error code, load-more is marked failed and curpage is
                        // rolled back, so the same page is requested on the next scroll; page 1
                        // never goes below 1.
                        skeletonScreen?.hide()
                        mAdapter.loadMoreFail()
                        if (curpage > 1) curpage--
                    }
                }, { t: Throwable? ->
                    isLoading = false
                    // A transport or parsing error gets the same rollback and failure state as an
                    // error code.
                    if (curpage > 1) curpage--
                    hideLoading()
                    skeletonScreen?.hide()
                    mAdapter.loadMoreFail()
                })

    }

    private fun initMenu() {
        // Returns early when there is no current audio message, leaving the bar in its layout
        // state.
        val message = mHPApplication.curAudioMessage ?: return
        // 如果有正在播放的音乐显示底部音乐条
        val curAudioInfo = mHPApplication.curAudioInfo
        // When any part of the chain is null, toString() on the null result yields the text
        // "null".
        mCurPlayIndexHash =
            curAudioInfo?.songsBean?.uuid.toString()
        songNameTextView.text =
            curAudioInfo?.songName

        if (curAudioInfo != null) {
            setPlayQuality(curAudioInfo, songNameTextView)
        }
        singerNameTextView(
            curAudioInfo?.singerName
        )
        pauseImageView.visibility = View.INVISIBLE
        playImageView.visibility = View.VISIBLE
        // The track's playtime is joined to a fixed date prefix, parsed by
        // StringUtil.getStringTime, and 28800000 is added to form the seekbar maximum. The bar
        // starts showing the play button.
        val max: Long = StringUtil.getStringTime(
            "1970-01-01 " + message.audioInfo.songsBean.playtime
        ) + 28800000
        seekbar_min.isEnabled = true
        // The millisecond Longs are truncated to Int for the SeekBar API.
        seekbar_min.max = java.lang.Long.valueOf(max).toInt()
        seekbar_min.progress =
            java.lang.Long.valueOf(message.playProgress).toInt()
        seekbar_min.secondaryProgress = 0

        Glide.with(this)
            .load(curAudioInfo?.songsBean?.albumimg)
            .into(iv_pic)
    }

    /*播放面板接收类*/
    private fun initService() {
        // Built on the application context with the base class's receiver listener; registration
        // happens once per initDataAndEvent call.
        mAudioBroadcastReceiver =
            AudioBroadcastReceiver(
                applicationContext,
                mHPApplication
            )
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    /**
     * Each action string is compared in turn, and only the empty-data branch returns early. Play,
     * pause, resume and seek change which of the play and pause buttons is visible.
     */
    override fun doAudioReceive(
        context: Context,
        intent: Intent
    ) {
        val action = intent.action
        // With no data, the bar is reset: default song name, no quality icon, a disabled
        // zero-length seekbar, a cleared image tag and the bundled empty album image. An open
        // popup playlist is emptied.
        if (action == "com.vellavio.null.music") {
            //空数据
            LogUtils.e("空数据  ")
            songNameTextView.setText(R.string.def_songName)
            songNameTextView.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                null,
                null
            )
            singerNameTextView()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            seekbar_min.isEnabled = false
            seekbar_min.progress = 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0
            iv_pic?.tag = null
            val bm = BitmapFactory.decodeResource(
                resources,
                R.drawable.album_empty
            )
            Glide.with(mContext).load(bm).into(iv_pic)
            if (isPopViewShow && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
            return
        }
        if (action == "com.vellavio.init.music") {
            //初始化数据
            LogUtils.e("初始化音乐  ")
            // Unlike initMenu, this tolerates a null message, and the progress then falls back to
            // 0.
            val message = mHPApplication.curAudioMessage
            val curAudioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash =
                curAudioInfo?.songsBean?.uuid.toString()
            songNameTextView.text =
                curAudioInfo?.songName
            if (curAudioInfo != null) {
                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(
                curAudioInfo?.singerName
            )
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            val max: Long = StringUtil.getStringTime(
                "1970-01-01 " + message?.audioInfo?.songsBean?.playtime
            ) + 28800000
            seekbar_min.isEnabled = true
            seekbar_min.max = java.lang.Long.valueOf(max).toInt()
            seekbar_min.progress =
                message?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            Glide.with(context)
                .load(curAudioInfo?.songsBean?.albumimg)
                .into(iv_pic)
            // The popup playlist is refreshed only while it is showing and a current track exists.
            if (isPopViewShow && mPopPlayListAdapter != null) {
                if (curAudioInfo != null) {
                    refreshPopData(curAudioInfo)
                }
            }
            message?.let { putMediaSession(it) }
        }
        if (action == "com.vellavio.service.play.music") {
            //播放器开始播放
            LogUtils.e("播放器开始播放  ")
            val message = mHPApplication.curAudioMessage
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            if (message != null) {
                LogUtils.e("播放器开始播放- 设置progress ")
                seekbar_min.progress =
                    message.playProgress.toInt()
            }
            message?.let { putMediaSession(it) }
        }
        if (action == "com.vellavio.service.pause.music") {
            //播放器暂停播放完成
            LogUtils.e("暂停完成  ")
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // Pause, resume and seek only swap the buttons and refresh the playback state; the
            // progress is left unchanged.
            updatePlaybackState()
        }
        if (action == "com.vellavio.service.resume.music") {
            //播放器苏醒完成
            LogUtils.e("唤醒完成  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        }
        if (action == "com.zlm.hp.service.seekto.music") {
            //播放器快进完成
            LogUtils.e("播放器快进  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        }
        if (action == "com.vellavio.service.playing.music") {
            //播放中
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            // On each playing broadcast, the seekbar follows the current progress and the metadata
            // is refreshed.
            val curAudioMessage = mHPApplication.curAudioMessage
            if (curAudioMessage != null) {
                seekbar_min.progress = curAudioMessage.playProgress.toInt()
                updateMetaData(curAudioMessage)
            }
        }
    }

    override fun onLoadMoreRequested() {
    }

    override fun onDestroy() {
        // Disposing the last subscription keeps a pending response from touching the views of a
        // destroyed activity.
        mDisposable?.dispose()
        super.onDestroy()
    }
}
