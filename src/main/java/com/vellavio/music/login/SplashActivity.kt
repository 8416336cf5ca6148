/*
 * Runs the launch screen: it requests camera, storage and location permissions, then routes the
 * user by the login state held in UserHelper. Logged-out users and those with a valid token go
 * straight to MainActivity, while an expiring login first goes through refreshToken, which calls
 * the server off the main thread and handles the reply on it. Every navigation path finishes the
 * splash, so Back cannot return here.
 */
package com.vellavio.music.login

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.vellavio.music.R
import com.vellavio.music.base.BaseActivity
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class SplashActivity : BaseActivity() {
    private val TAG = SplashActivity::class.java.simpleName

    override fun layoutResId(): Int {
        return R.layout.activity_splash
    }

    companion object {
        /**
         * Lets Java callers use SplashActivity.start without going through the companion.
         */
        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, SplashActivity::class.java)
            context.startActivity(starter)
        }
    }

    override fun loadData(isRestoreInstance: Boolean) {}

    override fun isShowMusicMenu(): Boolean {
        return false
    }

    override fun isShowMusicMarginBottom(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    override fun initDataAndEvent() {
        setWakeuper(false)
        setStatusBarColor(resources.getColor(R.color.transparent))
        hideStatusBar()
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits a single true only when every listed permission is granted, so one
        // denial takes the toast branch.
        rxPermissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
            .subscribe { aBoolean ->
                if (aBoolean!!) {
                    // A logged-out user still reaches the main screen, and no token check is made.
                    if (!UserHelper.isLogin()) {
                        MainActivity.start(this, 0)
                        finish()
                    } else {
                        if (UserHelper.isNeedRefreshToken()) {
                            refreshToken()
                        } else {
                            MainActivity.start(this, 0)
                            finish()
                        }
                    }
                } else {
                    // The splash stays open and nothing is requested again from here.
                    ToastUtil.showToast(this, getString(R.string.text_missing_camera_permission))
                }
            }
    }

    private fun refreshToken() {
        val hashMap = HashMap<String, String>()
        val authReg = UserHelper.getAuthReg()
        // A missing auth record or empty token falls back to an empty string, so the request map
        // never holds null.
        val refreshToken: String = if (null != authReg && !TextUtils.isEmpty(authReg.refresh_token)) authReg.refresh_token else ""
        hashMap["refresh_token"] = refreshToken
        RetrofitUtil.obtainApi(ServiceApi::class.java)
            .refreshToken(hashMap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baseResponse ->
                if (baseResponse.code != 0) {
                    startActivity(Intent(this, RegisterActivity::class.java))
                    finish()
                } else {
                    // The new auth is saved before MainActivity opens.
                    UserHelper.setAuthReg(baseResponse.data)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }, { throwable ->
                startActivity(Intent(this, RegisterActivity::class.java))
                finish()
            })
    }
}
