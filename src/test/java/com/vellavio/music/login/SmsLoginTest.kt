/*
 * Logs a fresh number in from LoginActivity with the code the server issued. It then checks that
 * MainActivity opens, that UserHelper reports a login, and that the login screen finishes.
 */
package com.vellavio.music.login

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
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

/** Verification-code login: the code the backend sends signs the number in and opens the main screen. */
@RunWith(RobolectricTestRunner::class)
class SmsLoginTest {
    companion object {
        /** The backend stand-in is up (its certificate made) before the app builds its HTTP clients. */
        @BeforeClass
        @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    @Test
    fun smsCodeSignsInAndOpensMainScreen() {
        // Builds an 11-digit mobile from the clock so each run uses a new number: millis ending in
        // 12345678 give 13912345678, and a remainder of 4567 is padded to 00004567, giving
        // 13900004567.
        val mobile = "139" + (System.currentTimeMillis() % 100_000_000).toString().padStart(8, '0')
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        activity.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        activity.findViewById<TextView>(R.id.txt_action_verify).performClick()
        // The "login" code is fetched right after the send click and typed straight into the form.
        activity.findViewById<EditText>(R.id.edt_verify).setText(AppRun.sentCode(mobile, "login"))
        activity.findViewById<CheckBox>(R.id.cbox).isChecked = true
        activity.findViewById<TextView>(R.id.tv_submit).performClick()
        val app = RuntimeEnvironment.getApplication()
        // The main screen starts asynchronously, so the next started activity is polled for.
        AppRun.waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }

        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(UserHelper.isLogin())
        // The login screen finishes itself once MainActivity has started.
        assertTrue(activity.isFinishing)
    }
}
