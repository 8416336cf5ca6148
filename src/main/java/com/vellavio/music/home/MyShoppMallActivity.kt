/*
 * Shows a shop-mall screen made of one ShoppMallFragment placed in a NoScrollViewPager as its only
 * tab. initDataAndEvent builds the pager adapter, creates the fragment and passes it the launching
 * intent's extras. The fragment is kept in a field so that the back key can go to it first.
 */
package com.vellavio.music.home

import android.view.KeyEvent
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.home.ui.ShoppMallFragment
import com.vellavio.music.view.NoScrollViewPager
import com.vellavio.music.view.TabFragmentPagerAdapter

class MyShoppMallActivity : BaseActivity() {

    private var mTabAdapter: TabFragmentPagerAdapter? = null
    /**
     * Stays null until initDataAndEvent runs, and onKeyDown checks it for null before using it.
     */
    var shoppMallFragment: ShoppMallFragment? = null

    override fun layoutResId(): Int = R.layout.activity_main
    override fun isShowMusicMenu(): Boolean = false
    override fun isShowMusicMarginBottom(): Boolean = false
    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun initDataAndEvent() {
        mTabAdapter = TabFragmentPagerAdapter(supportFragmentManager)
        mTabAdapter!!.cleanTabList()
        shoppMallFragment = ShoppMallFragment()
        // The fragment receives the launching intent's extras as its arguments, so any values the
        // caller put in the intent reach it.
        shoppMallFragment?.arguments = intent?.extras
        mTabAdapter!!.addTab(shoppMallFragment, getString(R.string.text_shop_mall));
        val mViewpage = findViewById<NoScrollViewPager>(R.id.viewPager)
        mViewpage.adapter = mTabAdapter
        mViewpage.offscreenPageLimit = 1
        mViewpage.currentItem = 0

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // The fragment's goBack is asked first. When it returns true, the key press is
                // consumed here. When it returns false, or there is no fragment, the default back
                // handling runs.
                if (shoppMallFragment != null) {
                    if (!shoppMallFragment!!.goBack()) {
                        return super.onKeyDown(keyCode, event)
                    } else
                        return true
                } else {
                    return super.onKeyDown(keyCode, event)
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }

    }
}
