package com.vellavio.music.login

import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.StubServer
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Verification-code login: the code the backend sends signs the number in and opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class SmsLoginTest {
    companion object {
        /** The backend stand-in is up (its certificate made) before the app builds its HTTP clients. */
        @BeforeClass
        @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    @Test
    fun smsCodeSignsInAndOpensMainScreen() {
        val mobile = "139" + (System.currentTimeMillis() % 100_000_000).toString().padStart(8, '0')
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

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
        val app = RuntimeEnvironment.getApplication()
        waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(UserHelper.isLogin())
        assertTrue(activity.isFinishing)
    }
}
