/*
 * Minimal prompt whose single text action forwards the tap to ClickEvent.check. It sets no window
 * size or gravity and does not dismiss itself, leaving that to the caller.
 */
package com.vellavio.music.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.vellavio.music.R

class OpenVipDialog(context: Context, event: ClickEvent) : Dialog(context, R.style.normaldialog_style) {
    var onClickListener : ClickEvent = event
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initView looks up tv_open_vip, so the layout must be set first.
        setContentView(R.layout.dialog_open_vip)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_open_vip).setOnClickListener {
            onClickListener.check()
        }

    }
    interface ClickEvent{
        fun check()
    }
}
