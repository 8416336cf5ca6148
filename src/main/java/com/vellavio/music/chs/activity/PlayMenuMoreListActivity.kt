/*
 * Shows a paged two-column grid of album and playlist entries fetched from one of three endpoints,
 * chosen by the "type" extra, under a mini player bar kept in step with playback broadcasts.
 * initDataAndEvent reads the extras, themes the screen, builds the adapter and skeleton, then
 * requests page 1 with getPlayHistory, fills the player bar with initMenu and registers the audio
 * receiver with initService. The scroll listener and onLoadMoreRequested both fetch through
 * getPlayHistory, which shares curpage, perpage and allPage with them. doAudioReceive then updates
 * the player bar for each broadcast action it recognises.
 */
package com.vellavio.music.chs.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.View
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.bean.NewMenuBean
import com.vellavio.music.chs.adpter.ItemMenuMoreAdapter
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.PlayListDetailActivity
import com.vellavio.music.utils.StringUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_play_list_square_layout.*

class PlayMenuMoreListActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener {

    // Assigned in initDataAndEvent; mHandler, the click listener and the fetch callbacks all use
    // it, so none of them may run before that.
    private lateinit var mAdapter: ItemMenuMoreAdapter
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null
    // Page count derived from the first page's total; the initial 0 blocks scroll-triggered paging
    // until that response arrives.
    private var allPage: Int? = 0
    private var allCount: Int? = null
    // One-based page index sent with each request; the scroll listener advances it and a failed
    // request steps it back.
    private var curpage: Int = 1
    // Page size sent to the API; a page with fewer items than this is taken as the last one.
    private var perpage: Int = 30
    private var attribute: String? = null
    // Replaced on each getPlayHistory call with the request for the current page and type.
    private lateinit var observable: Observable<NewBaseResponse<MutableList<NewMenuBean>>>
    private var title: String? = null
    private var type: String? = null
    val listData: MutableList<NewMenuBean> = ArrayList()

    // Message 0 ends the adapter's load-more state; getPlayHistory posts it 500 ms after a full
    // first page.
    private val mHandler: Handler = Handler(Handler.Callback {
        when (it.what) {
            0 -> {
                mAdapter.loadMoreComplete()
            }
        }
        false
    })

    companion object {
        @JvmStatic
        fun start(context: Context, name: String, attribute: String, type: String) {
            // name becomes the toolbar title, attribute is passed to whichever endpoint type
            // selects, and type also themes the screen and is handed to the adapter.
            val intent = Intent(context, PlayMenuMoreListActivity::class.java)
                .putExtra("name",name)
                .putExtra("attribute",attribute)
                .putExtra("type",type)
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context?,uuid:String,imageView : ImageView?) {
            // This overload opens AlbumListDetailActivity with only a uuid. context is cast to
            // Activity only when imageView is non-null, so a non-Activity context must be passed
            // with a null imageView.
            val intent = Intent(context, AlbumListDetailActivity::class.java).putExtra("uuid",uuid)
            val transitionAnim = if (imageView != null) {
                ActivityOptionsCompat.makeSceneTransitionAnimation((context as Activity), imageView, "alpineImage")
            }else{
                null
            }
            // With a null context nothing is started; without an image the intent starts with no
            // transition bundle.
            context?.startActivity(intent, transitionAnim?.toBundle())
        }
    }
    override fun initDataAndEvent() {
        setShowNavigation(true)
        attribute = intent.getStringExtra("attribute")
        title = intent.getStringExtra("name")
        type = intent.getStringExtra("type")
        tv_title?.text = title
        // "his-res" gives a black background with white title and back icon; any other type,
        // including a missing one (null equals returns false), gives the light theme.
        if(type.equals("his-res")){
            coordinator.setBackgroundColor(getColor(R.color.black))
            appbar.setBackgroundColor(getColor(R.color.black))
            tv_title.setTextColor(getColor(R.color.white))
            iv_back.setImageDrawable(getDrawable(R.drawable.ic_arrow_left_white))
        }else{
            coordinator.setBackgroundColor(getColor(R.color.white))
            appbar.setBackgroundColor(getColor(R.color.white))
            tv_title.setTextColor(getColor(R.color.black))
            iv_back.setImageDrawable(getDrawable(R.drawable.ic_arrow_left_black))
        }
        setStatusBarColor(resources.getColor(R.color.transparent))
        rv_play_list.layoutManager = GridLayoutManager(this, 2)
        mAdapter = ItemMenuMoreAdapter(type ?: "")
        rv_play_list.adapter = mAdapter
        // Shows three shimmering placeholder rows; they stay until the first page succeeds or any
        // request fails.
        skeletonScreen = Skeleton.bind(rv_play_list)
            .adapter(mAdapter)
            .shimmer(true)
            .angle(20)//遮罩层旋转角度
            .count(3) //骨架屏的个数
            .frozen(false)//骨架界面可以滚动
            .duration(2000)//一次遮罩层动画时长
            .color(R.color.color_c8c9ca)
            .load(R.layout.skeleton_item_singer_album_layout)
            .show()
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // bean.type "album" opens the album detail; any other value, or a null bean, opens
                // the playlist detail with this screen's type. Missing source fields are sent as
                // empty strings.
                val bean = mAdapter.data[position] as NewMenuBean?
                if(bean?.type.equals("album")) {
                    AlbumListDetailActivity.start(mContext,bean?.source ?: "",bean?.source_id ?: "",view?.findViewById<ImageView>(R.id.iv_item_pic))
                }else {
                    PlayListDetailActivity.start(mContext,bean?.source ?: "",bean?.source_id ?: "",type ?: "",view?.findViewById<ImageView>(R.id.iv_item_pic))

                }
            }
        }
        iv_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Reset before the first fetch so the response takes the page-1 branch, which sets
        // allPage, replaces the list and hides the skeleton.
        curpage = 1
        getPlayHistory()
        initMenu()
        initService()
        rv_play_list.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                var layoutManager : LinearLayoutManager = rv_play_list.layoutManager as LinearLayoutManager
                // Fires only when scrolling has stopped with the last item fully visible.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount -1){
                    // curpage is advanced only after the bound check, so it stops at allPage once
                    // the end is reached. allPage starts at 0, so a scroll to the bottom before
                    // the first response arrives fetches nothing.
                    if(curpage>=allPage!!)return
                    curpage += 1
                    getPlayHistory()

                }
            }
        })

    }

    private fun loadMoreData() {
        curpage++
    }

    // Picks the endpoint by type: "his-res" and "search" each have their own, and every other type
    // uses the main one; all three receive curpage, perpage and attribute, or an empty string when
    // attribute is missing.
    private fun getPlayHistory() {
        showLoading()
        if(type.equals("his-res")) {
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java)
                .play_menu_more_new(curpage,perpage,attribute ?: "")
        }else if(type.equals("search")){
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java)
                .searchCategory(curpage, perpage,attribute ?: "")
        }else{
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java)
                .play_menu_main_more_new(curpage, perpage,attribute ?: "")
        }

        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                hideLoading()
                // A non-zero errcode skips every branch below, so the list, the load-more state
                // and the skeleton stay as they were.
                if (it.errcode == 0) {
                    val listData = ArrayList<NewMenuBean>()
                    val data = it.data
                    if (curpage == 1) {
                        // Ceiling division: total 65 with perpage 30 gives 2 remainder 5, so
                        // allPage 3; total 60 gives 2; total 0 gives 0.
                        val pageCount = it.total / perpage
                        if (it.total % perpage == 0) {
                            allPage = pageCount
                        }else{
                            allPage = pageCount + 1
                        }
                        if (data != null && data.size > 0) {
                            // A first page shorter than perpage is the whole list, so load-more is
                            // ended and its end view hidden.
                            if (data.size < perpage) {
                                mAdapter.addData(data)
                                mAdapter.setNewData(data)
                                mAdapter.loadMoreEnd(true)
                            } else {
                                // A full first page replaces the list, and load-more is completed
                                // later through mHandler, 500 ms on.
                                mAdapter.setNewData(data)
                                mHandler.sendEmptyMessageDelayed(0, 500)
                            }

                        } else {
                            // An empty first page removes the footers and ends load-more, leaving
                            // an empty grid.
                            mAdapter.removeAllFooterView()
                            mAdapter.loadMoreEnd(true)
                        }

                        skeletonScreen?.hide()
                    } else {
                        // Later pages are appended; an empty or short page ends loading, and a
                        // full page leaves load-more open for the next one.
                        if (data == null || data.size == 0) {
                            //item 显示全，去除上拉加载更多
                            mAdapter.loadMoreEnd(true)
                        } else {
                            //设置adapter
                            if (data.size < perpage) {
                                mAdapter.addData(data)
                                mAdapter.loadMoreEnd(true)
                            } else {
                                mAdapter.addData(data)
                                mAdapter.loadMoreComplete()
                            }

                        }
                    }
                }
            }, { e ->
                hideLoading()
                skeletonScreen?.hide()
                // Steps back the page the scroll listener advanced, so the next scroll to the
                // bottom requests it again; curpage never drops below 1.
                if (curpage > 1) curpage -= 1
                mAdapter.loadMoreFail()
            })
    }

    // Fills the player bar only when the application already holds a current track; otherwise the
    // bar keeps its layout defaults.
    private fun initMenu() {
        val curAudioMessage = mHPApplication.curAudioMessage
        if (curAudioMessage != null) {
            var curAudioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = "${curAudioInfo?.songsBean?.uuid}"
            songNameTextView.text = curAudioInfo?.songName
            if (curAudioInfo != null) {
                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // The track's playtime text is prefixed with "1970-01-01 " and parsed by
            // StringUtil.getStringTime.
            val toTime = StringUtil.getStringTime("1970-01-01 ${curAudioMessage.audioInfo.songsBean.playtime}")
            seekbar_min.isEnabled = true
            // The seek bar max is the parsed value plus 28,800,000 (8 × 3600 × 1000) as an Int,
            // and its progress is playProgress truncated to an Int.
            seekbar_min.max = (toTime+(8*3600*1000)).toInt()
            seekbar_min.progress = curAudioMessage.playProgress.toInt()
            seekbar_min.secondaryProgress = 0
            // 海报图
            Glide
                .with(this)
                .load(curAudioInfo?.songsBean?.albumimg)
                .into(iv_pic)
        }
    }

    // Registers against the application context and attaches mAudioReceiverListener to the
    // receiver.
    private fun initService() {
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    // Dispatches on the exact action string; a null or unknown action matches no branch and
    // changes nothing.
    override fun doAudioReceive(context: Context, intent: Intent) {
        val action = intent.action
        // With no track, the bar shows the default song name and the empty album art, the seek bar
        // is disabled at 0, and a visible popup play list is cleared.
        if ((action == "com.vellavio.null.music")) {
            LogUtils.e("空数据  ")
            songNameTextView.setText(R.string.def_songName)
            songNameTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            singerNameTextView()
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            seekbar_min.isEnabled = false
            seekbar_min.progress = 0
            seekbar_min.secondaryProgress = 0
            seekbar_min.max = 0
            iv_pic?.tag = null
            val bitmap = BitmapFactory.decodeResource(resources, R.drawable.album_empty)
            iv_pic?.setImageDrawable(BitmapDrawable(bitmap))
            if (isPopViewShow() && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
        } else   if ((action == "com.vellavio.init.music")) {
            LogUtils.e("初始化音乐  ")
            val curAudioMessage = mHPApplication.curAudioMessage
            val curAudioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = "${curAudioInfo?.songsBean?.uuid}"
            songNameTextView.text = curAudioInfo?.songName
            if (curAudioInfo != null) {
                setPlayQuality(curAudioInfo, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            val toTime = StringUtil.getStringTime("1970-01-01 ${curAudioMessage?.audioInfo?.songsBean?.playtime}")
            seekbar_min.isEnabled = true
            seekbar_min.max = (toTime+(8*3600*1000)).toInt()
            seekbar_min.progress = curAudioMessage?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            Glide
                .with(context)
                .load(curAudioInfo?.songsBean?.albumimg)
                .into(iv_pic)
            if (isPopViewShow() && mPopPlayListAdapter != null && curAudioInfo != null) {
                refreshPopData(curAudioInfo)
            }
            if (curAudioMessage != null) {
                putMediaSession(curAudioMessage)
            }
        } else   if ((action == "com.vellavio.service.play.music")) {
            // On playback start the pause icon is shown, and progress and the media session are
            // updated when a track is present.
            LogUtils.e("播放器开始播放  ")
            val curAudioMessage = mHPApplication.curAudioMessage
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")

            if (curAudioMessage != null) {
                LogUtils.e("播放器开始播放- 设置progress ")
                seekbar_min.progress = curAudioMessage.playProgress.toInt()
            }
            if (curAudioMessage != null) {
                putMediaSession(curAudioMessage)
            }

        } else if ((action == "com.vellavio.service.pause.music")) {
            // Pause, resume and seek only swap the play and pause icons and refresh the playback
            // state.
            LogUtils.e("暂停完成  ")
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            updatePlaybackState()
        } else if ((action == "com.vellavio.service.resume.music")) {
            LogUtils.e("唤醒完成  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if ((action == "com.zlm.hp.service.seekto.music")) {
            LogUtils.e("播放器快进  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()
        } else if (action == "com.vellavio.service.playing.music")   {
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            val curAudioMessage = mHPApplication.curAudioMessage
            if (curAudioMessage != null) {
                seekbar_min.progress = curAudioMessage.playProgress.toInt()
                updateMetaData(curAudioMessage)
            }
        }
    }

    // Requests curpage again without advancing it, unlike the scroll listener.
    override fun onLoadMoreRequested() {
        getPlayHistory()
    }

    override fun layoutResId(): Int {
        return R.layout.activity_play_list_square_layout
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    // The player bar is shown with no bottom margin reserved.
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }
    override fun isShowMusicMenu(): Boolean {
        return true
    }


}
