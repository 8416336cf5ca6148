/*
 * Handles the answer to the SMS-code sign-in on the screen held by SubmitClickListener. It closes
 * the loading dialog; for code 0 with data, it saves the session through UserHelper, posts refresh
 * events for the user and the devices, and replaces the sign-in screen with MainActivity.
 */
package com.vellavio.music.login

import android.content.Intent
import com.vellavio.music.bean.LoginAndUserBean
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.BaseResponse
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.ToastUtil
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

/**
 * Answer of the SMS-code login: code 0 stores the token, user and devices and opens the home screen.
 */
internal class SubmitSuccessConsumer(private val listener: SubmitClickListener) : Consumer<BaseResponse<LoginAndUserBean>> {
    override fun accept(response: BaseResponse<LoginAndUserBean>) {
        val activity = listener.activity
        activity.hideLoading()
        val data = response.data
        // A code 0 answer with null data counts as a failure: the server's msg is shown and the
        // user stays on this screen.
        if (response.code != 0 || data == null) {
            ToastUtil.showToast(response.msg)
            return
        }
        UserHelper.setAuthReg(data.token)
        UserHelper.setUserInfo(data.user)
        UserHelper.setUserDevices(data.devices)
        UserHelper.rememberLoginType(1)
        // The session is stored before these events are posted, so a subscriber that reads
        // UserHelper on receipt sees the new user.
        EventBus.getDefault().post(UserHelper.REFRESH_USER_INFO)
        EventBus.getDefault().post("RefreshDevice")
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.finish()
    }
}
