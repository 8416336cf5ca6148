package com.vellavio.music.testing

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.user.UserHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helpers: wait on the main looper, and sign a fresh number in through the app's SMS login screen. */
object AppLogin {
    /** Logs a new number in the way a user does; returns the number. */
    fun smsLogin(): String {
        StubServer.ensureRunning()
        UserHelper.loginOut()
        val mobile = AppRun.newMobile()
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        activity.findViewById<TextView>(R.id.txt_action_verify).performClick()
        activity.findViewById<EditText>(R.id.edt_verify).setText(AppRun.sentCode(mobile, "login"))
        activity.findViewById<CheckBox>(R.id.cbox).isChecked = true
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        AppRun.waitFor("login") { UserHelper.isLogin() && activity.isFinishing }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        controller.pause().stop().destroy()
        return mobile
    }
}
