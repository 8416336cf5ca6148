/*
 * Shows coupons in three tabs: to be used, used and expired. Each tab is a CardVoucherFragment
 * built with one status constant from the companion object. The pager and the tab strip are kept
 * in step by two listeners. Swiping a page updates the selected tab, and tapping a tab moves the
 * pager.
 */
package com.vellavio.music.home.ui

import androidx.viewpager.widget.ViewPager
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.activity_card_voucher.*

class CardVoucherActivity : BaseActivity() {
    private var mTabAdapter: TabFragmentPagerAdapter? = null

    override fun layoutResId(): Int {
        return R.layout.activity_card_voucher
    }

    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter?.cleanTabList()
        mTabAdapter?.addTab(
            CardVoucherFragment(TOBEUSERD),
            getString(R.string.text_to_used)
        )
        mTabAdapter?.addTab(
            CardVoucherFragment(INUSERD),
            getString(R.string.text_used)
        )
        mTabAdapter?.addTab(
            CardVoucherFragment(EXPRIED),
            getString(R.string.text_expired)
        )
        // With three pages, a limit of 3 keeps every fragment alive when switching tabs instead of
        // recreating it.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = mTabAdapter
        viewPager.currentItem = 0
        val mTabEntities = ArrayList<CustomTabEntity>()
        // The titles must follow the same order as the addTab calls, so that tab index and page
        // index point to the same status.
        val titles = arrayOf(getString(R.string.text_to_used),
            getString(R.string.text_used), getString(R.string.text_expired))
        for (title in titles) {
            mTabEntities.add(TabEntity(title))
        }
        common_tablayout.setTabData(mTabEntities)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // The guard skips setting the tab when it already matches, as it does after a tab
                // tap moved the pager.
                if (position != common_tablayout.getCurrentTab()) {
                    common_tablayout.currentTab = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        common_tablayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Moving the pager fires onPageSelected, whose guard finds this tab already
                // current.
                viewPager.currentItem = position
            }

            override fun onTabReselect(position: Int) {}
        })
        iv_back.setOnClickListener {
            finish()
        }
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    // The values 1, 2 and 3 are the statuses handed to each CardVoucherFragment, in tab order.
    companion object {
        //待用
        val TOBEUSERD=1
        //已用
        val INUSERD=2
        //过期
        val EXPRIED=3
    }
}
