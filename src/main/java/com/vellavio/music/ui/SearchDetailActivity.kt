/*
 * Search results screen: it takes a search word from its start intent, hands it to four result
 * fragments shown as pages of a ViewPager, and keeps a tab bar and the pager on the same index.
 * Typing a new query and pressing the keyboard's search action re-sends the trimmed text to all
 * four fragments. The bottom mini player is filled from the application's current audio state in
 * initMenu, and then kept current by doAudioReceive, which switches on each playback broadcast's
 * action and updates the song name, play/pause icons, seek bar and cover.
 */
package com.vellavio.music.ui

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vellavio.music.R
import com.vellavio.music.audio.receiver.AudioBroadcastReceiver
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.collect.ui.CollectAlbumFragment
import com.vellavio.music.collect.ui.CollectArtistFragment
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.ui.bean.SearchDetailBean
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.apkfuns.logutils.LogUtils
import com.bumptech.glide.Glide
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.layout_search_detail_activity.*

class SearchDetailActivity : BaseActivity() {
    private var mTabAdapter: TabFragmentPagerAdapter? = null
    private var searchWord: String? = null
    private var singleSongFragment: CollectMusicFragment? = null
    private var performerFragment: SearchPerformerFragment? = null
    private var albumFragment: CollectAlbumFragment? = null
    private var playListFragment: CollectArtistFragment? = null
    // Holds result beans for this screen; nothing in this class reads or fills it.
    var searchData: ArrayList<SearchDetailBean> = ArrayList()

    companion object {
        var SEARCH_TYPE = "SEARCH"


        private const val SEARCH_KEY = "searchWord"

        // Opens the screen with the query stored under SEARCH_KEY; a null word is passed through
        // unchanged and later shown as empty text.
        fun start(context: Context, searchWord: String?) {
            val intent = Intent(context, SearchDetailActivity::class.java)
            intent.putExtra(SEARCH_KEY, searchWord)
            context.startActivity(intent)
        }
    }

    override fun layoutResId(): Int {
        return R.layout.layout_search_detail_activity
    }

    // Order matters: the fragments receive the word before being added to the adapter, and the
    // adapter is set on the pager before the tab data, so tab index i and page index i name the
    // same fragment.
    override fun initDataAndEvent() {
        setShowNavigation(true)
        setStatusBarColor(resources.getColor(R.color.transparent))
        searchWord = intent.getStringExtra(SEARCH_KEY)
        search_tv.setText(searchWord)
        iv_back.setOnClickListener { finish() }
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        // Clears the tab list so the four addTab calls below are the only pages.
        mTabAdapter?.cleanTabList()
        singleSongFragment = CollectMusicFragment(SEARCH_TYPE)
        performerFragment = SearchPerformerFragment()
        albumFragment = CollectAlbumFragment(SEARCH_TYPE)
        playListFragment = CollectArtistFragment(SEARCH_TYPE)
        singleSongFragment?.doSearchWord(searchWord)
        performerFragment?.doSearchWord(searchWord)
        albumFragment?.doSearchWord(searchWord)
        playListFragment?.doSearchWord(searchWord)
        mTabAdapter?.addTab(singleSongFragment, getString(R.string.title_song_list))
        mTabAdapter?.addTab(performerFragment, getString(R.string.text_performer))
        mTabAdapter?.addTab(albumFragment, getString(R.string.title_album))
        mTabAdapter?.addTab(playListFragment, getString(R.string.title_play_list))
        // With four pages, a limit of 4 keeps every page attached once created, so switching tabs
        // does not rebuild the fragments.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = mTabAdapter
        viewPager.currentItem = 0
        val mTabEntities = ArrayList<CustomTabEntity>()
       // Titles must stay in the same order as the addTab calls above; the loop below indexes 0 to
       // 3, so it needs exactly four entries.
       val   mTitles=arrayOf(getString(R.string.title_song_list),getString(R.string.text_performer),getString(R.string.title_album),getString(R.string.title_play_list))
        for (i in 0..3) {
            mTabEntities.add(TabEntity(mTitles[i]))
        }

        common_tablayout.setTabData(mTabEntities)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Only moves the tab when it differs from the page, so a page change started by a
                // tab tap does not set the tab again.
                if (position != common_tablayout.getCurrentTab()) {
                    common_tablayout.currentTab = position
                }
            }
        })
        common_tablayout.setOnTabSelectListener(object : OnTabSelectListener{
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }
        })
        // Replaces the back listener set earlier; both just close the screen.
        iv_back.setOnClickListener{
         finish()
        }
        // The trimmed text is sent even when empty. The lambda returns true for every action, not
        // only search, so the editor's default handling never runs.
        search_tv.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (search_tv.getText().toString()).trim().run{
                    singleSongFragment?.doSearchWord(this);
                    performerFragment?.doSearchWord(this)
                    albumFragment?.doSearchWord(this)
                    playListFragment?.doSearchWord(this)
                }

            }
            return@OnEditorActionListener true

        })

        initMenu()
        /*初始化服务接收器*/
        initService()
    }

    /**
     * 初始化播放相关信息
     */
    private fun initMenu() {
        // Runs only when the application already has a current audio message; otherwise the mini
        // player keeps its layout defaults until a broadcast arrives.
        val audioMessage = mHPApplication?.curAudioMessage
        audioMessage?.run {
            val audioInfo =  mHPApplication?.curAudioInfo
            // Kotlin's toString on a null uuid yields the text "null", so this hash is never null.
            this@SearchDetailActivity.mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()
            songNameTextView.text = audioInfo?.songName
            audioInfo?.run {
                setPlayQuality(this, songNameTextView)
            }
            singerNameTextView(audioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            // The play time is prefixed with a date so it parses as a full timestamp. The added
            // offset is 8 * 3600 * 1000 = 28,800,000 ms, and the sum is cut to Int for the bar's
            // max.
            var maxProgress = StringUtil.getStringTime("1970-01-01 " + this.audioInfo.songsBean.playtime)
            maxProgress += 8 * 3600 * 1000//手动加上八个小时,加入手动构造时间出现的偏差
            val seekbar_min=findViewById<View>(R.id.seekbar_min) as ProgressBar
            seekbar_min?.isEnabled = true
            seekbar_min?.max = maxProgress.toInt()
            // Starts the bar at the stored progress so reopening the screen resumes the position
            // shown elsewhere.
            seekbar_min?.progress = this.playProgress.toInt()
            seekbar_min?.secondaryProgress = 0
            Glide.with(this@SearchDetailActivity).load(audioInfo?.songsBean?.albumimg).into(iv_pic)
        }
    }

    /**
     * 初始化播放相关接收器
     */
    private fun initService() {
        // Built and registered on the application context, with broadcasts passed to the inherited
        // mAudioReceiverListener.
        mAudioBroadcastReceiver = AudioBroadcastReceiver(applicationContext, mHPApplication)
        mAudioBroadcastReceiver.audioReceiverListener = mAudioReceiverListener
        mAudioBroadcastReceiver.registerReceiver(applicationContext)
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    override fun isShowMusicMenu(): Boolean {
        return true
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return true
    }

    // Each branch matches one action string exactly; an action matching none of them changes
    // nothing.
    override fun doAudioReceive(context: Context, intent: Intent) {
        // No current song: the mini player is reset to its placeholder name, disabled zero-length
        // bar and default album image.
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
            // The tag is cleared before the default bitmap is set, so no earlier tag stays
            // attached to the view.
            iv_pic?.tag = null
            val def = BitmapFactory.decodeResource(this.resources, R.drawable.album_empty)
            iv_pic?.setImageDrawable(BitmapDrawable(def))
            // The popup list is emptied only while it is shown and has an adapter.
            if (isPopViewShow() && mPopPlayListAdapter != null) {
                mPopPlayListAdapter?.setNewData(ArrayList<AudioInfo>())
            }
        } else if (intent.action == "com.vellavio.init.music") {
            LogUtils.e("初始化音乐  ")
            val audioMessage = mHPApplication?.curAudioMessage
            val audioInfo = mHPApplication?.curAudioInfo
            this@SearchDetailActivity.mCurPlayIndexHash = audioInfo?.songsBean?.uuid.toString()
            songNameTextView.text = audioInfo?.songName
            audioInfo?.run {
                setPlayQuality(this, songNameTextView)
            }
            singerNameTextView(audioInfo?.singerName)
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            var maxProgress = StringUtil.getStringTime("1970-01-01 " + audioMessage?.audioInfo?.songsBean?.playtime)
            maxProgress += 8 * 3600 * 1000//手动加上八个小时,加入手动构造时间出现的偏差
            seekbar_min.isEnabled = true
            seekbar_min.max = maxProgress.toInt()
            seekbar_min.progress = audioMessage?.playProgress?.toInt() ?: 0
            seekbar_min.secondaryProgress = 0
            // Refreshes the song results page so its list reflects the newly current song.
            singleSongFragment?.flashAdpter()
            Glide.with(context).load(audioInfo?.songsBean?.albumimg).into(iv_pic)
            // The popup list is refreshed only when visible, so a hidden popup is not rebuilt on
            // every song change.
            if (isPopViewShow() && mPopPlayListAdapter != null && audioInfo != null) {
                refreshPopData(audioInfo)
            }
            // The media session is updated only with a real message; with none, the session keeps
            // its previous data.
            if (audioMessage != null) {
                putMediaSession(audioMessage)
            }
        } else if (intent.action == "com.vellavio.service.play.music") {
            LogUtils.e("播放器开始播放  ")
            val audioMessage = mHPApplication?.curAudioMessage
            pauseImageView.visibility = View.VISIBLE
            playImageView.visibility = View.INVISIBLE
            LogUtils.e("播放器开始播放- 设置progress ")
            if (null != audioMessage) {
                LogUtils.e("播放器开始播放- 设置progress ")
                seekbar_min.progress = audioMessage?.playProgress?.toInt() ?: 0
            }
            audioMessage?.run {
                putMediaSession(this)
            }
        } else if (intent.action == "com.vellavio.service.pause.music") {//暂停完成
            LogUtils.e("暂停完成  ")
            pauseImageView.visibility = View.INVISIBLE
            playImageView.visibility = View.VISIBLE
            updatePlaybackState()
        } else if (intent.action == "com.vellavio.service.resume.music") {//唤醒完成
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
            val audioMessage = mHPApplication?.curAudioMessage
            audioMessage?.run {
                seekbar_min.progress = this.playProgress.toInt()
                updateMetaData(this)
            }
        }
    }
}
