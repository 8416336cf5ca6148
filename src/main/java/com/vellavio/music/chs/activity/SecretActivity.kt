/*
 * Shows the privacy agreement screen and reports the user's choice to the activity that started it
 * through result codes. Agreeing, either directly or from the confirmation dialog, stores a
 * "hasAgreeSecret" flag and returns code 43. Declining opens a dialog whose cancel returns code
 * 44. Three text buttons open the agreement pages in a web view.
 */
package com.vellavio.music.chs.activity

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.dialog.SecretDialog
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.utils.SharedPreferencesUtil as SPUtil
import com.ruffian.library.widget.RTextView

class SecretActivity : BaseActivity() {
    companion object {
         /**
          * startProtocol uses 42 as the request code, so the caller's onActivityResult can match
          * it and then read 43 or 44 as the result code.
          */
         val SECRET_PAGE_REQUEST_CODE = 42//requestCode
         val SECRET_PAGE_REQUEST_OK_CODE = 43//协议同意 code
         val SECRET_PAGE_REQUEST_FAILURE_CODE = 44//协议不同意 code

        fun startProtocol(context: Activity) {
            context.startActivityForResult(
                Intent(context, SecretActivity::class.java),
                SECRET_PAGE_REQUEST_CODE
            )
        }
    }


    /**
     * Created on the first decline click and reused for later clicks.
     */
    private var secretDialog: SecretDialog? = null
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.transparent));
        initView()
    }

    private fun initView() {
        findViewById<RTextView>(R.id.user_secret_no_agree).setOnClickListener {
            if (secretDialog == null) {
                secretDialog = SecretDialog(
                    this,
                    object : SecretDialog.OnSecretDialogListener {
                        override fun onCancel() {
                            setResult(SECRET_PAGE_REQUEST_FAILURE_CODE)
                            finish()
                        }
                        override fun onSure() {
                            agreeAction()
                        }

                    })

                secretDialog!!.show()
            } else {
                secretDialog!!.show()
            }
        }


        findViewById<RTextView>(R.id.user_secret_agree).setOnClickListener {
            agreeAction()
        }

        findViewById<TextView>(R.id.user_use_btn).setOnClickListener {
            MyWebViewActivity.start(this,"https://vendor.example//useragreement.html","用户协议")
        }
        findViewById<TextView>(R.id.user_secret_protect_btn).setOnClickListener {
            MyWebViewActivity.start(this,"https://vendor.example//privacy.html","隐私协议")
        }

        findViewById<TextView>(R.id.user_vip_btn).setOnClickListener {
            MyWebViewActivity.start(this,"https://vendor.example//vipuseragreement.html","会员协议")
        }

    }

    /**
     * Stores the flag as the string "true" before setting the result, so it is saved before the
     * caller sees code 43.
     */
    fun agreeAction() {
        SPUtil.getsInstance().put("hasAgreeSecret", "true")
        setResult(SECRET_PAGE_REQUEST_OK_CODE)
        finish()
    }


    /**
     * This screen has nothing to load, with or without restored state.
     */
    override fun loadData(isRestoreInstance: Boolean) {
    }

    override fun isShowMusicMenu(): Boolean = false

    override fun isShowMusicMarginBottom(): Boolean = false

    override fun layoutResId(): Int {
        return R.layout.user_activity_secret
    }
}
