/*
 * Lets a user register either by email with an emailed verification code or by username with a
 * security question and answer, then shows a success panel that passes the new credentials on. The
 * type popup sets resetType to 2 (email) or 3 (username) and switches which inputs are visible.
 * The submit button dispatches on that value to sumbitPwd or registerUsername. Each path checks
 * its fields in a fixed order and stops at the first failure with a toast and an error background,
 * then posts a form map through ServiceApi on the IO scheduler and handles the reply on the main
 * thread. On success the credentials go into loginAccount and loginPwd, and showSuccess starts a
 * Handler countdown that, like the enter button, posts them in a LoginBean on the default EventBus
 * and finishes.
 */
package com.vellavio.music.login

import android.content.Context
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.ui.MyWebViewActivity
import com.vellavio.music.bean.LoginBean
import com.vellavio.music.bean.SecurityBean
import com.vellavio.music.chs.dialog.RegisterSelectPopup
import com.vellavio.music.view.dialog.SecurityBottomDialog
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
import org.greenrobot.eventbus.EventBus

/**
 * 邮箱/用户名注册
 */
class RegisterEmailActivity : BaseActivity() {
    /**
     * Data loading is left empty, and the screen hides both the music menu and its bottom margin.
     */
    override fun loadData(isRestoreInstance: Boolean) {}
    override fun isShowMusicMenu() = false
    override fun isShowMusicMarginBottom() = false

    /**
     * Subscription of the 60-second resend countdown started by smsCodeType; it is disposed in
     * onDestroy so ticks stop writing to views once the activity is gone.
     */
    private var msgCodeDispoable: Disposable? = null
    /**
     * Subscription of the verification-code request, also disposed in onDestroy.
     */
    private var smsSendDisposable: Disposable? = null
    /**
     * Built lazily on the first tap of line_select and reused afterwards, which is why the click
     * handler checks isInitialized first.
     */
    private lateinit var selectPopup: RegisterSelectPopup
    /**
     * Countdown label inside the success layout; it stays null until showSuccess looks it up, so
     * the timer writes to it through a safe call.
     */
    var tvSecond: TextView? = null
    /**
     * A value of 2 selects the email form and 3 the username form; the submit button reads it to
     * choose the request.
     */
    var resetType = 2//默认邮箱注册
    /**
     * Seconds left on the success panel before it continues on its own; each run of
     * updateTimerThread decrements it once.
     */
    private var startTime = 3L  // 倒计时秒数
    /**
     * Delay in milliseconds between runs of updateTimerThread.
     */
    private val interval = 1000
    /**
     * Runs updateTimerThread on the looper of the thread that built the activity; onDestroy
     * removes all of its callbacks.
     */
    private val customHandler: Handler = Handler()
    /**
     * Filled only when a registration reply succeeds, and carried in the LoginBean posted when the
     * screen leaves.
     */
    private var loginAccount = ""
    private var loginPwd = ""
    override fun layoutResId(): Int {
        return R.layout.activity_register_email
    }

    /**
     * Shows the remaining seconds and reschedules itself each second until startTime reaches 0,
     * then posts the stored credentials and finishes. With startTime 3 it shows 3 at once, 2 after
     * one second and 1 after two, and at three seconds it posts and finishes. The decrement runs
     * after either branch.
     */
    private val updateTimerThread: Runnable = object : Runnable {
        override fun run() {
            if (startTime <= 0) {
                EventBus.getDefault().post(LoginBean(loginAccount, loginPwd))
                finish()
            } else {
                tvSecond?.run {
                    // enter_auto is used as a format string, with the seconds count as its
                    // argument.
                    text = String.format(getString(R.string.enter_auto), startTime)
                }
                customHandler.postDelayed(this, interval.toLong())
            }
            startTime--
        }
    }

    /**
     * Wires every listener once: focus backgrounds, input filters, back, code request, submit,
     * password visibility, the type popup and the question picker.
     */
    override fun initDataAndEvent() {
        setStatusBarColor(resources.getColor(R.color.black), false)
        initxieyi()
        editFocus(findViewById(R.id.edt_email))
        editFocus(findViewById(R.id.edit_pwd))
        editFocus(findViewById(R.id.edit_pwd_again))
        editFocus(findViewById(R.id.edit_question))
        StringUtil.setAccountFilter(findViewById(R.id.edt_account))
        // setEditTextInputSpace is applied only to the email field and the two password fields;
        // edt_account gets setAccountFilter instead.
        StringUtil.setEditTextInputSpace(findViewById(R.id.edt_email))
        StringUtil.setEditTextInputSpace(findViewById(R.id.edit_pwd))
        StringUtil.setEditTextInputSpace(findViewById(R.id.edit_pwd_again))
        // The code field sets the background on its row line_verify, not on the EditText itself.
        findViewById<EditText>(R.id.edt_verify).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    findViewById<LinearLayout>(R.id.line_verify).setBackgroundResource(R.drawable.bg_edit_password_focused)
                } else {
                    findViewById<LinearLayout>(R.id.line_verify).setBackgroundResource(R.drawable.bg_edit_password_normal)
                }
            }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.txt_action_verify).setOnClickListener {
            smsSend()
        }
        // Submit branches on resetType: 3 registers by username, and any other value registers by
        // email.
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            if (resetType == 3) {
                registerUsername()
            } else {
                sumbitPwd()
            }
        }
        // Each eye icon toggles only its own password field through togglePasswordVisibility.
        findViewById<ImageView>(R.id.iv_pwd_status).setOnClickListener { v ->
            val editText = findViewById<EditText>(R.id.edit_pwd)
            val imageView = findViewById<ImageView>(R.id.iv_pwd_status)
            togglePasswordVisibility(editText, imageView)
        }
        findViewById<ImageView>(R.id.iv_pwd_status_again).setOnClickListener { v ->
            val editText = findViewById<EditText>(R.id.edit_pwd_again)
            val imageView = findViewById<ImageView>(R.id.iv_pwd_status_again)
            togglePasswordVisibility(editText, imageView)
        }

        // The popup callback switches the form. Choosing the R.string.account text enters username
        // mode: the email and code rows are hidden, and the question row, account field and tip
        // are shown. Any other choice restores email mode.
        findViewById<LinearLayout>(R.id.line_select).setOnClickListener { v ->
            if (!::selectPopup.isInitialized) {
                selectPopup = RegisterSelectPopup(this, onItemClickListener = object :
                    RegisterSelectPopup.OnItemClickListener {
                    override fun onClick(str: String) {
                        findViewById<TextView>(R.id.tv_type).text = str
                        if (str == getString(R.string.account)) {
                            resetType = 3
                            findViewById<EditText>(R.id.edt_email).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.line_verify).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_question).visibility = View.VISIBLE
                            findViewById<EditText>(R.id.edt_account).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tip_account).visibility = View.VISIBLE
                        } else {
                            resetType = 2
                            findViewById<EditText>(R.id.edt_email).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.line_verify).visibility = View.VISIBLE
                            findViewById<LinearLayout>(R.id.ll_question).visibility = View.GONE
                            findViewById<EditText>(R.id.edt_account).visibility = View.GONE
                            findViewById<TextView>(R.id.tip_account).visibility = View.GONE
                        }
                    }
                }, type = "register")
            }
            // Before each showing, the current tv_type label is passed to setSelect, then the
            // popup is placed below line_select.
            selectPopup.let {
                it.setSelect(
                    findViewById<TextView>(R.id.tv_type).text.toString().trim()
                )
            }
            selectPopup.let { it.showBelowAnchor(findViewById(R.id.line_select)) }
        }
        // The question picker first checks the account and then fetches the question list.
        findViewById<TextView>(R.id.tv_select_security).setOnClickListener { v ->
            getSafeQuestion()
        }
    }

    //发送验证码
    var dialog: SecurityBottomDialog? = null
    /**
     * Checks that the email is present and well formed, then requests a code with type register
     * and the email under the key mobile. Reply codes 2100 and 0 both start the resend countdown.
     * Any other code, or a failed request, leaves the button enabled with the resend text. The
     * server message is toasted for every reply but not on a request failure.
     */
    private fun smsSend() {
        hideKeyboard(this)
        val edt_email = findViewById<EditText>(R.id.edt_email).text.toString().trim()
        if (TextUtils.isEmpty(edt_email)) {
            ToastUtil.showToast(getString(R.string.hint_email_ddress))
            editError(findViewById<EditText>(R.id.edt_email))
            return
        }
        if (!StringUtil.isEmail(edt_email)) {
            ToastUtil.showToast(getString(R.string.error_email))
            editError(findViewById<EditText>(R.id.edt_email))
            return
        }
        val map = HashMap<String, String>()
        map["type"] = "register"
        map["mobile"] = edt_email
        showLoading(getString(R.string.text_sumbit_load))
        smsSendDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java)
            .smsSend(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideLoading()
                when (response.code) {
                    2100 -> {
                        smsCodeType()
                    }
                    0 -> {
                        smsCodeType()
                    }
                    else -> {
                        // Full opacity and enabled state are restored, so the user can request a
                        // code again.
                        setTvGetCodeStatus(true, 1f)
                        findViewById<TextView>(R.id.txt_action_verify).text =
                            getString(R.string.text_resend)
                    }
                }
                ToastUtil.showToast(response.msg)
            }, { e ->
                hideLoading()
                setTvGetCodeStatus(true, 1f)
                findViewById<TextView>(R.id.txt_action_verify).text =
                    getString(R.string.text_resend)
            })
    }

    //注册邮箱
    private fun sumbitPwd() {
        // Checks in this order: email present and well formed, code present, password 6 to 12
        // characters after trimming, confirmation present and equal, terms box checked. For
        // example, a 5-character password stops at the length check and marks edit_pwd. The terms
        // check shows a toast but marks no field.
        hideKeyboard(this)
        val edt_email = findViewById<EditText>(R.id.edt_email).text.toString().trim()
        val edt_verify = findViewById<EditText>(R.id.edt_verify).text.toString().trim()
        val edt_pwd = findViewById<EditText>(R.id.edit_pwd).text.toString().trim()
        val edt_pwd_again = findViewById<EditText>(R.id.edit_pwd_again).text.toString().trim()
        if (TextUtils.isEmpty(edt_email)) {
            ToastUtil.showToast(getString(R.string.hint_email_ddress))
            editError(findViewById<EditText>(R.id.edt_email))
            return
        }
        if (!StringUtil.isEmail(edt_email)) {
            ToastUtil.showToast(getString(R.string.error_email))
            editError(findViewById<EditText>(R.id.edt_email))
            return
        }
        if (TextUtils.isEmpty(edt_verify)) {
            ToastUtil.showToast(getString(R.string.hint_edt_verify))
            editError(findViewById<LinearLayout>(R.id.line_verify))
            return
        }
        if (TextUtils.isEmpty(edt_pwd)) {
            ToastUtil.showToast(getString(R.string.hint_edt_pwd))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        if (edt_pwd.length < 6 || edt_pwd.length > 12) {
            ToastUtil.showToast(getString(R.string.tip_password_rule))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        if (TextUtils.isEmpty(edt_pwd_again)) {
            ToastUtil.showToast(getString(R.string.hint_edt_pwd_again))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        }
        if (edt_pwd != edt_pwd_again) {
            ToastUtil.showToast(getString(R.string.password_again_error))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        }
        if (!findViewById<CheckBox>(R.id.cbox).isChecked) {
            ToastUtil.showToast(getString(R.string.text_agress_register))
            return
        }
        // Keys follow the notes below; the trimmed values are sent as entered.
        val map = HashMap<String, String>()
        //password String
        //必选 密码
        //repeatPassword String
        //必选 重复密码
        //emailCode String
        //邮箱验证码
        map["email"] = edt_email
        map["password"] = edt_pwd
        map["repeatPassword"] = edt_pwd_again
        map["emailCode"] = edt_verify
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .registerAccount(map)
            .subscribeOn(Schedulers.io())//指定事件的发布线程
            .observeOn(AndroidSchedulers.mainThread())//指定事件的订阅线程
            .subscribe({ response ->
                hideLoading()
                // Only errcode 0 saves the credentials and swaps to the success panel; the server
                // message is toasted whatever the errcode.
                if (response.errcode == 0) {
                    loginAccount = edt_email
                    loginPwd = edt_pwd
                    showSuccess()
                }
                ToastUtil.showToast(response.msg)
            }, { e ->
                hideLoading()
                // The toast falls back to the exception's toString when it has no message.
                ToastUtil.showToast(e.message ?: e.toString())
            })
    }

    //获取安全密保问题
    private fun getSafeQuestion() {
        // The account must be non-empty and not all digits before the list is requested; the
        // request itself takes no parameters. On errcode 0 the list opens in the bottom dialog,
        // otherwise the message is toasted, and a request failure only hides the loader.
        hideKeyboard(this)
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(
                findViewById<EditText>(R.id.edt_account).hint.toString()
            )
            editError(findViewById<EditText>(R.id.edt_account))
            return
        }
        if (StringUtil.isPureNumber(account)) {
            ToastUtil.showToast(getString(R.string.pure_number_account))
            editError(findViewById<EditText>(R.id.edt_account))
            return
        }
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .getSafeQuestion()
            .subscribeOn(Schedulers.io())//指定事件的发布线程
            .observeOn(AndroidSchedulers.mainThread())//指定事件的订阅线程
            .subscribe({ response ->
                hideLoading()
                if (response.errcode == 0) {
                    val dataList: List<SecurityBean> = response.data!!
                    showBottomDialog(dataList)
                } else {
                    ToastUtil.showToast(response.msg)
                }
            }, { e ->
                hideLoading()
            })
    }

    //注册用户名
    private fun registerUsername() {
        // Checks in this order: account present and not all digits, password 6 to 12 characters,
        // confirmation present and equal, a question chosen, an answer given, terms box checked.
        // An empty account or question field shows that view's own hint as the toast.
        hideKeyboard(this)
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        val edt_pwd = findViewById<EditText>(R.id.edit_pwd).text.toString().trim()
        val edt_pwd_again = findViewById<EditText>(R.id.edit_pwd_again).text.toString().trim()
        val tv_select = findViewById<TextView>(R.id.tv_select_security).text.toString().trim()
        val tv_tv_question = findViewById<EditText>(R.id.edit_question).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(
                findViewById<EditText>(R.id.edt_account).hint.toString()
            )
            editError(findViewById<EditText>(R.id.edt_account))
            return
        }
        if (StringUtil.isPureNumber(account)) {
            ToastUtil.showToast(getString(R.string.pure_number_account))
            editError(findViewById<EditText>(R.id.edt_account))
            return
        }
        if (TextUtils.isEmpty(edt_pwd)) {
            ToastUtil.showToast(getString(R.string.hint_new_password))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        if (edt_pwd.length < 6 || edt_pwd.length > 12) {
            ToastUtil.showToast(getString(R.string.tip_password_rule))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        if (TextUtils.isEmpty(edt_pwd_again)) {
            ToastUtil.showToast(getString(R.string.hint_new_password_again))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        }
        if (edt_pwd != edt_pwd_again) {
            ToastUtil.showToast(getString(R.string.toast_password_again_error))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        }
        // A non-empty tv_select_security label means a question has been chosen from the dialog.
        if (TextUtils.isEmpty(tv_select)) {
            ToastUtil.showToast(
                findViewById<TextView>(R.id.tv_select_security).hint.toString().trim()
            )
            editError(findViewById<TextView>(R.id.tv_select_security))
            return
        }

        if (TextUtils.isEmpty(tv_tv_question)) {
            ToastUtil.showToast(
                findViewById<EditText>(R.id.edit_question).hint.toString().trim()
            )
            editError(findViewById<EditText>(R.id.edit_question))
            return
        }
        if (!findViewById<CheckBox>(R.id.cbox).isChecked) {
            ToastUtil.showToast(getString(R.string.text_agress_register))
            return
        }
        val map = HashMap<String, String>()
        //username String
        //必选 用户名
        //password String
        //必选 密码
        //repeatPassword String
        //必选 重复密码
        //questionId Number
        //必选 密保问题ID
        //answer String
        //必选 密保答案
        map["username"] = account
        map["password"] = edt_pwd
        map["repeatPassword"] = edt_pwd_again
        // questionId starts at 0 and holds the id of the last item picked in the security dialog.
        map["questionId"] = questionId.toString()
        map["answer"] = tv_tv_question

        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .registerUsername(map)
            .subscribeOn(Schedulers.io())//指定事件的发布线程
            .observeOn(AndroidSchedulers.mainThread())//指定事件的订阅线程
            .subscribe({ response ->
                hideLoading()
                // As in the email path, only errcode 0 stores the credentials and shows the
                // success panel.
                if (response.errcode == 0) {
                    loginAccount = account
                    loginPwd = edt_pwd
                    showSuccess()
                }
                ToastUtil.showToast(response.msg)
            }, { e ->
                hideLoading()
                ToastUtil.showToast(e.message ?: e.toString())
            })

    }

    //计时器
    private fun smsCodeType() {
        // The button is first disabled at 0.6 alpha. interval then emits 0 to 59 one second apart,
        // starting at once, and 60 minus each value gives labels from 60s down to 1s. After the
        // 60th tick it completes, which re-enables the button at full opacity with the resend
        // text. Errors are ignored.
        setTvGetCodeStatus()
        msgCodeDispoable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.computation())
            .take(60)
            .map { 60 - it }
            .map {
                return@map it.toString() + "s"
            }.observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    findViewById<TextView>(R.id.txt_action_verify).text = (it as String)
                }, {},
                {
                    setTvGetCodeStatus(true, 1f)
                    findViewById<TextView>(R.id.txt_action_verify).isEnabled = true
                    findViewById<TextView>(R.id.txt_action_verify).text =
                        getString(R.string.text_resend)
                }
            )
    }

    //注册成功
    fun showSuccess() {
        // Hides the form, shows layout_success with the register_success tip and starts
        // updateTimerThread at once. The enter button skips the countdown by posting the same
        // LoginBean and finishing.
        findViewById<NestedScrollView>(R.id.scrollView).visibility = View.GONE
        findViewById<View>(R.id.layout_success).visibility = View.VISIBLE
        tvSecond = findViewById<View>(R.id.layout_success)?.findViewById(R.id.change_second)
        findViewById<View>(R.id.layout_success)?.findViewById<TextView>(R.id.change_tip)
            ?.setText(getString(R.string.register_success))
        val tvSubmit = findViewById<View>(R.id.layout_success)?.findViewById<TextView>(R.id.tv_enter)
        customHandler.postDelayed(updateTimerThread, 0)
        tvSubmit?.setOnClickListener {
            EventBus.getDefault().post(
                LoginBean(
                    loginAccount,
                    loginPwd
                )
            )
            finish()
        }
    }

    //设置发送状态
    private fun setTvGetCodeStatus(isEnabled: Boolean = false, alpha: Float = 0.6f) {
        // The defaults disable the button and dim it to 0.6 alpha, the state while a code
        // countdown runs.
        findViewById<TextView>(R.id.txt_action_verify).isEnabled = isEnabled
        findViewById<TextView>(R.id.txt_action_verify).alpha = alpha
    }

    /**
     * Restores the normal background; it is used to clear an error mark once a question is chosen.
     */
    private fun editNormal(view: View) {
        view.setBackgroundResource(R.drawable.bg_edit_password_normal)
    }

    /**
     * The background follows focus: the focused style when focus is gained, the normal style when
     * it is lost.
     */
    private fun editFocus(editText: EditText) {
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                editText.setBackgroundResource(R.drawable.bg_edit_password_focused)
            } else {
                editText.setBackgroundResource(R.drawable.bg_edit_password_normal)
            }
        }
    }

    /**
     * Focus is cleared before the error background is set. Losing focus runs the editFocus
     * listener, which sets the normal background, so the reverse order would let that listener
     * overwrite the error style.
     */
    private fun editError(view: View) {
        view.clearFocus()
        view.setBackgroundResource(R.drawable.bg_edit_password_error)
    }

    /**
     * Does nothing while a dialog is already showing; otherwise it builds a new dialog from the
     * fetched list, a title and the current label text. Picking an item writes its title to the
     * label, stores its id in questionId and clears any error background.
     */
    private fun showBottomDialog(dataList: List<SecurityBean>) {
        if (dialog != null && dialog!!.isShowing) {
            return;
        }
        dialog = SecurityBottomDialog(
            this,
            dataList,
            getString(R.string.select_security_question),
            findViewById<TextView>(R.id.tv_select_security).text.toString().trim()
        )

        dialog?.setOnClickBottom(object : SecurityBottomDialog.OnClickBottom {
            override fun onItemClick(item: SecurityBean) {
                findViewById<TextView>(R.id.tv_select_security).text = item.title
                questionId = item.id
                editNormal(findViewById<TextView>(R.id.tv_select_security))
            }
        })
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    //注册的用户协议
    private var questionId = 0;
    /**
     * Builds the terms text as protocol1 followed by protocol2, with only the second part
     * clickable. The span runs from first.length to the combined length, so parts of 10 and 6
     * characters give a span over indices 10 to 16. A tap opens MyWebViewActivity on the agreement
     * page with protocol2 as its title.
     */
    private fun initxieyi() {
        val first = getString(R.string.text_register_protocol1)
        val second = getString(R.string.text_register_protocol2)
        val spannableString = SpannableString("$first$second")
        val clickableSpan2: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Link color and underline are applied on top of the default drawing state.
                ds.linkColor = ContextCompat.getColor(
                    this@RegisterEmailActivity,
                    R.color.user_1da1f2trans
                )
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                val url = "https://tunes-portal.example//useragreement.html"
                MyWebViewActivity.start(
                    this@RegisterEmailActivity,
                    url,
                    getString(R.string.text_register_protocol2)
                )
            }
        }
        spannableString.setSpan(
            clickableSpan2,
            first.length,
            "$first$second".length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_protocol).text = spannableString
        // LinkMovementMethod is what lets the ClickableSpan receive taps inside the TextView.
        findViewById<TextView>(R.id.tv_protocol).movementMethod = LinkMovementMethod.getInstance()


    }

    /**
     * Disposes the code request and the countdown, and removes every pending Handler callback,
     * including a success countdown still running, so nothing posts or finishes after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        smsSendDisposable?.dispose()
        if (null != msgCodeDispoable) {
            msgCodeDispoable!!.dispose()
        }
        if (null != customHandler) {
            customHandler.removeCallbacksAndMessages(null)
        }
    }


}
