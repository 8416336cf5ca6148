/*
 * Lets a logged-in user reset their password by one of up to three routes taken from the stored
 * user info: a code sent to the phone, a code sent to the email, or an answer to the account's
 * security question. resetType holds the chosen route. initHint picks the starting route and hides
 * popup entries for missing contact data, while selectType and the show methods fill the account
 * label and swap the code row for the answer row. smsSend requests a code and starts a 60 second
 * countdown on the send button, getUserQuestion loads the question and its id, and sumbitPwd
 * validates the form and posts the reset, finishing the screen on success.
 */
package com.vellavio.music.login

import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.bean.UserSecurityBean
import com.vellavio.music.chs.dialog.RegisterSelectPopup
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.user.UserHelper
import com.ruffian.library.widget.RTextView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ResetPasswordActivity:BaseActivity(){
    override fun loadData(isRestoreInstance: Boolean) {}
    override fun isShowMusicMenu() = false
    override fun isShowMusicMarginBottom() = false


    /**
     * Created once in initDataAndEvent before initHint runs, so initHint can hide entries in it;
     * the !! uses later depend on that order.
     */
    private var selectPopup: RegisterSelectPopup? = null
    /**
     * Number of selectable routes. It starts at 3 and initHint subtracts one for each empty phone,
     * email or username value. For example, email and username present with phone empty gives 2,
     * so the popup still opens.
     */
    private var popupSize = 3
    // 1 = phone, 2 = email, 3 = account with security question
    var resetType = 2
    /**
     * Holds the countdown timer so a new send can cancel a running one and onDestroy can stop it.
     */
    private var msgCodeDispoable: Disposable?=null
    private var smsSendDisposable: Disposable? = null
    /**
     * Id of the loaded security question, sent as questionId for route 3; stays 0 until
     * getUserQuestion succeeds.
     */
    private var questionId = 0
    override fun initDataAndEvent() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setStatusBarColor(resources.getColor(R.color.color_f5f5f5), true)
        findViewById<ImageView>(R.id.iv_down).setColorFilter(resources.getColor(R.color.black))
        if (selectPopup == null) {
            // Picking an entry writes its label into tv_type, clears the code and password fields,
            // and maps the label back to a route by comparing it with the account and email
            // strings; any other label counts as phone.
            selectPopup = RegisterSelectPopup(this, onItemClickListener = object : RegisterSelectPopup.OnItemClickListener {
                override fun onClick(str: String) {
                    findViewById<TextView>(R.id.tv_type).setText(str)
                    clearEdit()
                    if (str == getString(R.string.account)) {
                        resetType = 3
                        showAccount()                    } else if (str == getString(R.string.email)) {
                       resetType = 2
                        showEmailPhone()
                    } else {
                      resetType = 1
                        showEmailPhone()
                    }
                }
            }, type = "reset")
        }
        // initHint must run after the popup exists so it can hide entries. selectType then shows
        // the chosen route's label and account text, including when no route was found and
        // resetType keeps its default of 2.
        initHint()
        selectType()
        editFocus(findViewById(R.id.edit_pwd))
        editFocus(findViewById(R.id.edit_pwd_again))
        editFocus(findViewById(R.id.edt_answer))
        StringUtil.setEditTextInputSpace(findViewById<EditText?>(R.id.edit_pwd))
        StringUtil.setEditTextInputSpace(findViewById<EditText?>(R.id.edit_pwd_again))
        // The code field sits inside line_verify, so focus changes restyle the row container
        // rather than the field itself.
        findViewById<EditText>(R.id.edt_verify).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<LinearLayout>(R.id.line_verify).setBackgroundResource(R.drawable.bg_reset_password_focused)
            } else {
                findViewById<LinearLayout>(R.id.line_verify).setBackgroundResource(R.drawable.bg_reset_password_normal)
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish() }
        findViewById<LinearLayout>(R.id.line_select).setOnClickListener {
            // With one route or none there is nothing to switch to, so the popup is not shown.
            if (popupSize > 1) {
                selectPopup!!.setSelect(findViewById<TextView>(R.id.tv_type).text.toString().trim())
                selectPopup!!.showBelowAnchor(findViewById<LinearLayout>(R.id.line_select))
            }
        }
        findViewById<TextView>(R.id.txt_action_verify).setOnClickListener {
            smsSend()
        }
        findViewById<RTextView>(R.id.tv_submit).setOnClickListener {
            sumbitPwd()
        }
        findViewById<ImageView>(R.id.iv_pwd_status).setOnClickListener{
            togglePasswordVisibility(findViewById<EditText>(R.id.edit_pwd),findViewById<ImageView>(R.id.iv_pwd_status))
        }
        findViewById<ImageView>(R.id.iv_pwd_status_again).setOnClickListener{
            togglePasswordVisibility(findViewById<EditText>(R.id.edit_pwd_again),findViewById<ImageView>(R.id.iv_pwd_status_again))
        }
    }
    /**
     * Sends the text shown in tv_account under the key mobile with type password, whatever the
     * route; an empty account only shows a route-specific hint and sends nothing.
     */
    private fun smsSend(){
        hideKeyboard(this@ResetPasswordActivity)
        val account = findViewById<TextView>(R.id.tv_account).text.toString().trim()
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(getString(if(resetType==1) R.string.hint_edt_mobile else R.string.hint_email_ddress))
            return
        }
        val map = HashMap<String, String>()
        map["type"]="password"
        map["mobile"]=account
        val delayProgress = getString(R.string.text_sumbit_load)
        showLoading(delayProgress)
        smsSendDisposable = RetrofitUtil.obtainApi(ServiceApi::class.java).smsSend(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response ->
                hideLoading()
                // Codes 0 and 2100 both start the countdown; any other code leaves the button
                // enabled with the resend label. The server message is shown in every case.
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
                ToastUtil.showToast(response.msg) },  {
                // On a network or parse error the button is restored to enabled, full opacity and
                // the resend label.
                hideLoading()
                setTvGetCodeStatus(true, 1.0f)
                findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
            })
    }
    /**
     * Checks fields in a fixed order and stops at the first failure, marking that field with the
     * error background: answer or code first, then the new password, then its repeat.
     */
    private fun sumbitPwd(){
        hideKeyboard(this@ResetPasswordActivity)
        val map = HashMap<String, String>()
        val password = findViewById<EditText>(R.id.edit_pwd).text.toString().trim()
        val passwordAgain = findViewById<EditText>(R.id.edit_pwd_again).text.toString().trim()
        // The phone route reads the user info's email field and the email route reads e_mail,
        // matching how selectType fills tv_account.
        val email = UserHelper.getUserinfo()?.email?.trim()?:""
        val eMail = UserHelper.getUserinfo()?.e_mail?.trim()?:""
        val userName = UserHelper.getUserinfo()?.username?.trim()?:""
        if(resetType==3){
          val answer= findViewById<EditText>(R.id.edt_answer).text.toString().trim()
            if (TextUtils.isEmpty(answer)) {
                ToastUtil.showToast(findViewById<EditText>(R.id.edt_answer).hint.toString().trim())
                editError(findViewById<EditText>(R.id.edt_answer))
                return
            }
            map["account"] = userName
            map["questionId"] = questionId.toString()
            map["answer"] = answer
        }else{
            val verify = findViewById<EditText>(R.id.edt_verify).text.toString().trim()
            if (TextUtils.isEmpty(verify)) {
                ToastUtil.showToast(getString(R.string.hint_edt_verify))
                editError(findViewById<LinearLayout>(R.id.line_verify))
                return
            }
            map["account"] = if(resetType==1) email else eMail
            map["code"] = verify
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getString(R.string.hint_new_password))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }else if (password.length < 6 || password.length > 12) {
            ToastUtil.showToast(getString(R.string.tip_password_rule))
            editError(findViewById<EditText>(R.id.edit_pwd))
            return
        }
        if (TextUtils.isEmpty(passwordAgain)) {
            ToastUtil.showToast(getString(R.string.hint_new_password_again))
            editError(findViewById<EditText>(R.id.edit_pwd_again))
            return
        } else {
            if (password != passwordAgain) {
                ToastUtil.showToast(getString(R.string.toast_password_again_error))
                editError(findViewById<EditText>(R.id.edit_pwd_again))
                return
            }
        }

        map["password"] = password
        map["repeatPassword"] = passwordAgain
        val delayProgress = getString(R.string.text_sumbit_load)
        showLoading(delayProgress)
        RetrofitUtil.obtainApi(ServiceApi::class.java).resetPwd(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response ->
                hideLoading()
                // On success the event bus gets the string reset_success, and the remembered
                // password is replaced only when remembering is turned on.
                if(response.errcode==0){
                    ToastUtil.showCustomToast(getString(R.string.reset_success))
                    EventBus.getDefault().post("reset_success")
                    if(UserHelper.getRemember()){
                        UserHelper.rememberPassword(password)
                    }
                    finish()
                }
                // The server message is shown after every response, including after a successful
                // reset has already called finish.
                ToastUtil.showToast(response.msg) },  {
                hideLoading()
                ToastUtil.showToast(it.message ?: it.toString())
            })
    }
    /**
     * Called from showAccount each time the account route is chosen; the question title goes into
     * tv_question and its id into questionId for submission.
     */
    private fun getUserQuestion() {
        hideKeyboard(this@ResetPasswordActivity)
        val delayProgress = getString(R.string.text_sumbit_load)
        showLoading(delayProgress)
        RetrofitUtil.obtainApi(ServiceApi::class.java).getUserQuestion()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({response ->
                hideLoading()
              if(response.errcode==0){
                  findViewById<TextView>(R.id.tv_question).text =(response.data as UserSecurityBean).questionTitle
                  questionId =(response.data as UserSecurityBean).id
              }else{
                  ToastUtil.showToast(response.msg)
              }
               },  {
                // On failure only the loading indicator is hidden; questionId keeps its previous
                // value.
                hideLoading()
            })
    }
    /**
     * Disposes any running timer first so repeated sends never run two countdowns at once.
     */
    private fun smsCodeType() {
        msgCodeDispoable?.dispose()
        // interval emits 0, 1, 2 and so on starting immediately; take(60) stops after 60 ticks and
        // the map turns tick t into 60 - t, so the button reads 60s down to 1s before the
        // completion callback restores the resend label.
        msgCodeDispoable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.computation())
            .take(60)
            .map { t: Long -> (60 - t).toString() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ number: String ->
                findViewById<TextView>(R.id.txt_action_verify).text = "${number}s"
            },  {}, {
                setTvGetCodeStatus(true, 1.0f)
                findViewById<TextView>(R.id.txt_action_verify).isEnabled = true
                findViewById<TextView>(R.id.txt_action_verify).text = getString(R.string.text_resend)
            })
    }
    /**
     * The defaults disable the button and dim it to 0.6; the callers here pass true and 1.0 to
     * restore it.
     */
    private fun setTvGetCodeStatus(isEnabled: Boolean = false, alpha: Float = 0.6f) {
        findViewById<TextView>(R.id.txt_action_verify).isEnabled = isEnabled
        findViewById<TextView>(R.id.txt_action_verify).alpha = (alpha)
    }
    private fun isPhoneRegex(account: String): Boolean = account.length == 11 && account.startsWith("1") && StringUtil.checkRegex(account)

    /**
     * Chooses the starting route by priority: e_mail first, then the email field for the phone
     * route, then username. Each empty value also hides its popup entry and lowers popupSize.
     */
    fun initHint() {
        val phone = UserHelper.getUserinfo()?.email?.trim()
        val email = UserHelper.getUserinfo()?.e_mail?.trim()
        val userName = UserHelper.getUserinfo()?.username?.trim()
        if (!TextUtils.isEmpty(email)) {
            resetType = 2
            showEmailPhone()
        } else if (!TextUtils.isEmpty(phone)) {
            resetType = 1
            showEmailPhone()
        } else if (!TextUtils.isEmpty(userName)) {
            resetType = 3
            showAccount()
        }
        if (TextUtils.isEmpty(phone)) {
            selectPopup?.gonePhone()
            popupSize--
        }
        if (TextUtils.isEmpty(email)) {
            selectPopup?.goneEmail()
            popupSize--
        }
        if (TextUtils.isEmpty(userName)) {
            selectPopup?.goneAccount()
            popupSize--
        }
    }
    /**
     * Shows the answer row, hides the code row, and reloads the security question.
     */
    fun showAccount(){
        selectType()
        findViewById<LinearLayout>(R.id.line_answer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_verify).visibility = View.GONE
        getUserQuestion()
    }
    fun showEmailPhone(){
        selectType()
        findViewById<LinearLayout>(R.id.line_answer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.line_verify).visibility = View.VISIBLE
    }

    /**
     * Writes the route's label into tv_type and its value into tv_account; a resetType outside 1
     * to 3 changes nothing.
     */
    fun selectType() {
        val phone = UserHelper.getUserinfo()?.email?.trim()
        val email = UserHelper.getUserinfo()?.e_mail?.trim()
        val userName = UserHelper.getUserinfo()?.username?.trim()
        when (resetType)
         {
            2 -> {
                findViewById<TextView>(R.id.tv_type).text = getString(R.string.email)
                findViewById<TextView>(R.id.tv_account).text = email
            }

            1 -> {
                findViewById<TextView>(R.id.tv_type).text = getString(R.string.phone)
                findViewById<TextView>(R.id.tv_account).text = phone
            }
            3 -> {
                findViewById<TextView>(R.id.tv_type).text =getString(R.string.account)
                findViewById<TextView>(R.id.tv_account).text = userName
            }
        }
    }

    /**
     * Switches the field between the focused and normal backgrounds as it gains and loses focus.
     */
    private fun editFocus(editText: EditText) {
        editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                editText.setBackgroundResource(R.drawable.bg_reset_password_focused)
            } else {
                editText.setBackgroundResource(R.drawable.bg_reset_password_normal)
            }
        }
    }

    /**
     * Focus is cleared before the error background is set, because clearing focus fires the focus
     * listener, which would otherwise replace the error background with the normal one.
     */
    private fun editError(view: View) {
        view.clearFocus()
        view.setBackgroundResource(R.drawable.bg_reset_password_error)
    }

    /**
     * Clears the code and both password fields but not the security answer.
     */
    private fun clearEdit() {
        findViewById<EditText>(R.id.edt_verify).setText("")
        findViewById<EditText>(R.id.edit_pwd).setText("")
        findViewById<EditText>(R.id.edit_pwd_again).setText("")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the send request and the countdown so their callbacks don't update views of a
        // destroyed activity.
        smsSendDisposable?.dispose()
        msgCodeDispoable?.dispose()
    }

    override fun layoutResId(): Int = R.layout.activity_reset_password
}
