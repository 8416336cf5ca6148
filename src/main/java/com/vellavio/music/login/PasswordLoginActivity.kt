/*
 * Signs a user in with an account and password. On start it restores the saved account, password
 * and remember choice from UserHelper. It then checks the input and the agreement box, and calls
 * ServiceApi.loginPwd off the main thread. On success it stores the token, user and devices, posts
 * refresh events and opens MainActivity. A LoginBean posted on EventBus fills the fields and runs
 * the same login. The EventBus registration and the pending request are both released in
 * onDestroy.
 */
package com.vellavio.music.login

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.bean.LoginAndUserBean
import com.vellavio.music.bean.LoginBean
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.user.UserHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_password_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PasswordLoginActivity : BaseActivity() {
    override fun loadData(isRestoreInstance: Boolean) {}
    override fun isShowMusicMenu() = false
    override fun isShowMusicMarginBottom() = false
    /**
     * Holds the pending login request so onDestroy can dispose it; each passwordLogin call
     * replaces it.
     */
    private var loginDisposable: Disposable? = null


    override fun initDataAndEvent() {
        // This registration is what lets onEvent receive LoginBean posts; onDestroy removes it.
        EventBus.getDefault().register(this)
        setStatusBarColor(resources.getColor(R.color.black), false)

        close.setColorFilter(resources.getColor(R.color.white))

        //协议文字处理
        initxieyi()
        reset_pwd.text = "${resources.getString(R.string.text_forget_pwd)}?"
        // Values saved by an earlier successful login; the saved password is empty unless remember
        // was checked then.
        edt_mobile.setText(UserHelper.account)
        edt_pwd.setText(UserHelper.password)
        cb_remember.isChecked = UserHelper.getRemember()
        StringUtil.setEditTextInputSpace(edt_mobile)
        StringUtil.setEditTextInputSpace(edt_pwd)

        rl_close.setOnClickListener { finish() }
        close.setOnClickListener { finish() }
        reset_pwd.setOnClickListener {
            startActivity(Intent(this, ForgetPasswordActivity::class.java))
        }

        verify_login.setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }

        tv_register_login.setOnClickListener {
            passwordLogin()
        }

        register_email.setOnClickListener {
            startActivity(Intent(this, RegisterEmailActivity::class.java))
        }


        // The whole row toggles the box, and the new state is saved in UserHelper first, so the
        // stored choice and the checkbox match.
        line_remember.setOnClickListener {
            val isChecked = !cb_remember.isChecked
            UserHelper.rememberFunction(isChecked)
            cb_remember.isChecked = isChecked
        }
        iv_pwd_status.setOnClickListener {
            togglePasswordVisibility(edt_pwd, iv_pwd_status)
        }
    }



    /**
     * Checks the empty account, then the empty password, then the agreement box; the first failure
     * shows a toast and no request is sent. Input is trimmed, so "   " counts as empty.
     */
    private fun passwordLogin() {
        hideKeyboard(this@PasswordLoginActivity)
        val account = edt_mobile.text.toString().trim()
        val password = edt_pwd.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(getString(R.string.hint_email_mobile))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getString(R.string.hint_edt_pwd))
            return
        }

        if (!cbox.isChecked) {
            ToastUtil.showToast(getString(R.string.text_please_agress_register))
            return
        }
        val map = HashMap<String, String>()
        map["account"] = account
        map["password"] = password
        showLoading(getString(R.string.logging))
        // The request runs on the IO scheduler and results come back on the main thread, where
        // views and toasts can be used.
        loginDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java)
            .loginPwd(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                // errcode 0 stores the session before posting REFRESH_USER_INFO and
                // "RefreshDevice", so subscribers read the new data; any other code shows the
                // server message and stays on this screen.
                if (it.errcode == 0) {
                    UserHelper.rememberAccount(account)
                    // An empty string replaces the saved password when remember is off, so the
                    // next visit fills in only the account.
                    UserHelper.rememberPassword(if (cb_remember.isChecked) password else "")
                    UserHelper.setAuthReg((it.data as LoginAndUserBean).token)
                    UserHelper.setUserInfo((it.data as LoginAndUserBean).user)
                    UserHelper.setUserDevices((it.data as LoginAndUserBean).devices)
                    EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
                    UserHelper.rememberLoginType(2)
                    EventBus.getDefault().post("RefreshDevice")
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                } else {
                    ToastUtil.showToast(it.msg)
                }
            }, {
                // Network or parsing failures also close the loading dialog and show the error
                // message.
                hideLoading()
                ToastUtil.showToast(it.message)
            })
    }

    override fun layoutResId(): Int {
        return R.layout.activity_password_login
    }

    /**
     * Rejects any length other than 11 and any first character other than "1" before calling
     * StringUtil.checkRegex; for example, a 10-character input returns false at once.
     */
    private fun isPhoneRegex(mobile: String): Boolean {
        if (mobile.length != 11) {
            return false
        }
        if (!mobile.startsWith("1")) {
            return false
        }
        return StringUtil.checkRegex(mobile)
    }


    /**
     *  协议文字
     */
    private fun initxieyi() {
        val share = getString(R.string.text_login_protocol1)
        val share1 = getString(R.string.text_register_protocol2)


        val s = SpannableString(share + share1)
        s.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                //设置颜色
                ds.linkColor = ContextCompat.getColor(this@PasswordLoginActivity, R.color.user_1da1f2trans)
                //设置下划线
                ds.isUnderlineText = true
            }
            override fun onClick(view: View) {
                MyWebViewActivity.start(this@PasswordLoginActivity,  "https://vendor-site.example//useragreement.html", getString(R.string.text_register_protocol2))
            }
        }, share.length, (share + share1).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_protocol.text = s
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * 收到账号密码后自动填充并登录
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(loginBean: LoginBean) {
        val account = loginBean.account
        val password = loginBean.password
        // Checks the agreement box so the automatic login is not stopped by the agreement check in
        // passwordLogin.
        cbox.isChecked = true
        edt_mobile.setText(account)
        edt_pwd.setText(password)
        passwordLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Disposing stops the subscribe callbacks from touching views or starting activities after
        // this screen is destroyed.
        loginDisposable?.dispose()
    }
}
