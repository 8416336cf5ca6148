package com.vellavio.music.testing

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.user.UserHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Test helpers: wait on the main looper, and sign a fresh number in through the app's SMS login screen. */
object AppLogin {
    fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    /** Logs a new number in the way a user does; returns the number. */
    fun smsLogin(): String {
        StubServer.ensureRunning()
        UserHelper.loginOut()
        val mobile = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        activity.findViewById<TextView>(R.id.txt_action_verify).performClick()
        var code = ""
        waitFor("the SMS code") {
            code = Regex("SMS code for $mobile \\(login\\): (\\d+)").find(log.readText())?.groupValues?.get(1) ?: ""
            code.isNotEmpty()
        }
        activity.findViewById<EditText>(R.id.edt_verify).setText(code)
        activity.findViewById<CheckBox>(R.id.cbox).isChecked = true
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        waitFor("login") { UserHelper.isLogin() && activity.isFinishing }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        controller.pause().stop().destroy()
        return mobile
    }
}
