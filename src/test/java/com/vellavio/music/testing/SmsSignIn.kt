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
import java.time.Duration

/** Signs a fresh mobile number in through the app's SMS-code login screen, with the code the stub server logs. */
object SmsSignIn {
    /** Runs the main looper (and its frames) until [condition] holds or [seconds] pass. */
    fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(30)
        }
    }

    fun signIn(): String {
        StubServer.ensureRunning()
        UserHelper.loginOut()
        val mobile = "137" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        login.findViewById<TextView>(R.id.txt_action_verify).performClick()
        var code = ""
        waitFor("the SMS code") {
            code = Regex("SMS code for $mobile \\(login\\): (\\d+)").find(log.readText())?.groupValues?.get(1) ?: ""
            code.isNotEmpty()
        }
        login.findViewById<EditText>(R.id.edt_verify).setText(code)
        login.findViewById<CheckBox>(R.id.cbox).isChecked = true
        login.findViewById<TextView>(R.id.tv_submit).performClick()
        waitFor("the login") { UserHelper.isLogin() && login.isFinishing }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        return mobile
    }
}
