/*
 * A centered, full-width consent dialog with agree and decline buttons. Agree stores
 * "hasAgreeSecret" as the string "true" and then calls onSure, while decline only calls onCancel.
 * Neither button closes the dialog, so the listener must dismiss it.
 */
package com.vellavio.music.chs.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.utils.SharedPreferencesUtil as SPUtil
import com.ruffian.library.widget.RTextView

class SecretDialog(context: Context, listener: OnSecretDialogListener?) :
    Dialog(context, R.style.platform_dialog_default_style) {
    private val listener: OnSecretDialogListener?


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_secret_dialog_layout)
        // Size is set after setContentView so that these window attributes override the layout's
        // defaults.
        val params: WindowManager.LayoutParams? = getWindow()?.getAttributes()
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        getWindow()?.setGravity(Gravity.CENTER)
        getWindow()?.setAttributes(params)
        findViewById<RTextView>(R.id.user_secret_dialog_agree).setOnClickListener(View.OnClickListener {
            agreeAction()
        })
        findViewById<TextView>(R.id.user_secret_dialog_no_agree).setOnClickListener(
            View.OnClickListener
            { listener?.onCancel() }
        )
    }

    private fun agreeAction() {
        // Saved as a string, so readers must compare against "true". It is saved before the
        // listener runs, and it is saved even when listener is null.
        SPUtil.getsInstance().put("hasAgreeSecret", "true")
        if (listener != null) {
            listener.onSure()
        }
    }

    interface OnSecretDialogListener {
        fun onSure()
        fun onCancel()
    }

    init {
        this.listener = listener
    }
}
