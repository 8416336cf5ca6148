/*
 * Runs the mobile-number sign-in screen. The code button checks the number and requests an SMS on
 * the io scheduler; on code 0 it starts a 60-tick countdown that keeps the button disabled. The
 * submit button goes to SubmitClickListener, and the password link swaps to PasswordLoginActivity.
 * Each Rx subscription is kept in a field and disposed in onDestroy.
 */
package com.vellavio.music.login

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Sign-in or sign-up with the mobile number and an SMS code (the server opens an account for a new number).
 */
open class RegisterActivity : BaseActivity() {
    private var msgCodeDisposable: Disposable? = null
    private var smsSendDisposable: Disposable? = null
    /**
     * Internal and never assigned in this class; code elsewhere in the package can store its
     * request here, so that onDestroy disposes it with the other two.
     */
    internal var submitDisposable: Disposable? = null

    override fun layoutResId(): Int {
        return R.layout.activity_register
    }

    override fun initDataAndEvent() {
        setWakeuper(false)
        StringUtil.setEditTextInputSpace(findViewById(R.id.edt_mobile))
        findViewById<TextView>(R.id.txt_action_verify).setOnClickListener { smsSend() }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(SubmitClickListener(this))
        findViewById<TextView>(R.id.tv_password_login).setOnClickListener {
            startActivity(Intent(this, PasswordLoginActivity::class.java))
            finish()
        }
        findViewById<android.view.View>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun loadData(isRestoreInstance: Boolean) {}

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    private fun smsSend() {
        hideKeyboard(this)
        val mobile = findViewById<EditText>(R.id.edt_mobile).text.toString().trim()
        // Only the trimmed length is checked: 13800000000 passes, while 10 or 12 characters show a
        // toast and send nothing.
        if (mobile.length != 11) {
            ToastUtil.showToast(getString(R.string.toast_edt_mobile))
            return
        }
        val map = HashMap<String, String?>()
        map["type"] = "login"
        map["mobile"] = mobile
        showLoading(getString(R.string.text_sumbit_load))
        // Results arrive on the main thread, where the toasts and views are touched. hideLoading
        // runs on success and on error, so the dialog closes either way.
        smsSendDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java).smsSend(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // Any other code shows the server's msg and leaves the button enabled for a retry.
                if (it.code == 0) {
                    smsCodeCountdown()
                } else {
                    ToastUtil.showToast(it.msg)
                }
            }, {
                hideLoading()
                ToastUtil.showToast(it.message)
            })
    }

    /**
     * The code button shows 60s .. 1s and is disabled while it counts down.
     */
    private fun smsCodeCountdown() {
        val verify = findViewById<TextView>(R.id.txt_action_verify)
        verify.isEnabled = false
        // interval emits 0 at once and then once a second. take(60) ends the stream after the 60th
        // tick, about 59 seconds in, and its completion re-enables the button with the resend
        // text. observeOn is needed because interval ticks on a background scheduler.
        msgCodeDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(60)
            .map(SmsCodeCountdownMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ verify.text = it + "s" }, SmsCodeErrorConsumer) {
                verify.isEnabled = true
                verify.text = getString(R.string.text_resend)
            }
    }

    override fun onDestroy() {
        smsSendDisposable?.dispose()
        submitDisposable?.dispose()
        msgCodeDisposable?.dispose()
        super.onDestroy()
    }
}
