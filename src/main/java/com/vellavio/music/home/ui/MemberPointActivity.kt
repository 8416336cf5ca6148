/*
 * Shows the member points screen as a ViewPager holding one EarnPointFragment page and a
 * CommonTabLayout. Listeners on each side keep the pager and the tabs on the same index. The back
 * and point-detail views share this activity's click handler, and setCurrentPoint writes a point
 * total into the header.
 */
package com.vellavio.music.home.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.view.TabEntity
import com.vellavio.music.view.TabFragmentPagerAdapter
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import java.util.ArrayList

class MemberPointActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mTabAdapter: TabFragmentPagerAdapter

    override fun layoutResId(): Int = R.layout.activity_member_point

    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent))
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        // The adapter is new, so this clear runs on an empty tab list.
        mTabAdapter.cleanTabList()
        //添加
        mTabAdapter.addTab(EarnPointFragment(), getString(R.string.text_earn_point)) //赚积分

        // An off-screen limit of 1 keeps the page next to the current one alive, although only one
        // page exists now.
        findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(1)
        findViewById<ViewPager>(R.id.viewPager).setAdapter(mTabAdapter)
        findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)

        //tab布局
        val tabEntities = ArrayList<CustomTabEntity>()
        val mTitles = arrayOf(getString(R.string.text_earn_point))
        // The range 0..0 matches the single title and single page. Adding a page means growing
        // mTitles, this range and the addTab calls together.
        for (i in 0..0) {
            tabEntities.add(TabEntity(mTitles[i]))
        }
        findViewById<CommonTabLayout>(R.id.common_tablayout).setTabData(tabEntities)
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageSelected(pos: Int) {
                // The tab is set only when it differs from the page, so a tab tap that moved the
                // pager does not set the same tab again.
                if (pos != findViewById<CommonTabLayout>(R.id.common_tablayout).getCurrentTab()) {
                    findViewById<CommonTabLayout>(R.id.common_tablayout).setCurrentTab(pos)
                }
            }

            override fun onPageScrollStateChanged(i: Int) {}
        })
        findViewById<CommonTabLayout>(R.id.common_tablayout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(pos: Int) {
                // setCurrentItem fires onPageSelected, which finds the tab already matching and
                // does nothing.
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(pos)
            }

            override fun onTabReselect(position: Int) {}
        })
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_point_detail).setOnClickListener(this)
    }

    override fun loadData(isRestoreInstance: Boolean) {}

    override fun isShowMusicMarginBottom(): Boolean = false

    override fun isShowMusicMenu(): Boolean = false

    /**
     * Both iv_back and tv_point_detail send their clicks here, and they are told apart by view id.
     */
    public override fun onClick(v: View) {
        when (v.getId()) {
            R.id.iv_back -> {
                finish()
            }

            R.id.tv_point_detail -> {
                startActivity(Intent(this, PointDetailActivity::class.java))
            }

            else -> {}
        }
    }

    /**
     * The value is shown as a plain decimal string. A layout without tv_current_point turns the
     * call into a no-op.
     */
    fun setCurrentPoint(currentPoint: Int) {
        val pointView = findViewById<TextView>(R.id.tv_current_point)
        if (null != pointView) {
            pointView.setText(currentPoint.toString())
        }
    }
}
