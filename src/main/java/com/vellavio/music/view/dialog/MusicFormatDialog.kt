/*
 * Bottom sheet offering 16-bit and 24-bit choices. The flags given at construction decide which
 * rows, and the view paired with each, are visible. A tap on a row reports the choice through
 * ClickEvent.check, true for 16-bit and false for 24-bit. Picking does not close the dialog; only
 * the cancel text dismisses it here.
 */
package com.vellavio.music.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import com.vellavio.music.R

class MusicFormatDialog(context: Context, have16Bit: Boolean,have24Bit : Boolean, event: ClickEvent) :
    Dialog(context, R.style.normaldialog_style) {
    var onClickListener : ClickEvent = event
    /**
     * These flags are read only in initView, so changing them after the dialog is created leaves
     * the layout as it was.
     */
    var mHave16Bit = have16Bit
    var mHave24Bit = have24Bit
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window!!
        window.decorView.setPadding(0, 0, 0, 0)
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = layoutParams
        setContentView(R.layout.dialog_music_format)
        initView()
    }

    private fun initView() {
        // view_16 and layout_16bit are shown or hidden together, and GONE also removes the space
        // they take.
        if (mHave16Bit){
            val view16 = findViewById<View>(R.id.view_16)
            view16.visibility = View.VISIBLE
            val layout16 = findViewById<LinearLayout>(R.id.layout_16bit)
            layout16.visibility = View.VISIBLE
        }else {
            val view16 = findViewById<View>(R.id.view_16)
            view16.visibility = View.GONE
            val layout16 = findViewById<LinearLayout>(R.id.layout_16bit)
            layout16.visibility = View.GONE
        }
        if (mHave24Bit){
            val view24 = findViewById<View>(R.id.view_24)
            view24.visibility = View.VISIBLE
            val layout24 = findViewById<LinearLayout>(R.id.layout_24bit)
            layout24.visibility = View.VISIBLE
        }else{
            val view24 = findViewById<View>(R.id.view_24)
            view24.visibility = View.GONE
            val layout24 = findViewById<LinearLayout>(R.id.layout_24bit)
            layout24.visibility = View.GONE
        }
        // Listeners are attached even to hidden rows, but a GONE row cannot receive taps.
        findViewById<LinearLayout>(R.id.layout_16bit).setOnClickListener {
            onClickListener.check(true)
        }
        findViewById<LinearLayout>(R.id.layout_24bit).setOnClickListener {
            onClickListener.check(false)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }
    interface ClickEvent{
        /**
         * true means the 16-bit row was tapped, false the 24-bit row.
         */
        fun check(boolean: Boolean)
    }
}
