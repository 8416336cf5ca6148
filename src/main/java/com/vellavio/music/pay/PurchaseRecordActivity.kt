/*
 * Shows the purchase records in two swipeable pages, music and membership, held in a ViewPager. A
 * CommonTabLayout above the pages is kept in step with the pager. Each side's listener moves the
 * other only when their indexes differ, so one change does not echo back and forth.
 */
package com.vellavio.music.pay

import android.content.Context
import android.content.Intent
import android.widget.ImageView

import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.pay.fragment.ByMusicFragment
import com.vellavio.music.pay.fragment.ByVipFragment
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_purchase_record.*

class PurchaseRecordActivity : BaseActivity() {


    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent:Intent = Intent(context, PurchaseRecordActivity::class.java)
            context.startActivity(intent)
        }
    }



    override fun layoutResId(): Int = R.layout.activity_purchase_record
    override fun isShowMusicMarginBottom(): Boolean  = false
    override fun isShowMusicMenu(): Boolean = false
    override fun loadData(isRestoreInstance: Boolean) {

    }

    private var mTabAdapter: TabFragmentPagerAdapter?  = null


    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))

        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        // cleanTabList empties the adapter first, so page 0 is always the music fragment and page
        // 1 the membership fragment.
        mTabAdapter?.apply {
            cleanTabList()
            addTab(ByMusicFragment(), getString(R.string.text_music))
            addTab(ByVipFragment(), getString(R.string.text_member))
        }

        viewPager.apply {
            // With a limit of 2, both pages stay in memory while the user switches between them.
            offscreenPageLimit = 2
            adapter = mTabAdapter
            currentItem = 0
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled( position: Int, positionOffset: Float, positionOffsetPixels: Int) {   }

                override fun onPageSelected(position: Int) {
                    // Updating the tab only when it differs keeps a pager change from
                    // re-triggering onTabSelect.
                    if (position != common_tablayout.currentTab) {
                        common_tablayout.currentTab = position
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {    }
            })
        }

        val mTabEntities = ArrayList<CustomTabEntity>()
        // The titles follow the same order as the pages added to the adapter, so tab i matches
        // page i.
        val mTitles = arrayOf("音乐", "会员")


        val mIconUnselectIds = intArrayOf( 0, 0)

        val mIconSelectIds = intArrayOf( 0, 0)

        // The loop index also reads both icon arrays, so each must have at least as many entries
        // as mTitles.
        for (i in 0 until mTitles.size) {

            mTabEntities.add(
                TabEntity(
                    mTitles[i],
                    mIconSelectIds[i],
                    mIconUnselectIds[i]
                )
            )
        }


        common_tablayout.setTabData(mTabEntities)

        common_tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {

                // This mirrors the check in onPageSelected, so a tap on the current tab does not
                // reset the pager.
                if (viewPager.currentItem != position) {
                    viewPager.currentItem = position
                }
            }
            override fun onTabReselect(position: Int) {

            }
        })


        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }


    }
}
