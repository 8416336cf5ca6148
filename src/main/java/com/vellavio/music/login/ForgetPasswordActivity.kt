/*
 * Runs a password-reset screen with three modes held in resetType: 1 for phone, 2 for e-mail (the
 * default) and 3 for account name with a security question. The type popup switches modes and
 * clears the phone/e-mail, code and password fields. In phone or e-mail mode smsSend requests a
 * code and smsCodeType runs a 60-second resend countdown; in account mode getUserQuestion must
 * load the question before sumbitPwd will submit. sumbitPwd checks the fields for the current
 * mode, then the passwords, and calls forgetPwd. On success showSuccess shows the success layout,
 * and updateTimerThread posts a LoginBean with the new credentials on EventBus and closes the
 * screen; onDestroy disposes the stored subscriptions and clears the handler.
 */
package com.vellavio.music.login

import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.bean.LoginBean
import com.vellavio.music.chs.dialog.RegisterSelectPopup
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus

class ForgetPasswordActivity :BaseActivity() {
    override fun loadData(isRestoreInstance: Boolean) {}
    override fun isShowMusicMenu() = false
    override fun isShowMusicMarginBottom() = false

    /**
     * Holds the resend countdown started by smsCodeType; it is disposed before each restart and in
     * onDestroy.
     */
    private var msgCodeDispoable: Disposable? = null
    private var smsSendDisposable: Disposable? = null
    /**
     * Set only by a successful getUserQuestion and sent as questionId in account mode; it stays 0
     * until then.
     */
    private var questionId:Int = 0
    private var selectPopup:RegisterSelectPopup?=null
    var tvSecond: TextView? = null
    /**
     * 1 is phone, 2 is e-mail and 3 is account, set by the popup's onClick; the default 2 makes
     * initHint show the e-mail label and hint.
     */
    var resetType = 2
    /**
     * Seconds left before the success screen closes by itself, counted down by updateTimerThread
     * in steps of interval milliseconds.
     */
    private var startTime = 3L
    private val interval = 1000
    private val customHandler = Handler()

    /**
     * Filled only after forgetPwd succeeds, so the LoginBean posted on leaving carries the account
     * and the new password.
     */
    private var loginAccount = ""
    private var loginPwd = ""

    /**
     * With startTime 3 the runs show 3, 2 and 1 one second apart; the fourth run sees 0, posts the
     * LoginBean and finishes. The decrement after the branch leaves startTime at -1, and nothing
     * re-posts the runnable.
     */
    private val updateTimerThread: Runnable = object : Runnable {
        override fun run() {
            if (startTime <= 0) {
                EventBus.getDefault().post(LoginBean(loginAccount,loginPwd))
                finish()
            }else{
                val second: String? = getString(R.string.enter_auto)
                // The enter_auto string must hold one format slot that takes the remaining
                // seconds.
                tvSecond?.text = String.format(second!!,startTime)
                customHandler.postDelayed(this, interval.toLong())
            }
            startTime--
        }
    }
    override fun layoutResId(): Int {
        return R.layout.activity_forget_password
    }

    /**
     * Wires each input's focus background, the type popup, the code, submit and question buttons,
     * and the two password-visibility toggles.
     */
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.black),false)
        initHint()
        editFocus(findViewById(R.id.edt_mobile))
        editFocus(findViewById(R.id.edit_pwd))
        editFocus(findViewById(R.id.edit_pwd_again))
        editFocus(findViewById(R.id.edt_answer))

        StringUtil.setEditTextInputSpace( findViewById(R.id.edt_mobile))
        StringUtil.setEditTextInputSpace( findViewById(R.id.edit_pwd))
        StringUtil.setEditTextInputSpace( findViewById(R.id.edit_pwd_again))

        StringUtil.setAccountFilter(findViewById(R.id.edt_account))
        // The code and account inputs sit inside LinearLayouts, so the focus state is drawn on the
        // wrapping line_verify and line_account rather than on the EditText.
        findViewById<EditText>(R.id.edt_verify).setOnFocusChangeListener{ _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.line_verify).setBackgroundResource(R.drawable.bg_edit_password_focused)
            } else {
                findViewById<LinearLayout>(R.id.line_verify).setBackgroundResource(R.drawable.bg_edit_password_normal)
            }
        }

        findViewById<EditText>(R.id.edt_account).setOnFocusChangeListener{ _, b ->
            if (b) {
                findViewById<LinearLayout>(R.id.line_account).setBackgroundResource(R.drawable.bg_edit_password_focused)
            } else {
                findViewById<LinearLayout>(R.id.line_account).setBackgroundResource(R.drawable.bg_edit_password_normal)
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.line_select).setOnClickListener {
            // The popup is built on the first tap and cached in selectPopup, so the listener and
            // its mode switching are created only once.
            var popup = selectPopup?: run {
                RegisterSelectPopup(this, onItemClickListener = object : RegisterSelectPopup.OnItemClickListener {
                    override fun onClick(str: String) {
                        findViewById<TextView>(R.id.tv_type).text = str
                        clearEdit()
                        // The mode is chosen by comparing the shown label with the resource
                        // strings; any label other than account or email falls through to phone
                        // mode (resetType 1).
                        if (str == getString(R.string.account)) {
                            resetType = 3
                            findViewById<LinearLayout>(R.id.line_account).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.edt_mobile).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.line_verify).visibility = View.GONE
                        }else if (str == getString(R.string.email)) {
                            resetType = 2
                            findViewById<LinearLayout>(R.id.line_account).visibility = View.GONE
                            findViewById<EditText>(R.id.edt_mobile).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.line_verify).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.edt_mobile).hint = getString(R.string.hint_email_ddress)
                        } else {
                            resetType = 1
                            findViewById<LinearLayout>(R.id.line_account).visibility = View.GONE
                            findViewById<EditText>(R.id.edt_mobile).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.line_verify).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.edt_mobile).hint = getString(R.string.hint_edt_mobile)
                        }
                    }
                }, type = "forget").run {
                    selectPopup = this
                    this
                }
            }
            // Passes the label currently shown, so the popup can mark the current mode.
            popup.setSelect(findViewById<TextView>(R.id.tv_type).text.toString().trim())
            popup.showBelowAnchor(findViewById<LinearLayout>(R.id.line_select))
        }

        findViewById<TextView>(R.id.txt_action_verify).setOnClickListener {
            smsSend()
        }

        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            sumbitPwd()
        }

        findViewById<ImageView>(R.id.iv_pwd_status).setOnClickListener{
            togglePasswordVisibility(findViewById<EditText>(R.id.edit_pwd),findViewById<ImageView>(R.id.iv_pwd_status))
        }

        findViewById<ImageView>(R.id.iv_pwd_status_again).setOnClickListener{
            togglePasswordVisibility(findViewById<EditText>(R.id.edit_pwd_again),findViewById<ImageView>(R.id.iv_pwd_status_again))
        }

        findViewById<TextView>(R.id.txt_get_secret).setOnClickListener{
            getUserQuestion()
        }
    }

    fun initHint(){
        findViewById<TextView>(R.id.tv_type).text = getString(if (resetType == 1) R.string.phone else R.string.email)
        findViewById<EditText>(R.id.edt_mobile).hint = getString(if (resetType == 1) R.string.hint_edt_mobile else R.string.hint_email_ddress)
    }

    /**
     * Checks the phone or e-mail input for the current mode and requests a code. The value is sent
     * under the "mobile" key in both modes.
     */
    private fun smsSend() {
        hideKeyboard(this)
        val mobile = findViewById<EditText>(R.id.edt_mobile).text.toString().trim()
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(getString(if (resetType == 1) R.string.hint_edt_mobile  else R.string.hint_email_ddress))
            editError(findViewById<EditText>(R.id.edt_mobile))
            return
        }
        if (resetType == 1 &&!isPhoneRegex(mobile)) {
            ToastUtil.showToast(getString(R.string.error_mobile))
            editError(findViewById<EditText>(R.id.edt_mobile))
            return
        }
        if (resetType == 2 && !StringUtil.isEmail(mobile)) {
            ToastUtil.showToast(getString(R.string.error_email))
            editError(findViewById<EditText>(R.id.edt_mobile))
            return
        }
        val map: MutableMap<String, String> = HashMap()
        map["type"] = "forgetPassword"
        map["mobile"] = mobile
        showLoading(getString(R.string.text_sumbit_load))
        smsSendDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java).smsSend(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // Codes 0 and 2100 both start the countdown. Any other code makes the button
                    // usable again and labels it as resend, and the server message is toasted in
                    // every case.
                    when (it.code) {
                        0 -> {
                            smsCodeType()
                        }
                        2100 -> {
                            smsCodeType()
                        }
                        else -> {
                            setTvGetCodeStatus(true, 1f)
                            findViewById<TextView>(R.id.txt_action_verify).text =getString(R.string.text_resend)
                        }
                    }
                    ToastUtil.showToast(it.msg)
                }, {
                    hideLoading()
                    setTvGetCodeStatus(true, 1f)
                    findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
                })
    }

    /**
     * Checks come in a fixed order: the account-mode or code-mode fields first, then the new
     * password and its repeat. The first failure toasts, marks the field and returns before any
     * request.
     */
    private fun sumbitPwd() {
        hideKeyboard(this)
        val password = findViewById<EditText>(R.id.edit_pwd).text.toString().trim()
        val passwordAgain = findViewById<EditText>(R.id.edit_pwd_again).text.toString().trim()
        var account = ""
        val map: MutableMap<String, String> = HashMap()
        if (resetType == 3) {
            //通过账号 重置密码
            account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
            val verify = findViewById<EditText>(R.id.edt_answer).text.toString().trim()
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(findViewById<EditText>(R.id.edt_account).hint.toString().trim())
                editError(findViewById<LinearLayout>(R.id.line_account))
                return
            }
           if (StringUtil.isPureNumber(account)){
                ToastUtil.showToast(getString(R.string.pure_number_account))
                editError(findViewById<LinearLayout>(R.id.line_account))
                return
            }
            // line_answer becomes visible only after getUserQuestion succeeds, so account mode
            // cannot submit until a question has been loaded.
            if (findViewById<LinearLayout>(R.id.line_answer).visibility == View.GONE){
                ToastUtil.showToast(getString(R.string.toast_get_security))
                return
            }
            if (TextUtils.isEmpty(verify)) {
                ToastUtil.showToast(findViewById<EditText>(R.id.edt_answer).hint.toString())
                editError(findViewById<EditText>(R.id.edt_answer))
                return
            }
            map["questionId"] = questionId.toString()
            map["answer"] = verify
        }else{
            //通过手机或邮箱 重置密码
            account = findViewById<EditText>(R.id.edt_mobile).text.toString().trim()
            val verify = findViewById<EditText>(R.id.edt_verify).text.toString().trim()
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showToast(getString(if (resetType == 1) R.string.hint_edt_mobile else R.string.hint_email_ddress))
                editError(findViewById<EditText>(R.id.edt_mobile))
                return
            }
            if (resetType == 1 && !isPhoneRegex(account)) {
                ToastUtil.showToast(getString(R.string.error_mobile))
                editError(findViewById<EditText>(R.id.edt_mobile))
                return
            }
            if (resetType == 2 &&!StringUtil.isEmail(account)) {
                ToastUtil.showToast(getString(R.string.error_email))
                editError(findViewById<EditText>(R.id.edt_mobile))
                return
            }
            if (TextUtils.isEmpty(verify)) {
                ToastUtil.showToast(getString(R.string.hint_edt_verify))
                editError(findViewById<LinearLayout>(R.id.line_verify))
                return
            }
            map["code"] = verify
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getString(R.string.hint_new_password))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        // Length is counted after trim and must be 6 to 12 inclusive; for example "abc12" (5) and
        // a 13-character password are both rejected.
        if (password.length < 6 || password.length > 12) {
            ToastUtil.showToast(getString(R.string.tip_password_rule))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            ToastUtil.showToast(getString(R.string.hint_new_password_again))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        }
        if (password != passwordAgain){
            ToastUtil.showToast(getString(R.string.toast_password_again_error))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        }
        // Whichever branch ran adds its own fields (questionId and answer, or code); the account,
        // password and repeatPassword keys are added in both modes.
        map["account"] = account
        map["password"] = password
        map["repeatPassword"] = passwordAgain
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).forgetPwd(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoading()
                    // Only errcode 0 stores the credentials and shows the success screen; the
                    // server message is toasted either way.
                    if (it.errcode==0){
                        loginAccount = account
                        loginPwd = password
                        showSuccess()
                    }
                    ToastUtil.showToast(it.msg)

                }, {
                    hideLoading()
                    ToastUtil.showToast(it.localizedMessage ?: it.toString())
                })
    }

    /**
     * Loads the security question for the typed account name and reveals the answer row. It uses
     * the same empty and pure-number account checks as sumbitPwd's account mode.
     */
    private fun getUserQuestion() {
        hideKeyboard(this)
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(findViewById<EditText>(R.id.edt_account).hint.toString().trim())
            editError(findViewById<LinearLayout>(R.id.line_account))
            return
        }
        if (StringUtil.isPureNumber(account)){
            ToastUtil.showToast(getString(R.string.pure_number_account))
            editError(findViewById<LinearLayout>(R.id.line_account))
            return
        }
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getNoLoginUserQuestion(account)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                hideLoading()
                if (it.errcode==0){
                    findViewById<LinearLayout>(R.id.line_answer).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_question).text = it.data.questionTitle
                    questionId = it.data.id
                }else{
                    ToastUtil.showToast(it.msg)
                }
            }, {
                hideLoading()
            })
    }

    private fun smsCodeType() {
        msgCodeDispoable?.dispose()
        // interval emits 0, 1, 2 and so on, beginning at once, and take(60) stops after 0..59. The
        // map turns these into 60..1, so the label runs "60s" down to "1s". The completion
        // callback then re-enables the button and sets the resend text.
        msgCodeDispoable = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation()).take(60)
            .map { (60 - it).toString() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                findViewById<TextView>(R.id.txt_action_verify).text = it.toString() + "s"
            }, { }) {
                setTvGetCodeStatus(true, 1f)
                findViewById<TextView>(R.id.txt_action_verify).isEnabled = true
                findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
            }
    }

    /**
     * Hides the form, shows the success layout and starts updateTimerThread with no delay.
     * tv_enter posts the same LoginBean at once, so the user need not wait for the countdown.
     */
    fun showSuccess(){
        findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
        findViewById<View>(R.id.layout_success).visibility = View.VISIBLE
        tvSecond = findViewById<View>(R.id.layout_success)?.findViewById<TextView>(R.id.change_second)
        findViewById<View>(R.id.layout_success)?.findViewById<TextView>(R.id.change_tip)?.text = getString(R.string.password_change_success)
        customHandler.postDelayed(updateTimerThread, 0)
        findViewById<View>(R.id.layout_success)?.findViewById<TextView>(R.id.tv_enter)?.setOnClickListener{
            EventBus.getDefault().post(LoginBean(loginAccount,loginPwd))
            finish()
        }
    }

    /**
     * Called with (true, 1f) to make the code button usable and fully opaque; the defaults give a
     * disabled, 0.6-alpha button.
     */
    private fun setTvGetCodeStatus(isEnabled: Boolean = false, alpha: Float = 0.6f) {
        findViewById<TextView>(R.id.txt_action_verify).isEnabled = isEnabled
        findViewById<TextView>(R.id.txt_action_verify).alpha = alpha
    }

    /**
     * Accepts only 11-character strings starting with "1", and also requires StringUtil.checkRegex
     * to pass.
     */
    private fun isPhoneRegex(account: String) = account.length == 11 &&  account.startsWith("1") && StringUtil.checkRegex(account)

    private fun editFocus(editText: EditText) {
        editText.setOnFocusChangeListener { _, b ->
            if (b) {
                editText.setBackgroundResource(R.drawable.bg_edit_password_focused)
            } else {
                editText.setBackgroundResource(R.drawable.bg_edit_password_normal)
            }
        }
    }

    /**
     * clearFocus comes first because losing focus fires the focus listener, which sets the normal
     * background. Setting the error background afterwards keeps it from being replaced.
     */
    private fun editError(view: View) {
        view.clearFocus()
        view.setBackgroundResource(R.drawable.bg_edit_password_error)
    }

    /**
     * Clears the phone/e-mail, code and both password inputs; the account and answer inputs keep
     * their text.
     */
    internal fun clearEdit() {
        findViewById<EditText>(R.id.edt_mobile).setText("")
        findViewById<EditText>(R.id.edt_verify).setText("")
        findViewById<EditText>(R.id.edit_pwd).setText("")
        findViewById<EditText>(R.id.edit_pwd_again).setText("")
    }

    /**
     * Removing all handler callbacks stops a pending updateTimerThread from posting the LoginBean
     * or calling finish after the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        smsSendDisposable?.dispose()
        msgCodeDispoable?.dispose()
        customHandler.removeCallbacksAndMessages(null)
    }
}
