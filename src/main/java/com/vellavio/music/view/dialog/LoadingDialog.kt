package com.vellavio.music.view.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.vellavio.music.R

/**
 * Small "loading" box shown while a shop page is being opened. The back key cancels it (callers
 * listen with setOnCancelListener); a touch outside does not.
 */
class LoadingDialog(activity: Activity?) : Dialog(activity!!, R.style.AlertDialogStyle) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
