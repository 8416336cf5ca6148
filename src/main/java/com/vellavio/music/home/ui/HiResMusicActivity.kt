/*
 * Shows a list of high-resolution music sections fetched from the server, with a mini player bar
 * for the current track. initDataAndEvent binds the RecyclerView, adapter, skeleton placeholder
 * and pull-to-refresh, then requests data, fills the player bar and registers an audio broadcast
 * receiver. getHisResData turns each server section into a HomeMusicMultiItemBean whose menuType
 * picks the row style, and replaces the contents of the list the adapter shares. Later player
 * state changes arrive through doAudioReceive, which updates the same player bar views by
 * broadcast action.
 */
package com.vellavio.music.home.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.home.adapter.HisResMusicAdapter
import com.vellavio.music.home.bean.HomeMusicMultiItemBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.ethanhua.skeleton.RecyclerViewSkeletonScreen
import com.ethanhua.skeleton.Skeleton
import com.google.android.material.textview.MaterialTextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

class HiResMusicActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backing list shared with mAdapter; it is passed to the adapter's constructor and handed back
     * through setNewData, and each successful fetch clears and refills it instead of replacing it.
     */
    private val mMusicMultiList: MutableList<HomeMusicMultiItemBean> =
        mutableListOf()

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    /**
     * The layout must contain every id looked up in this class, including the refresh layout, the
     * list, the back button and the mini player views.
     */
    override fun layoutResId(): Int {
        return R.layout.activity_recycle_refresh
    }

    /**
     * Created in initDataAndEvent, so it is null until then; calls below use ?. for that reason.
     */
    private var mAdapter: HisResMusicAdapter? = null
    /**
     * Placeholder rows shown over the list while the first request runs; both result branches of
     * getHisResData hide it.
     */
    private var skeletonScreen: RecyclerViewSkeletonScreen? = null


    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.black))//设置状态栏颜色
        setShowNavigation(true)//设置是否显示底部导航栏
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.text_hi_zone)
        // Only pull-to-refresh is used, so load-more is switched off, matching the empty
        // onLoadMore below.
        findViewById<SmartRefreshLayout>(R.id.srl_music).setEnableLoadMore(false)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.rv_menu_list).layoutManager = LinearLayoutManager(this)
        mAdapter = HisResMusicAdapter(mMusicMultiList as MutableList<HomeMusicMultiItemBean>)
        findViewById<RecyclerView>(R.id.rv_menu_list).adapter = mAdapter
        // Binding the skeleton with the real adapter lets it swap back to that adapter when hide()
        // is called after the request finishes.
        skeletonScreen = Skeleton.bind(findViewById<RecyclerView>(R.id.rv_menu_list))
            .adapter(mAdapter)
            .shimmer(true)
            .angle(20)
            .frozen(false)
            .duration(2000)
            .color(R.color.color_c8c9ca)
            .load(R.layout.skeleton_home_music_item_layout)
            .show()
        findViewById<SmartRefreshLayout>(R.id.srl_music).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getHisResData()
                // finishRefresh runs right after the request is started, not when it returns, so
                // the pull indicator closes at once while showLoading covers the wait.
                refreshLayout.finishRefresh()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

        })
        // Order of startup: request list data, fill the player bar from the current track, then
        // start listening for player broadcasts.
        getHisResData()
        initMenu()
        initService()
    }

    @SuppressLint("CheckResult")
    private fun getHisResData() {
        // Every showLoading here is matched by hideLoading in both the success and the error
        // callback.
        showLoading()
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .hisResMusicNew()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ musicData ->
                hideLoading()
                // Only code 0 rebuilds the list; any other code leaves the old rows and adapter
                // data untouched, though the skeleton is still hidden below.
                if (musicData.code == 0) {
                    mMusicMultiList.clear()
                    val mData = musicData.data
                    Log.e("==666==", "getHomeMusicDataNew: " + mData.size)
                    if (mData.isNotEmpty()) {
                        val mSize = mData.size
                        for (i in 0 until mSize) {
                            val item = HomeMusicMultiItemBean()
                            item.cnTitle = mData[i].cnTitle
                            item.enTitle = mData[i].enTitle
                            item.hasMore = mData[i].hasMore
                            item.attribute = mData[i].attribute
                            item.list = mData[i].list
                            // Row type is chosen per section: "hiresBanner" gives 7, otherwise
                            // isFree == true gives 8 and anything else, including null, gives 6.
                            // For sections [banner, free, paid] this yields types 7, 8, 6 before
                            // the header step.
                            if ("hiresBanner" == mData[i].attribute) {
                                item.menuType = 7
                            } else {
                                if (mData[i].isFree == true) {
                                    item.menuType = 8
                                } else {
                                    item.menuType = 6
                                }
                            }
                            mMusicMultiList.add(item)
                        }
                    }
                    if (mMusicMultiList.isNotEmpty()) {
                        // A header item (menuType 5) is put at index 0 when a "hiresBanner" entry
                        // exists. It copies the last one found, and that entry also stays in place
                        // as menuType 7.
                        var item = HomeMusicMultiItemBean()
                        val mSize = mMusicMultiList.size
                        for (i in 0 until mSize) {
                            if ("hiresBanner" == mMusicMultiList[i].attribute) {
                                item.cnTitle = mMusicMultiList[i].cnTitle
                                item.enTitle = mMusicMultiList[i].enTitle
                                item.hasMore = mMusicMultiList[i].hasMore
                                item.attribute = mMusicMultiList[i].attribute
                                item.list = mMusicMultiList[i].list
                                item.menuType = 5
                            }
                        }
                        // Only a "hiresBanner" match inside the loop sets menuType to 5 here, so
                        // this check decides whether a header is inserted. With the 7, 8, 6
                        // example the final list is 5, 7, 8, 6, four rows.
                        if (item.menuType == 5) {
                            mMusicMultiList.add(0, item)
                        }
                    }
                    Log.e("==666==", "getHomeMusicDataNew: " + mMusicMultiList.size)
                    // Passes the same list instance the adapter already holds, so the adapter is
                    // told to redraw from the rebuilt contents.
                    mAdapter?.setNewData(mMusicMultiList)
                }
                skeletonScreen?.hide()
            }, { e ->
                Log.e("==666==", "getHisResData failed", e)
                ToastUtil.showToast(this, getString(R.string.text_data_fail))
                hideLoading()
                skeletonScreen?.hide()
            });
    }

    /**
     * Only the back button is wired to this listener; any other id does nothing.
     */
    override fun onClick(p0: View) {
        when (p0.id) {
            R.id.iv_back -> {
                finish()
            }
        }
    }

    /**
     * Fills the mini player from the track the application already holds. It runs only when
     * curAudioMessage is set; otherwise the bar keeps its layout defaults.
     */
    private fun initMenu() {
        val audioMessage = getMHPApplication()
            .curAudioMessage
        if (audioMessage != null) {
            val audioInfo = getMHPApplication()
                .curAudioInfo

            val songs_hash = audioInfo?.songsBean?.uuid
            // Stored as a string even when uuid is null, so a missing song yields the text "null"
            // rather than a null value.
            mCurPlayIndexHash = songs_hash.toString()
            findViewById<MaterialTextView>(R.id.songNameTextView)
                .text = audioInfo?.songName
            if (audioInfo != null) {
                setPlayQuality(
                    audioInfo,
                    findViewById<MaterialTextView>(R.id.songNameTextView)
                )
            }
            singerNameTextView(audioInfo?.singerName)
            // Starts in the paused look; a later play or playing broadcast switches to the pause
            // button.
            findViewById<ImageView>(R.id.pauseImageView).visibility =
                View.INVISIBLE
            findViewById<ImageView>(R.id.playImageView).visibility = View.VISIBLE

            // Track length for the progress bar: playtime is prefixed with a fixed date, parsed by
            // StringUtil.getStringTime, and the constant is added before the result becomes the
            // bar's max.
            val date =
                StringUtil.getStringTime("1970-01-01 " + audioMessage.audioInfo.songsBean.playtime) + 28800000
            findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
            findViewById<ProgressBar>(R.id.seekbar_min).max = date.toInt()
            findViewById<ProgressBar>(R.id.seekbar_min)
                .progress = audioMessage.playProgress.toInt()
            findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
            Glide.with(this@HiResMusicActivity)
                .load(audioInfo?.songsBean?.albumimg).into(
                    findViewById<ImageView>(R.id.iv_pic)
                )
        }
    }

    //加载广播
    private fun initService() {
        // Receiver uses the application context and the base class listener; the listener is
        // attached before registerReceiver so it is in place for the first broadcast.
        setMAudioBroadcastReceiver(
            AudioBroadcastReceiver(applicationContext, getMHPApplication())
        )
        getMAudioBroadcastReceiver().setAudioReceiverListener(getMAudioReceiverListener())
        getMAudioBroadcastReceiver().registerReceiver(applicationContext)
    }

    @SuppressLint("CheckResult")
    override fun doAudioReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "com.vellavio.null.music" -> {
                LogUtils.e("空数据  ")
                findViewById<MaterialTextView>(R.id.songNameTextView).setText(R.string.def_songName)
                findViewById<MaterialTextView>(R.id.songNameTextView).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
                singerNameTextView()

                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.VISIBLE
                // Disabling the bar and zeroing max, progress and secondary progress leaves
                // nothing to drag until a new track initialises it.
                findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = false
                findViewById<ProgressBar>(R.id.seekbar_min).progress = 0
                findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0
                findViewById<ProgressBar>(R.id.seekbar_min).max = 0
                val iv_pic: ImageView? = findViewById(R.id.iv_pic)
                // Clearing the tag before setting the placeholder image keeps the view free of any
                // earlier request state tied to it.
                iv_pic?.tag = null

                val bitmap =
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.album_empty
                    )
                iv_pic?.setImageDrawable(
                    BitmapDrawable(bitmap)
                )
                if (isPopViewShow() && mPopPlayListAdapter != null) {
                    mPopPlayListAdapter?.setNewData(ArrayList())
                }
            }
            "com.vellavio.init.music" -> {
                LogUtils.e("初始化音乐  ")
                val audioMessage = getMHPApplication()
                    .curAudioMessage

                //更新列表播放的hash
                val audioInfo = getMHPApplication()
                    .curAudioInfo

                val songs_hash = audioInfo?.songsBean?.uuid
                mCurPlayIndexHash = songs_hash.toString()
                findViewById<MaterialTextView>(R.id.songNameTextView)
                    .text = audioInfo?.songName
                if (audioInfo != null) {
                    setPlayQuality(
                        audioInfo,
                        findViewById<MaterialTextView>(R.id.songNameTextView)
                    )
                }
                singerNameTextView(audioInfo?.singerName)
                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.VISIBLE

                val date =
                    StringUtil.getStringTime("1970-01-01 " + (audioMessage?.audioInfo?.songsBean?.playtime)) + 28800000
                findViewById<ProgressBar>(R.id.seekbar_min).isEnabled = true
                findViewById<ProgressBar>(R.id.seekbar_min).max = date.toInt()
                findViewById<ProgressBar>(R.id.seekbar_min).progress =
                    if ((audioMessage?.playProgress) != null) audioMessage.playProgress.toInt() else 0
                findViewById<ProgressBar>(R.id.seekbar_min).secondaryProgress = 0


                CollectMusicFragment(MyCollectionsListActivity.COLLECT_TYPE).flashAdpter()

                Glide.with(context).load(audioInfo?.songsBean?.albumimg).into(
                    findViewById<ImageView>(R.id.iv_pic)
                )

                // The popup list is refreshed only when it is showing, its adapter exists and
                // there is track info to mark.
                if (isPopViewShow() && mPopPlayListAdapter != null && audioInfo != null) {
                    refreshPopData(audioInfo)
                }
                if (audioMessage != null) {
                    // Media session data is pushed only when a message exists, since it is built
                    // from that message.
                    putMediaSession(audioMessage)
                }
            }
            "com.vellavio.service.play.music" -> {
                LogUtils.e("播放器开始播放  ")
                val audioMessage = getMHPApplication()
                    .curAudioMessage
                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.INVISIBLE
                LogUtils.e("播放器开始播放- 设置progress ")
                // Progress is taken from the application's current message at the moment playback
                // starts; a null message leaves the bar as it was.
                if (audioMessage != null) {
                    LogUtils.e("播放器开始播放- 设置progress ")
                    findViewById<ProgressBar>(R.id.seekbar_min)
                        .progress = audioMessage.playProgress.toInt()
                }
                if (audioMessage != null) {
                    putMediaSession(audioMessage)
                }

            }

            "com.vellavio.service.pause.music" -> {
                LogUtils.e("暂停完成  ")

                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.INVISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.VISIBLE
                updatePlaybackState()
            }
            "com.vellavio.service.resume.music" -> {
                LogUtils.e("唤醒完成  ")
                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.INVISIBLE

                updatePlaybackState()
            }

            "com.zlm.hp.service.seekto.music" -> {
                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.INVISIBLE
                updatePlaybackState()
            }

            "com.vellavio.service.playing.music" -> {
                findViewById<ImageView>(R.id.pauseImageView).visibility =
                    View.VISIBLE
                findViewById<ImageView>(R.id.playImageView).visibility =
                    View.INVISIBLE
                val audioMessage = getMHPApplication().curAudioMessage
                if (audioMessage != null) {
                    findViewById<ProgressBar>(R.id.seekbar_min)
                        .progress = audioMessage.playProgress.toInt()
                    updateMetaData(audioMessage)
                }
            }
        }
    }

    /**
     * Left empty because data loading starts from initDataAndEvent instead.
     */
    override fun loadData(isRestoreInstance: Boolean) {

    }
}
