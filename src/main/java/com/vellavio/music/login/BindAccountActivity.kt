/*
 * Lets the user bind or change a phone number, an email address or an account name, choosing the
 * form from the intent extras read in initDataAndEvent. For types 1 and 2 the user asks for a code
 * with smsSend, which starts a 60-second countdown on the code button. The user then submits the
 * code with sumbitPwd. Type 3 takes another path: getSafeQuestion fetches a question list into
 * SecurityBottomDialog, the chosen item sets questionId, and bindUsername sends the name, the
 * question id and the answer. A successful bind updates the cached user info from UserHelper,
 * posts "bind_success" on EventBus and finishes the activity. The two stored disposables are
 * released in onDestroy.
 */
package com.vellavio.music.login

import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.bean.LoginAndUserBean
import com.vellavio.music.bean.SecurityBean
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.view.dialog.SecurityBottomDialog
import com.google.gson.Gson
import com.ruffian.library.widget.RTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class BindAccountActivity : BaseActivity() {

    //1手机,2邮箱,3账号
    var bindType = 1

    /**
     * Read from the intent; only picks the bind or modify wording for the hint and title, and does
     * not change which request is sent.
     */
    var isBind = true

    /**
     * Kept so showBottomDialog can skip opening a second dialog while one is already showing.
     */
    var dialog: SecurityBottomDialog? = null
    /**
     * Id of the question picked in the dialog, sent by bindUsername; it stays 0 until an item is
     * chosen.
     */
    private var questionId: Int = 0
    /**
     * Countdown subscription; smsCodeType disposes the previous one before starting a new one, so
     * repeated sends never run two timers on the same button.
     */
    private var msgCodeDispoable: Disposable? = null
    /**
     * Pending code request; only this request and the countdown are kept for disposal in
     * onDestroy, and the submit and question requests are not stored.
     */
    private var smsSendDisposable: Disposable? = null

    override fun layoutResId(): Int {
        return R.layout.activity_bind_account
    }

    override fun initDataAndEvent() {
        // A missing extra falls back to type 1 and bind mode; a value other than 1, 2 or 3 matches
        // no branch below and leaves the layout defaults in place.
        bindType = intent?.getIntExtra(UserHelper.BIND_TYPE, 1) ?: 1
        isBind = intent?.getBooleanExtra(UserHelper.BIND_OR_MODIFY, true) ?: true
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{ finish() }
        // Each branch sets the hint, title and input rules of the one shared account field, and
        // shows either the code row (types 1 and 2) or the question block with its tip (type 3).
        when (bindType) {
            1 -> {//手机
                findViewById<EditText>(R.id.edt_account).hint =
                    getString(if (isBind) R.string.hint_bind_phone else R.string.hint_modify_phone)
                findViewById<TextView>(R.id.tv_title).text = getString( if(isBind) R.string.bind_phone else R.string.modify_phone)
                findViewById<EditText>(R.id.edt_account).inputType = InputType.TYPE_CLASS_PHONE
                findViewById<LinearLayout>(R.id.ll_question).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_verify).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip_account).visibility = View.GONE
            }
            2 -> {//邮箱
                findViewById<EditText>(R.id.edt_account).hint =
                    getString(if (isBind) R.string.hint_bind_email else R.string.hint_modify_email)
                findViewById<TextView>(R.id.tv_title).text = getString( if(isBind) R.string.bind_email else R.string.modify_email)
                findViewById<EditText>(R.id.edt_account).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                findViewById<LinearLayout>(R.id.ll_question).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_verify).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip_account).visibility = View.GONE
            }
            3 -> {//账号
                findViewById<EditText>(R.id.edt_account).hint =
                    getString(if (isBind) R.string.hint_bind_account else R.string.hint_modify_account)
                findViewById<TextView>(R.id.tv_title).text = getString( if(isBind) R.string.bind_account else R.string.modify_account)
                // Type 3 gets a character filter from StringUtil instead of a fixed input type.
                StringUtil.setAccountFilter(findViewById<EditText>(R.id.edt_account))
                findViewById<LinearLayout>(R.id.ll_question).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_verify).visibility = View.GONE
                findViewById<TextView>(R.id.tip_account).visibility = View.VISIBLE
            }
        }
        // Applied after the branch so every type gets it, on top of any filter set above.
        StringUtil.setEditTextInputSpace(findViewById<EditText>(R.id.edt_account))
        //获取验证码
        findViewById<TextView>(R.id.txt_action_verify).setOnClickListener{
            smsSend()
        }
        // One submit button serves all forms: type 3 goes to the question-based bind, and every
        // other type goes to the code-based change.
        findViewById<RTextView>(R.id.tv_submit).setOnClickListener{
            if (bindType == 3) {//账号
                bindUsername()
            }else{
                sumbitPwd()
            }
        }
        //editText获取焦点
        findViewById<EditText>(R.id.edt_account).editFocus()
        // The code field styles its surrounding row (line_verify) rather than itself, so the focus
        // highlight covers the whole row, button included.
        findViewById<EditText>(R.id.edt_verify).setOnFocusChangeListener{ v: View?, hasFocus: Boolean ->
            if (hasFocus) findViewById<LinearLayout>(R.id.line_verify)
                .setBackgroundResource(R.drawable.bg_reset_password_focused)
            else findViewById<LinearLayout>(R.id.line_verify)
                .setBackgroundResource(R.drawable.bg_reset_password_normal)
        }
        // The answer field styles itself on focus, like the account field.
        findViewById<EditText>(R.id.edit_question).editFocus()
        //查看问题
        findViewById<TextView>(R.id.tv_select_security).setOnClickListener{
            getSafeQuestion()
        }
    }

    //获取短信验证码
    private fun smsSend() {
        hideKeyboard(this)
        // Checks run in order and stop at the first failure: empty account, then format. The field
        // is cleared of focus and given the error background, and its own hint is reused as the
        // toast text.
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(HPApplication.getInstance(), findViewById<EditText>(R.id.edt_account).hint.toString())
            findViewById<EditText>(R.id.edt_account).editError()
            return
        }
        // Only type 1 uses the phone check; any other type is checked as an email, since this
        // request is only sent for the code-based forms.
        if(bindType == 1) {
            if (!isPhoneRegex(account)) {
                ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.error_mobile))
                findViewById<EditText>(R.id.edt_account).editError()
                return
            }
        } else {
            if (!StringUtil.isEmail(account)) {
                ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.error_email))
                findViewById<EditText>(R.id.edt_account).editError()
                return
            }
        }
        val params = HashMap<String, String>()
        // The account goes under the "mobile" key for both types; only the "type" value tells the
        // server whether it is a phone or an email change.
        params["type"] = if(bindType == 1) "changeMobile" else "changeEmail"
        params["mobile"] = account
        showLoading(getString(R.string.text_sumbit_load))
        // Runs on the io scheduler and delivers on the main thread, so the callbacks below can
        // touch views directly.
        smsSendDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java).smsSend(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    // Codes 0 and 2100 both start the countdown. Any other code re-enables the
                    // button at full alpha with the resend label so the user can try again.
                    when (response.code) {
                        0 -> {
                            smsCodeType()
                        }
                        2100 -> {
                            smsCodeType()
                        }
                        else -> {
                            setTvGetCodeStatus(true, 1.0f)
                            findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
                        }
                    }
                    // The server message is shown for every response, the countdown cases
                    // included.
                    ToastUtil.showToast(this, response.msg)
                }) { throwable ->
                    hideLoading()
                    // On a network or parse error the button goes back to the resend state, but no
                    // toast is shown.
                    setTvGetCodeStatus(true, 1.0f)
                    findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
                }
    }

    /**
     * Validates in this order: account empty, account format for the current type, then code
     * empty. An empty code marks the whole line_verify row, not just the code field.
     */
    private fun sumbitPwd(){
        hideKeyboard(this)
        val code = findViewById<EditText>(R.id.edt_verify).text.toString().trim()
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(HPApplication.getInstance(), findViewById<EditText>(R.id.edt_account).hint.toString())
            findViewById<EditText>(R.id.edt_account).editError()
            return
        }
        if(bindType == 1){
            if (!isPhoneRegex(account)) {
                ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.error_mobile))
                findViewById<EditText>(R.id.edt_account).editError()
                return
            }
        }else {
            if (!StringUtil.isEmail(account)) {
                ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.error_email))
                findViewById<EditText>(R.id.edt_account).editError()
                return
            }
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.hint_edt_verify))
            findViewById<LinearLayout>(R.id.line_verify).editError()
            return
        }

        // Type 1 posts mobile and code to changeMobile; any other type posts email and code to
        // changeEmail. Both return the same response type, so one subscriber handles both.
        val observable: Observable<NewBaseResponse<LoginAndUserBean>>
        val params = HashMap<String, String>()
        if(bindType == 1){
            params["mobile"] = account
            params["code"] = code
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).changeMobile(params)
        }else {
            params["email"] = account
            params["code"] = code
            observable = RetrofitUtil.obtainApi(ServiceApi::class.java).changeEmail(params)
        }
        showLoading(getString(R.string.text_sumbit_load))
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    // On errcode 0, the returned user's email and e_mail are copied into the
                    // cached user info from UserHelper (the safe calls skip this when either side
                    // is null). The title text plus the success string is then shown,
                    // "bind_success" is posted on EventBus and the screen closes.
                    if (response.errcode == 0) {
                        val userinfo = UserHelper.getUserinfo()
                        userinfo?.email = response.data?.user?.email
                        userinfo?.e_mail = response.data?.user?.e_mail
                        ToastUtil.showCustomToast(findViewById<TextView>(R.id.tv_title).text.toString().trim() + getString(R.string.bind_success))
                        EventBus.getDefault().post("bind_success")
                        finish()
                    }
                    // Runs on every response, so a success shows this message as well as the
                    // custom toast above.
                    ToastUtil.showToast(this, response.msg)
                }) {
                    hideLoading()
                    // Falls back to toString() when the throwable has no localized message.
                    ToastUtil.showToast(this, it.localizedMessage ?: it.toString())
                }
    }

    /**
     * The account is validated here even though the question request takes no parameters. An empty
     * or purely numeric account is rejected before any network call.
     */
    private fun getSafeQuestion(){
        hideKeyboard(this)
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(HPApplication.getInstance(), findViewById<EditText>(R.id.edt_account).hint.toString())
            findViewById<EditText>(R.id.edt_account).editError()
            return
        }
        val pureNumber = StringUtil.isPureNumber(account)
        if(pureNumber){
            ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.pure_number_account))
            findViewById<EditText>(R.id.edt_account).editError()
            return
        }
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).getSafeQuestion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    if (response.errcode != 0) {
                        ToastUtil.showToast(this, response.msg)
                    } else {
                        // The question list opens only on errcode 0; otherwise the server message
                        // is shown and nothing else changes.
                        showBottomDialog(response.data)
                    }
                }) {
                    hideLoading()
                    ToastUtil.showToast(this, it.localizedMessage ?: it.toString())
                }

    }

    /**
     * Validation order: account empty, account purely numeric, no question chosen (the selector
     * text is empty), answer empty. Each failure reuses the failing view's hint as the toast and
     * marks that view with the error background.
     */
    private fun bindUsername(){
        hideKeyboard(this)
        val account = findViewById<EditText>(R.id.edt_account).text.toString().trim()
        // The displayed question title is only used to check that a choice was made; the request
        // sends questionId instead.
        val security = findViewById<TextView>(R.id.tv_select_security).text.toString().trim()
        val answer = findViewById<EditText>(R.id.edit_question).text.toString().trim()
        if(TextUtils.isEmpty(account)) {
            ToastUtil.showToast(HPApplication.getInstance(), findViewById<EditText>(R.id.edt_account).hint.toString())
            findViewById<EditText>(R.id.edt_account).editError()
            return
        }
        val pureNumber = StringUtil.isPureNumber(account)
        if(pureNumber){
            ToastUtil.showToast(HPApplication.getInstance(), getString(R.string.pure_number_account))
            findViewById<EditText>(R.id.edt_account).editError()
            return
        }
        if(TextUtils.isEmpty(security)){
            ToastUtil.showToast(HPApplication.getInstance(), findViewById<TextView>(R.id.tv_select_security).hint.toString())
            findViewById<TextView>(R.id.tv_select_security).editError()
            return
        }
        if(TextUtils.isEmpty(answer)){
            ToastUtil.showToast(HPApplication.getInstance(), findViewById<EditText>(R.id.edit_question).hint.toString())
            findViewById<EditText>(R.id.edit_question).editError()
            return
        }
        val params = HashMap<String, String>()
        params["username"] = account
        params["questionId"] = questionId.toString()
        params["answer"] = answer
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java).bindUsername(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    if (response.errcode == 0) {
                        // Only the username of the cached user info is updated from the response;
                        // it is then followed by the same toast, event and finish as the
                        // code-based flow.
                        UserHelper.getUserinfo()?.username = response.data?.user?.username
                        Log.d("shhshshhs", Gson().toJson(response.data))
                        ToastUtil.showCustomToast(findViewById<TextView>(R.id.tv_title).text.toString().trim() + getString(R.string.bind_success))
                        EventBus.getDefault().post("bind_success")
                        finish()
                    }
                    ToastUtil.showToast(this, response.msg)
                }) {
                    hideLoading()
                    ToastUtil.showToast(this, it.localizedMessage ?: it.toString())
                }
    }

    /**
     * Returns early while a dialog is showing; otherwise it builds a new dialog each time, passing
     * the title and the current selector text.
     */
    private fun showBottomDialog(dataList: List<SecurityBean>){
        if (dialog != null && dialog!!.isShowing) return
        dialog = SecurityBottomDialog(this, dataList, getString(R.string.select_security_question), findViewById<TextView>(R.id.tv_select_security).text.toString().trim())
        dialog?.setOnClickBottom(object : SecurityBottomDialog.OnClickBottom {
            // A pick sets the selector text and questionId together, so the two stay in step, and
            // clears any earlier error background.
            override fun onItemClick(bean: SecurityBean) {
                findViewById<TextView>(R.id.tv_select_security).text = bean.title
                questionId = bean.id
                findViewById<TextView>(R.id.tv_select_security).editNormal()
            }

        })
        // Lets a tap outside the dialog close it without a choice, which leaves the previous
        // selection unchanged.
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    /**
     * Disables and dims the button, then ticks every second starting at once. take(60) emits 0 to
     * 59, which map to 60 down to 1, so the label reads "60s" at first and "1s" last. After the
     * 60th tick the completion handler restores the button with the resend label; errors are
     * ignored.
     */
    private fun smsCodeType() {
        msgCodeDispoable?.dispose()
        setTvGetCodeStatus()
        msgCodeDispoable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .take(60)
                .map{ aLong -> (60 - aLong).toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ s -> findViewById<TextView>(R.id.txt_action_verify).text = s + "s" }, {}) {
                    setTvGetCodeStatus(true, 1.0f)
                    // Repeats the enable done by setTvGetCodeStatus just above; the label change
                    // after it is what marks the end of the countdown.
                    findViewById<TextView>(R.id.txt_action_verify).isEnabled = true
                    findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
                }
    }

    /**
     * The defaults disable and dim the button to 0.6 alpha while the countdown runs; the other
     * calls pass true and 1.0f to restore it.
     */
    private fun setTvGetCodeStatus(isEnabled: Boolean = false, alpha: Float = 0.6f) {
        findViewById<TextView>(R.id.txt_action_verify).isEnabled = isEnabled
        findViewById<TextView>(R.id.txt_action_verify).alpha = alpha
    }

    /**
     * 错误时清除焦点
     */
    private fun View.editError(){
        // Clearing focus first stops the focus listener from replacing the error background until
        // the user focuses the field again.
        clearFocus()
        setBackgroundResource(R.drawable.bg_reset_password_error)
    }
    /**
     * 正常恢复
     */
    private fun View.editNormal(){
        // Used after a question is picked, to undo the error state set by editError.
        setBackgroundResource(R.drawable.bg_reset_password_normal)
    }


    /**
     * 设置焦点变化
     */
    private fun EditText.editFocus(){
        // Replaces any existing focus listener on the field with one that swaps between the
        // focused and normal backgrounds.
        onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) setBackgroundResource(R.drawable.bg_reset_password_focused)
            else setBackgroundResource(R.drawable.bg_reset_password_normal)
        }
    }

    private fun isPhoneRegex(account: String): Boolean {
        // A quick pre-check before the regex: exactly 11 characters starting with "1". For
        // example, "13800000000" goes on to StringUtil.checkRegex, while a 10-digit number or one
        // starting with "2" fails here.
        if (account.length != 11 || !account.startsWith("1")) {
            return false
        }
        return StringUtil.checkRegex(account)
    }

    /**
     * Left empty; all setup happens in initDataAndEvent.
     */
    override fun loadData(isRestoreInstance: Boolean) {

    }

    /**
     * Both overrides return false, turning off the music menu and its bottom margin for this
     * screen.
     */
    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown and a pending code request so their callbacks do not touch views
        // after the activity is destroyed.
        smsSendDisposable?.dispose()
        msgCodeDispoable?.dispose()
    }
}
