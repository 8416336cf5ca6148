/*
 * Tries a one-tap sign-in through UMVerifyHelper and falls back to the app's own login screens.
 * initDataAndEvent calls sdkInit, which creates the helper with a token listener and builds the
 * auth page config, and then calls oneKeyLogin, which applies that config and asks for a token
 * behind a progress dialog. A token is posted to ServiceApi.loginUm. Response code 0 stores the
 * session through UserHelper, posts refresh events and opens MainActivity. Any other code, a
 * failed token request or a network error ends in login(). sdkInit must run first, because both
 * helper fields stay null until it does, and every later call on them goes through ?. and would
 * quietly do nothing.
 */
package com.vellavio.music.onekeylogin

import android.app.ProgressDialog
import android.content.Intent
import android.util.Log

import com.vellavio.music.base.BaseActivity
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.bean.LoginAndUserBean
import com.vellavio.music.onekeylogin.AuthPageConfig
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.login.PasswordLoginActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.utils.ToastUtil
import com.vellavio.music.user.UserHelper
import com.umeng.umverify.UMTokenResultListener
import com.umeng.umverify.UMVerifyHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class OneKeyLoginActivity : BaseActivity() {
    /**
     * Left empty; the whole flow starts from initDataAndEvent.
     */
    override fun loadData(isRestoreInstance: Boolean) {}
    override fun isShowMusicMenu() = false
    override fun isShowMusicMarginBottom() = false


    /**
     * This field holds the CustomXmlConfig built in sdkInit and stays null until then.
     */
    private var mUIConfig: AuthPageConfig? = null
    private val TAG = "测试"
    override fun layoutResId(): Int {
        return R.layout.activity_onekey
    }

    override fun initDataAndEvent() {

        setStatusBarColor(resources.getColor(R.color.transparent) , false)
        sdkInit()
        oneKeyLogin()
    }

    private fun loginByUm(token: String,verifyid:String?) {
        var map =  mutableMapOf<String, String?>(
            "token" to token
        )
        verifyid?.let {
            map["verifyid"] = it
        }

        RetrofitUtil.obtainApi(ServiceApi::class.java).loginUm(map)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response: BaseResponse<LoginAndUserBean> ->
                    hideLoading()
                    println("BUG 这个的值为---" + response.code)

                    // Code 0 means success. 1001 and 1010 show the server's message and then fall
                    // back to login(). Every other code falls back without a message.
                    when (response.code) {
                        0 -> {

                            // The data!! calls throw when a code-0 response has no data. RxJava's
                            // lambda subscriber catches an exception thrown in onNext and passes
                            // it to the error handler below, which also ends in login().
                            UserHelper.setAuthReg(response.data!!.token)
                            var user =  response.data!!.user
                            UserHelper.setUserInfo(user)
                            var devices =  response.data!!.devices
                            UserHelper.setUserDevices(devices)

                            // These two posts reach whatever EventBus subscribers are registered
                            // for these values, so they can reload the user and the device list
                            // stored just above.
                            EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
                            EventBus.getDefault().post("RefreshDevice")
                            startActivity(Intent(this, MainActivity::class.java))
                            // The carrier auth page is closed and this activity is finished after
                            // MainActivity starts, so neither stays on the back stack.
                            mAuthHelper?.quitLoginPage()
                            finish()

                        }

                        1001 -> {
                            ToastUtil.showToast(response.msg)
                            println("BUG 有几哪里这里2--")
                            login()
                        }
                        1010 -> {
                            ToastUtil.showToast(response.msg)
                            println("BUG 有几哪里这里23-")
                            login()
                        }
                        else -> {


                            println("BUG 有几哪里这里4--")
                            login()
                        }
                    }

                }
            ) {
                // A network or parsing failure goes to the same fallback as a rejected code.
                throwable: Throwable? ->
                hideLoadingDialog()
                println("BUG 有几哪里这里阿福舒服--")
                login()
                throwable?.message?.let {
                    Log.e(TAG, it)
                }

            }
    }

    /**
     * Login type 2 sends the user to PasswordLoginActivity, and any other value opens
     * LoginActivity. The activity finishes in both cases so that going back does not return to
     * this screen.
     */
    fun login(){
        if(UserHelper.getLoginType()==2){
            startActivity(Intent(this, PasswordLoginActivity::class.java))
        }else{
            LoginActivity.start(this)
        }
        finish()
    }

    private fun oneKeyLogin() {
        println("BUG 道歉")
        // The auth page is configured before the token request that shows it.
        mUIConfig?.let { it.configAuthPage() }

        getLoginToken(6000)

    }

    /**
     * The dialog shown here is dismissed in both token callbacks. Because it is cancelable, the
     * user can also dismiss it while the request keeps running.
     */
    fun getLoginToken(timeout: Int) {
        showLoadingDialog(getString(R.string.text_call_up_authoriza))
        mAuthHelper?.getLoginToken(this, timeout)
    }

    /**
     * The dialog is created on first use and reused afterwards, so repeated calls only update its
     * message.
     */
    private var mProgressDialog: ProgressDialog? = null

    fun showLoadingDialog(hint: String) {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog?.let {
                it.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            }
        }
        mProgressDialog?.let {
            it.setMessage(hint)
            it.setCancelable(true)
            it.show()
        }
    }

    /**
     * If the dialog was never created, this does nothing.
     */
    fun hideLoadingDialog() {
        mProgressDialog?.let {
            it.dismiss()
        }
    }

    private var mAuthHelper: UMVerifyHelper? = null

    /**
     * A token logs in through the server; without one (no carrier verification) the app's own login opens.
     */
    private fun sdkInit() {
        // Each outcome of the token request ends in one of the two callbacks. Both hide the dialog
        // first.
        mAuthHelper = UMVerifyHelper.getInstance(this, object : UMTokenResultListener {
            override fun onTokenSuccess(ret: String) {
                hideLoadingDialog()
                val json = JSONObject(ret)
                // optString with a null fallback yields null when verifyId is missing, which makes
                // loginByUm leave that field out.
                loginByUm(json.optString("token"), json.optString("verifyId", null))
            }

            override fun onTokenFailed(ret: String) {
                hideLoadingDialog()
                login()
            }
        })
        // The config holds the same helper, which configAuthPage in oneKeyLogin relies on.
        mUIConfig = CustomXmlConfig(this, mAuthHelper)
    }
}
