/*
 * Acts as the launch screen: it shows the welcome layout, waits one second, then routes the user.
 * An empty stored "hasAgreeSecret" opens the protocol page through SecretActivity. Otherwise,
 * depending on UserHelper.showDialog, it shows a warning dialog or opens MainActivity directly.
 * The delayed message runs through handle. The protocol page's outcome comes back through
 * onActivityResult.
 */
package com.vellavio.music.chs.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Process
import android.view.Window

import com.vellavio.music.R
import com.vellavio.music.chs.dialog.WarningDialogFragment
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.utils.SharedPreferencesUtil as SPUtil
import com.vellavio.music.user.UserHelper

class AdLoadingActivity : Activity() {
    /**
     * Only what == 2 is acted on, and returning false also lets the Handler's own handleMessage
     * see the message.
     */
    val handle = Handler { msg ->
        if (msg.what == 2) {
            if(SPUtil.getsInstance().getString("hasAgreeSecret", "") == "") {
                SecretActivity.startProtocol(this@AdLoadingActivity)

            } else {
                doInit()
                if (UserHelper.showDialog) {
                    showHintDialog()
                } else {
                    gotoMain()
                }
            }
        }
        false
    }

   fun doInit() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.chs_welcome)
        // A screen that is not the root of its task, or one brought to the front, finishes before
        // posting the message, so the routing never runs twice.
        if (!isTaskRoot) {
            finish()
            return
        }

        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }

        val msg = Message()
        msg.what = 2
        handle.sendMessageDelayed(msg, 1000)
    }

    fun initUM(umAppKey:String, channel:String){

    }

    /**
     * A result equal to SECRET_PAGE_REQUEST_OK_CODE goes straight to the dialog regardless of
     * showDialog. Any other result finishes and ends the whole process.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == SecretActivity.SECRET_PAGE_REQUEST_OK_CODE) {
            doInit()
            showHintDialog()
        } else {
            finish()
            Process.killProcess(Process.myPid())
            System.exit(0)
        }
    }

    fun showHintDialog() {
        val hintDialogFragment = WarningDialogFragment()
        hintDialogFragment.show(fragmentManager, "")
        // Declining only finishes this screen. Confirming stores remindNoMore into
        // UserHelper.showDialog, which the next launch reads in handle.
        hintDialogFragment.OnSetOnClickDialogListener { remindNoMore, isConfirm ->
            if (!isConfirm) {
                finish()
            } else {
                UserHelper.showDialog = (remindNoMore)
                gotoMain()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending message so the routing cannot run after the screen is gone.
        handle.removeCallbacksAndMessages(null)
    }

    private fun gotoMain() {
        MainActivity.start(this)
        finish()
        overridePendingTransition(R.anim.activity_show_in, R.anim.activity_show_out)
    }
}
