/*
 * Shows a saved-songs or recently-played screen, chosen by the "type" intent extra, as three
 * fragment pages (songs, albums, play list), with a mini player bar under them. The ViewPager and
 * the tab layout each push their selected position to the other, so swiping and tapping stay in
 * step. initDataAndEvent builds the pages, fills the bar from the application's current audio
 * message, then registers a broadcast receiver. doAudioReceive then updates the bar for each
 * playback action it receives.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.collect.ui.CollectAlbumFragment
import com.vellavio.music.collect.ui.CollectArtistFragment
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_collections_list_layout.*

/**
 * 我的收藏 / 最近播放列表
 */
class MyCollectionsListActivity : BaseActivity() {
    private var mTabAdapter: TabFragmentPagerAdapter? = null

    private var mCollectMusicFragment: CollectMusicFragment? = null

    // Any value other than COLLECT_TYPE counts as history for the title, but the raw string is
    // passed to every fragment unchanged.
    private var type = COLLECT_TYPE

    override fun layoutResId(): Int {
        return R.layout.activity_collections_list_layout
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun initDataAndEvent() {
        setShowNavigation(true)
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))
        // A null intent or a missing extra falls back to COLLECT_TYPE.
        type = intent?.getStringExtra("type") ?: COLLECT_TYPE
        if (type == COLLECT_TYPE){
            tv_title.text = getString(R.string.title_my_like)
        }else{
            tv_title.text = getString(R.string.title_recently_play)
        }
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter?.run {
            // The order of the addTab calls sets pages 0, 1 and 2, and it must match the order of
            // titles given to the tab layout below.
            cleanTabList()
            // Keeps the song fragment so the init-music broadcast can ask it to refresh its
            // adapter.
            addTab(CollectMusicFragment(type).also { mCollectMusicFragment = it }, getString(R.string.text_song))
            addTab(CollectAlbumFragment(type), getString(R.string.title_album))
            addTab(CollectArtistFragment(type), getString(R.string.title_play_list))
        }
        // With a limit of 3 and only three pages, the pager keeps every fragment alive instead of
        // rebuilding it when the user swipes away.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = mTabAdapter
        viewPager.currentItem = 0
        val tabEntities = ArrayList<CustomTabEntity>()
        for (title in arrayOf(
                getString(R.string.text_song),
                getString(R.string.title_album),
                getString(R.string.title_play_list)
        )) {
            tabEntities.add(TabEntity(title))
        }
        common_tablayout.setTabData(tabEntities)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) { }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

            override fun onPageSelected(position: Int) {
                // The tab is set only when the positions differ, so a page change caused by a tab
                // tap does not push the same position back.
                if (position != common_tablayout.currentTab) {
                    common_tablayout.currentTab = position
                }
            }
        })

        common_tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {

            }
        })

        iv_back.setOnClickListener { finish() }

        initMenu()
        initService()
    }

    private fun initMenu(){
        // The block runs only if a current audio message exists; inside it, `this` is that
        // message, so playProgress and audioInfo are its fields.
        mHPApplication.curAudioMessage?.run {
            val curAudioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = curAudioInfo?.songsBean?.uuid.toString()
            songNameTextView.text = curAudioInfo?.songName
            curAudioInfo?.let {
                setPlayQuality(it, songNameTextView)
            }
            singerNameTextView(curAudioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // The duration is the playtime string parsed after a "1970-01-01 " date prefix, plus
            // 28800000 ms (eight hours); it becomes the seek bar's maximum in milliseconds.
            var duration =
                StringUtil.getStringTime("1970-01-01 ${this.audioInfo.songsBean.playtime}") + 28800000

            seekbar_min.isEnabled = true
            // toInt truncates the parsed value, which fits only while the duration stays below
            // Int.MAX_VALUE ms.
            seekbar_min.max = duration.toInt()
            seekbar_min.progress = playProgress.toInt()
            seekbar_min.secondaryProgress = 0
            Glide.with(this@MyCollectionsListActivity).load(curAudioInfo?.songsBean?.albumimg).into(iv_pic)
        }

    }

    /**
     * 初始化服务
     */
    private fun initService() {
        // Uses the application context, and the listener is attached before registerReceiver, so
        // the first delivered broadcast already has a handler.
        var mBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver = mBroadcastReceiver
        mAudioBroadcastReceiver.setAudioReceiverListener(mAudioReceiverListener)
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    // Each branch matches one exact action string; any other action is ignored.
    override fun doAudioReceive(context: Context, intent: Intent) {
        // No current track: the bar is reset to the default name and album art, the seek bar is
        // disabled with max 0, and an open pop-up play list is emptied.
        if (intent.action == "com.vellavio.null.music") {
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
            // Clears the tag before the default image is set.
            iv_pic?.tag = null
            iv_pic?.setImageDrawable(
                (BitmapDrawable(
                    BitmapFactory.decodeResource(
                        resources,
                        R.drawable.album_empty
                    )
                )))

            if (isPopViewShow() && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList())
            }
        } else if (intent.action == "com.vellavio.init.music") {
            LogUtils.e("初始化音乐  ")
            var curAudioMessage = mHPApplication.curAudioMessage
            var curAudioInfo = mHPApplication.curAudioInfo
            mCurPlayIndexHash = curAudioInfo?.songsBean?.uuid.toString()
            songNameTextView.text = curAudioInfo?.songName
            curAudioInfo?.let {
                setPlayQuality(it, songNameTextView)
            }

            singerNameTextView(curAudioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE

            var duration =
                StringUtil.getStringTime("1970-01-01 ${curAudioMessage?.audioInfo?.songsBean?.playtime}") + 28800000
            seekbar_min.isEnabled = true
            seekbar_min.max =
                duration.toInt()
            seekbar_min.progress = curAudioMessage?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            mCollectMusicFragment?.flashAdpter()
            Glide.with(context).load(curAudioInfo?.songsBean?.albumimg).into(iv_pic)

            // The pop-up list is refreshed only while it is showing and a track info exists.
            if (isPopViewShow() && mPopPlayListAdapter != null && curAudioInfo != null) {
                refreshPopData(curAudioInfo)
            }
            // The media session receives the new message so outside controls show the new track.
            curAudioMessage?.run {
                putMediaSession(this)
            }

        } else if (intent.action == "com.vellavio.service.play.music") {
            LogUtils.e("播放器开始播放  ")
            var curAudioMessage = mHPApplication.curAudioMessage
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            curAudioMessage?.run {
                LogUtils.e("播放器开始播放- 设置progress ")
                seekbar_min.progress = playProgress.toInt()
            }
            curAudioMessage?.run {
                putMediaSession(this)
            }
        } else if (intent.action == "com.vellavio.service.pause.music") {
            LogUtils.e("暂停完成  ")
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            updatePlaybackState()

        } else if (intent.action == "com.vellavio.service.resume.music") {
            LogUtils.e("唤醒完成  ")
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()

        } else if (intent.action == "com.zlm.hp.service.seekto.music") {
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            updatePlaybackState()

        } else if (intent.action == "com.vellavio.service.playing.music") {
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            var curAudioMessage = mHPApplication.curAudioMessage
            curAudioMessage?.run {
                seekbar_min.progress = playProgress.toInt()
                updateMetaData(this)
            }
        }

    }

    override fun onResume() {
        super.onResume()
    }

    // Tells the base activity to show the music menu bar on this screen.
    override fun isShowMusicMenu(): Boolean {
        return true
    }

    // Tells the base activity not to add the bottom margin reserved for the music bar.
    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }
    // These are mutable vars, so a reassignment would change both the default type and the title
    // check for every later instance.
    companion object{
        var COLLECT_TYPE = "Collection"
        var HISTORY_TYPE = "History"
    }
}
