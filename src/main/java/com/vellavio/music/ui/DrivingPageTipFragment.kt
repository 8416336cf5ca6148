/*
 * Shows one driving-mode tip page, and its position number picks the background image, title and
 * body text. The position comes from the constructor and is written to the saved instance state.
 * When the fragment is recreated, onCreate reads it back, because recreation uses the all-defaults
 * constructor, which sets 0.
 */
package com.vellavio.music.ui

import android.os.Bundle
import com.vellavio.music.R
import com.vellavio.music.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_driving_page_tip.view.*

class DrivingPageTipFragment(var postion:Int? = 0):BaseFragment() {
    private companion object {
        const val KEY_POSTION = "postion"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a saved key overrides the constructor value, so the first creation keeps the
        // position it was given.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_POSTION)) {
            postion = savedInstanceState.getInt(KEY_POSTION)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null position is not saved, so after recreation it falls back to the default 0.
        postion?.let { outState.putInt(KEY_POSTION, it) }
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_driving_page_tip
    }

    override fun initDataAndEventLazy() {
    }

    override fun initDataAndEvent() {
        // view!! requires that the fragment view already exists when this runs. Positions other
        // than 0 and 1 leave the layout's own content.
        when(postion){
            0 ->{
                view!!.bg_type.setImageResource(R.mipmap.bg_driving1)
                view!!.tv_title.text = getString(R.string.text_voice_wakeup_title)
                view!!.tv_content.text = getString(R.string.text_voice_wakeup_content)
            }
            1 ->{
                view!!.bg_type.setImageResource(R.mipmap.bg_driving2)
                view!!.tv_title.text = getString(R.string.text_order_title)
                view!!.tv_content.text = getString(R.string.text_order_content)
            }
        }
    }
}
