/*
 * A confirmation dialog whose confirm button calls the supplied ClickEvent.check() and then
 * closes, while cancel only closes.
 */
package com.vellavio.music.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.vellavio.music.R

class ToOpenVipDialog(
    context: Context,
    event: ClickEvent,
) : Dialog(context, R.style.normaldialog_style) {
    var onClickListener: ClickEvent = event

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_to_open_vip)
        elementClick()
    }

    private fun elementClick() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            this.dismiss()
        }
        // check() runs before dismiss, so the callback executes while the dialog is still showing.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onClickListener.check()
            this.dismiss()

        }
    }

    interface ClickEvent {
        fun check()
    }
}
