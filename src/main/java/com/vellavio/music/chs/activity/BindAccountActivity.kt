/*
 * Binds or changes the user's phone number, email or username, chosen by an intent integer (1
 * phone, 2 email, 3 username) and a bind-or-modify flag. initDataAndEvent sets up the hint, title,
 * input type and visible rows for that type, then wires the buttons. For phone and email, the
 * verify button requests a code and starts a 60-second countdown, and submit sends the account
 * with that code. For username, tapping the question field loads security questions into a bottom
 * dialog; the picked id is then sent with the answer. On success the user bean from UserHelper is
 * updated, "bind_success" is posted on EventBus and the screen finishes.
 */
package com.vellavio.music.chs.activity

import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import com.vellavio.music.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.chs.bean.LoginAndUserBean
import com.vellavio.music.chs.bean.SecurityBean
import com.vellavio.music.chs.dialog.SecurityBottomDialog
import com.vellavio.music.net.NewBaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.bravitra.music.user.UserHelper
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_bind_account.*
import org.greenrobot.eventbus.EventBus

/**
 * 绑定账户
 * */
class BindAccountActivity : BaseActivity() {
    /**
     * Holds the countdown subscription from smsCodeType so onDestroy can dispose it and no tick
     * touches the views after the activity is gone.
     */
    private var msgCodeDispoable: Disposable? = null
    override fun layoutResId() = R.layout.activity_bind_account
    /**
     * 1 means phone, 2 email, 3 username. In smsSend and sumbitPwd, any value other than 1 is
     * validated as an email.
     */
    var bindType = 1
    /**
     * Only picks the bind or modify wording for the hint and title; the requests sent are the same
     * either way.
     */
    var isBind = true
    /**
     * Set only by a pick in the security-question dialog and stays 0 until then. bindUsername
     * checks the question text, not this id.
     */
    private var questionId = 0
    /**
     * Kept so showBottomDialog can skip opening a second dialog while one is showing.
     */
    var dialog: SecurityBottomDialog? = null
    override fun initDataAndEvent() {
        // Falls back to phone (1) when the intent or the extra is missing.
        bindType = intent?.getIntExtra(UserHelper.BIND_TYPE, 1) ?: 1
        isBind = intent?.getBooleanExtra(UserHelper.BIND_OR_MODIFY,true) ?:true
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5))
        iv_back.setOnClickListener {
            finish()
        }
        // Phone and email show the verification-code row and hide the question row; username does
        // the reverse and shows the account tip.
        if (bindType == 1) {
            edt_account.hint = if (isBind) getString(R.string.hint_bind_phone) else getString(R.string.hint_modify_phone)
            tv_title.text = if (isBind) getString(R.string.bind_phone) else  getString(R.string.modify_phone)
            edt_account.inputType = InputType.TYPE_CLASS_PHONE
            ll_question.visibility = View.GONE
            line_verify.visibility = View.VISIBLE
            tip_account.visibility = View.GONE
        } else if (bindType == 2) {
            edt_account.hint = if (isBind) getString(R.string.hint_bind_email) else  getString(R.string.hint_modify_email)
            tv_title.text = if (isBind) getString(R.string.bind_email) else getString(R.string.modify_email)
            edt_account.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            ll_question.visibility = View.GONE
            line_verify.visibility = View.VISIBLE
            tip_account.visibility = View.GONE
        } else if (bindType == 3) {
            edt_account.hint = if (isBind) getString(R.string.hint_bind_account) else  getString(R.string.hint_modify_account)
            tv_title.text = if (isBind) getString(R.string.bind_account) else getString(R.string.modify_account)
            // For usernames, StringUtil's account filter is applied instead of an input type.
            StringUtil.setAccountFilter(edt_account)
            ll_question.visibility = View.VISIBLE
            line_verify.visibility = View.GONE
            tip_account.visibility = View.VISIBLE
        }

        // Runs after the type-specific setup, so it applies to every type.
        StringUtil.setEditTextInputSpace(edt_account)
        txt_action_verify.setOnClickListener {
            smsSend()
        }

        // Username binding needs no code, so it has its own request; phone and email share
        // sumbitPwd.
        tv_submit.setOnClickListener {
            if (bindType == 3) {
                bindUsername()
            } else {
                sumbitPwd()
            }
        }

        editFocus(edt_account)

        // Highlights the surrounding line_verify container rather than the edit text itself, so
        // this field does not use editFocus.
        edt_verify.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                line_verify.setBackgroundResource(R.drawable.bg_reset_password_focused)
            } else {
                line_verify.setBackgroundResource(R.drawable.bg_reset_password_normal)
            }
        }

        editFocus(edit_question)

        tv_select_security.setOnClickListener {
           getSafeQuestion()
        }
    }

    /**
     * Checks the account the same way sumbitPwd does before asking the server to send a code, so
     * no code is requested for an address that would be rejected later.
     */
    private fun smsSend() {
        hideKeyboard(this)
        val phone = edt_account.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(edt_account.hint.toString())
            editError(edt_account)
            return
        }
        if (bindType == 1) { //手机号
            if (!isPhoneRegex(phone)) {
                ToastUtil.showToast(getString(R.string.error_mobile))
                editError(edt_account)
                return
            }
        } else { //邮箱
            if (!StringUtil.isEmail(phone)) {
                ToastUtil.showToast(getString(R.string.error_email))
                editError(edt_account)
                return
            }
        }
        val map = HashMap<String, String>()
        // The email address is also sent under the "mobile" key; only the type value tells phone
        // and email apart.
        map["type"] = if (bindType == 1) "changeMobile" else "changeEmail"
        map["mobile"] = phone
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .smsSend(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    hideLoading()
                    // Both 0 and 2100 count as sent: the button is disabled at 0.6 alpha and the
                    // countdown starts. Any other code re-enables the button as "resend". The
                    // server message is shown in both cases.
                    when (response.code) {
                        0, 2100 -> {
                            setTvGetCodeStatus()
                            smsCodeType()
                        }
                        else -> {
                            setTvGetCodeStatus(true, 1f)
                            txt_action_verify.text = getString(R.string.text_resend)
                        }
                    }
                    ToastUtil.showToast(response.msg)
                }, { error ->
                    hideLoading()
                    // On a network error no toast is shown; the button is only re-enabled for
                    // another try.
                    setTvGetCodeStatus(true, 1f)
                    txt_action_verify.text = getString(R.string.text_resend)
                })
    }

    /*
        绑定手机号或邮箱
    */
    private fun sumbitPwd() {
        hideKeyboard(this)
        // Holds the verification code typed into edt_verify.
        val pwd = edt_verify.text.toString().trim()
        val account = edt_account.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(edt_account.hint.toString())
            editError(edt_account)
            return
        }
        if (bindType == 1) { //手机号
            if (!isPhoneRegex(account)) {
                ToastUtil.showToast(getString(R.string.error_mobile))
                editError(edt_account)
                return
            }
        } else { //邮箱
            if (!StringUtil.isEmail(account)) {
                ToastUtil.showToast(getString(R.string.error_email))
                editError(edt_account)
                return
            }
        }
        // The code is checked only after the account passes. Its error marks the line_verify
        // container, because that is the view that shows the background.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtil.showToast(getString(R.string.hint_edt_verify))
            editError(line_verify)
            return
        }
        // Both branches below assign this, so the non-null assertion at subscribe time holds.
        var flowable:Observable<NewBaseResponse<LoginAndUserBean>>?=null
        val map = HashMap<String, String>()
        if (bindType == 1) {
            map["mobile"] = account
            map["code"] = pwd
            flowable= RetrofitUtil.obtainApi(ServiceApi::class.java).changeMobile(map)
        } else {
            map["email"] = account
            map["code"] = pwd
            flowable=RetrofitUtil.obtainApi(ServiceApi::class.java).changeEmail(map)
        }
        showLoading(getString(R.string.text_sumbit_load))
        flowable!!.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideLoading()
               // This path reads errcode while smsSend reads code. On success there is no return,
               // so the server message is still shown after finish().
               if (response.errcode == 0) {
                    // Both email fields are copied from the user in the response, whichever type
                    // was bound.
                    val userBean = UserHelper.getUserinfo()
                    if (userBean != null) {
                        userBean.email = response.data?.user?.email
                    }
                    if (userBean != null) {
                        userBean.e_mail = response.data?.user?.e_mail
                    }
                    ToastUtil.showCustomToast(tv_title.text.trim()+ getString(R.string.bind_success))
                    // Other screens subscribed to EventBus receive this plain string as the signal
                    // to refresh.
                    EventBus.getDefault().post("bind_success")
                    finish()
                }
                ToastUtil.showToast(response.msg)
            }, { error ->
                hideLoading()
                ToastUtil.showToast(error.message ?: error.toString())
            })
    }

    /*
    获取安全问题
     */
    private fun getSafeQuestion(){
        hideKeyboard(this)
        val account = edt_account.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(edt_account.hint.toString())
            editError(edt_account)
            return
        }
        if (StringUtil.isPureNumber(account)) {
            //不能设置为纯数字
            ToastUtil.showToast(getString(R.string.pure_number_account))
            editError(edt_account)
            return
        }
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .getSafeQuestion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideLoading()
                if (response.errcode == 0) {
                    // The list is cast so the dialog can be given a MutableList of questions.
                    showBottomDialog(response.data as MutableList<SecurityBean>)
                }else{
                    ToastUtil.showToast(response.msg)
                }

            }, { error ->
                hideLoading()
                ToastUtil.showToast(error.message ?: error.toString())
            })
    }

    /*
   绑定账户
   */
    private fun bindUsername(){
        // Checks run in order: account, not purely digits, a question chosen, answer entered. The
        // first failure highlights its field and stops.
        hideKeyboard(this)
        val account = edt_account.text.toString().trim()
        val questionStr= tv_select_security.text.toString().trim()
        val answer = edit_question.text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(edt_account.hint.toString())
            editError(edt_account)
            return
        }
        if (StringUtil.isPureNumber(account)) {
            //不能设置为纯数字
            ToastUtil.showToast(getString(R.string.pure_number_account))
            editError(edt_account)
            return
        }
        if (TextUtils.isEmpty(questionStr)) {
            ToastUtil.showToast(tv_select_security.hint.toString())
            editError(tv_select_security)
            return
        }
        if (TextUtils.isEmpty(answer)) {
            ToastUtil.showToast(edit_question.hint.toString())
            editError(edit_question)
            return
        }
        var map=HashMap<String,String>()
        map["username"] =account
        // Sent as text; it is 0 if a question title is set but none was picked in the dialog.
        map["questionId"] =questionId.toString()
        map["answer"] =answer
        showLoading(getString(R.string.text_sumbit_load))
        RetrofitUtil.obtainApi(ServiceApi::class.java)
                .bindUsername(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                hideLoading()
                if (response.errcode == 0) {
                    val userBean = UserHelper.getUserinfo()
                    if (userBean != null) {
                        userBean.username = response.data?.user?.username
                    }
                    // Logs the response data as JSON.
                    Log.d("shhshshhs",Gson().toJson(response.data))
                    ToastUtil.showCustomToast(tv_title.text.trim()+ getString(R.string.bind_success))
                    EventBus.getDefault().post("bind_success")
                    finish()
                }
                ToastUtil.showToast(response.msg)
            }, { error ->
                hideLoading()
                ToastUtil.showToast(error.message ?: error.toString())
            })
    }

    /**
     * Returns early if a dialog is already open. Otherwise it builds a new dialog each time and
     * passes it the current selection, so the dialog can mark that entry.
     */
    private fun showBottomDialog(dataList:MutableList<SecurityBean>){
        if(null != dialog && dialog!!.isShowing()){
            return
        }
        val title= getString(R.string.select_security_question)
        val selectTitle= tv_select_security.text.toString().trim()
        dialog =  SecurityBottomDialog(this, dataList,title,selectTitle);
        dialog!!.setOnClickBottom(object : SecurityBottomDialog.OnClickBottom{
            override fun onItemClick(securityBean: SecurityBean) {
                tv_select_security.text=securityBean.title
                // Keeps the picked id for bindUsername. editNormal clears any earlier error
                // background on the field.
                questionId=securityBean.id
                editNormal(tv_select_security)
            }
        })
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.show()
    }

    /**
     * 验证码倒数
     */
    private fun smsCodeType() {
        // interval emits 0 to 59 once a second with no initial delay, and 60 - it turns that into
        // 60 down to 1. The label shows "60s" at once and "1s" at about 59 s. take(60) then
        // completes, and the completion handler restores the button. Errors are ignored.
        msgCodeDispoable = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .take(60)
                .map { 60 - it }
                .map(Long::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    txt_action_verify.text = "${it}s"
                }, {}, {
                    setTvGetCodeStatus(true, 1f)
                    txt_action_verify.isEnabled = true
                    txt_action_verify.text = getString(R.string.text_resend)
                })
    }

    /**
     * Called with no arguments it disables the button and dims it to 0.6; passing true and 1f
     * restores it.
     */
    private fun setTvGetCodeStatus(isEnabled: Boolean = false, alpha: Float = 0.6f) {
        txt_action_verify.isEnabled = isEnabled
        txt_action_verify.alpha = alpha
    }

    /**
     * Focus is cleared first because the focus listener resets the background to normal when focus
     * leaves. Setting the error drawable afterwards keeps it from being overwritten.
     */
    private fun editError(editText: View) {
        editText.clearFocus()
        editText.setBackgroundResource(R.drawable.bg_reset_password_error)
    }

    private fun editNormal(editText: View) {
        editText.setBackgroundResource(R.drawable.bg_reset_password_normal)
    }

    /**
     * Switches the field between focused and normal backgrounds; the error drawable stays only
     * until the next focus change.
     */
    private fun editFocus(editText: EditText) {
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                editText.setBackgroundResource(R.drawable.bg_reset_password_focused)
            } else {
                editText.setBackgroundResource(R.drawable.bg_reset_password_normal)
            }
        }
    }

    private fun isPhoneRegex(account: String): Boolean {
        // Needs exactly 11 characters starting with "1", plus StringUtil's regex. For example,
        // "13800000000" passes the first two checks, while "23800000000" or a 10-digit number
        // fails before the regex runs.
        return account.length == 11 && account.startsWith("1") && StringUtil.checkRegex(account)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so its callbacks do not update destroyed views.
        msgCodeDispoable?.dispose()
    }
}
