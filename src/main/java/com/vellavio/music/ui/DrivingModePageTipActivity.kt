/*
 * Builds a two-page swipeable tip screen for driving mode and keeps its page indicators and action
 * button in step with the visible page. On start it stores false under the IS_SHOE_DRIVING
 * preference key, then fills the pager with two DrivingPageTipFragment pages. A page-change
 * listener swaps the two indicator images and shows tv_experience only on the second page. Tapping
 * tv_experience opens DrivingPlayDetailActivity and closes this screen.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.luck.picture.lib.tools.SPUtils
import kotlinx.android.synthetic.main.activity_driving_mode_page_tip.*

class DrivingModePageTipActivity : BaseActivity() {
    private var mTabAdapter: TabFragmentPagerAdapter? = null
    override fun layoutResId(): Int {
        return R.layout.activity_driving_mode_page_tip
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }


    override fun initDataAndEvent() {
        // Written before anything else, so the flag is already false even if the user leaves
        // without reaching the last page.
        SPUtils.getInstance().put(PreferencesConstants.IS_SHOE_DRIVING,false)
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter?.cleanTabList()
        // Each fragment's constructor argument equals its pager position, and
        // DrivingPageTipFragment uses it to choose its image and texts.
        mTabAdapter?.addTab(DrivingPageTipFragment(0), "")
        mTabAdapter?.addTab(DrivingPageTipFragment(1), "")
        viewPager.adapter = mTabAdapter
        // With only two pages, this keeps both fragments alive while swiping back and forth.
        viewPager.offscreenPageLimit = 2
        viewPager.currentItem = 0
        // These three lines repeat the position-0 case by hand, because the listener below is
        // attached after currentItem is set and gets no callback for the first page.
        tv_experience.visibility = View.GONE
        rview1.setImageResource(R.mipmap.ic_driving_select)
        rview2.setImageResource(R.mipmap.ic_driving_unselect)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            // 用户在滑动时，此方法会被多次调用，在滑动的过程中动态的呈现出过渡。
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Positions other than 0 and 1 leave the views unchanged.
                when (position) {
                    0 -> {
                        tv_experience.visibility = View.GONE
                        rview1.setImageResource(R.mipmap.ic_driving_select)
                        rview2.setImageResource(R.mipmap.ic_driving_unselect)
                    }
                    1 -> {
                        tv_experience.visibility = View.VISIBLE
                        rview1.setImageResource(R.mipmap.ic_driving_unselect)
                        rview2.setImageResource(R.mipmap.ic_driving_select)
                    }


                }
            }

        })
        tv_experience.setOnClickListener {
            startActivity(Intent(this, DrivingPlayDetailActivity::class.java))
            // Finishing after the launch means Back from the detail screen does not return to the
            // tips.
            finish()
        }
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }
}
