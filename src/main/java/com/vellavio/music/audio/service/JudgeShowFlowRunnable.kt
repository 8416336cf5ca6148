/*
 * Asks the user whether playback may continue, building the dialog only once and caching it on the
 * service so later runs reuse the same instance. Either button resumes playback through the click
 * callback. Confirm also sets the application-wide isPlayMobile flag, and the other button sets
 * the user-level alwaysByMobile flag.
 */
package com.vellavio.music.audio.service

import android.app.Activity
import com.vellavio.music.R
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.DialogUtils

internal class JudgeShowFlowRunnable(private val service:AudioPlayerService, private val activity: Activity, val click:AudioPlayerService.OnFlowButtonClick) : Runnable {
    override fun run() {
        if (service.showFlowDialog == null) {
            service. showFlowDialog = DialogUtils.showFlowDialog(activity, service.getString(R.string.text_flow_title), service.getString(R.string.text_flow_content),
                    service.getString(R.string.text_flow_one), service.getString(R.string.text_flow_always), object : DialogUtils.OnDialogButtonClick {
                override fun onConfirmButtonClick() {
                    HPApplication.isPlayMobile = true
                    click.onFlowSure()
                }

                // The dismiss button still continues playback, and it also records alwaysByMobile.
                override fun onDissmissButtonClick() {
                    click.onFlowSure()
                    UserHelper.alwaysByMobile = true
                }
            })
        }
        // The isShowing check keeps an already visible dialog from being shown again.
        if (service.showFlowDialog != null && service.showFlowDialog!!.isShowing == false) {
            service.showFlowDialog?.show()
        }
    }
}
