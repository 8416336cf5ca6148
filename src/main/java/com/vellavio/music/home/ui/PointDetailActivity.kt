/*
 * Shows the user's point records in three tabs: all, obtained and used. Each tab is a
 * PointDetailFragment created with its own type code and held in a ViewPager that the tab bar
 * mirrors in both directions. The fragments load their own data and call setPoint to fill the
 * header totals, so loadData does nothing here.
 */
package com.vellavio.music.home.ui

import android.view.View

import androidx.viewpager.widget.ViewPager

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import kotlinx.android.synthetic.main.activity_point_detail.*

class PointDetailActivity : BaseActivity(){
    // Type codes given to each fragment, which sends them to the server as strings to choose which
    // records come back.
    companion object {
        val POINT_ALL = 0
        val POINT_OBTAINED = 1
        val POINT_USED = 2
    }
    private var mTabAdapter : TabFragmentPagerAdapter?=null


    override fun layoutResId(): Int {
        return R.layout.activity_point_detail
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter?.cleanTabList()
        mTabAdapter?.addTab(PointDetailFragment(POINT_ALL), getString(R.string.text_all))
        mTabAdapter?.addTab(PointDetailFragment(POINT_OBTAINED), getString(R.string.text_obtained))
        mTabAdapter?.addTab(PointDetailFragment(POINT_USED), getString(R.string.text_used))

        // A limit of 3 is more than the two other pages, so all three fragments stay alive and do
        // not reload when the user switches tabs.
        viewPager.offscreenPageLimit = 3

        viewPager.adapter = mTabAdapter
        viewPager.currentItem = 0

        val mTabEntities = ArrayList<CustomTabEntity>()
        // These titles must stay in the same order as the addTab calls so that tab i matches page
        // i.
        val titles = arrayOf(getString(R.string.text_all),getString(R.string.text_obtained),getString(R.string.text_used))
        (0..2).mapTo(mTabEntities) { TabEntity(titles[it]) }

        common_tablayout.setTabData(mTabEntities)

        // Keep the tab bar and the pager in sync in both directions
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The guard skips the update when the tab bar already shows this page, as it does
                // when a tab tap caused the swipe.
                if (position != common_tablayout.currentTab) {
                    common_tablayout.currentTab = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        common_tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })



        iv_back.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }

    override fun loadData(isRestoreInstance: Boolean) {

    }

    // The music menu and its bottom margin are both turned off for this screen.
    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    // Each fragment calls this after every successful response, so the header shows whichever tab
    // answered last.
    fun setPoint(remainPoints:Int,userPoints:Int){
        tv_current_point.text = remainPoints.toString()
        tv_total_point.text = userPoints.toString()
    }
}
