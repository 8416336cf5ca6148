/*
 * Starts at the splash screen with a stored session it cannot refresh, follows it to
 * RegisterActivity, and registers a fresh number there. The token bundle is seeded through
 * UserHelper, SplashActivity is built, and the next started activity is opened as the register
 * screen. A code is then requested, a wrong code is refused, and the real code leads to
 * MainActivity with a replaced token and the new mobile stored. Each wait polls state that the
 * click before it produced, so the steps must keep this order.
 */
package com.vellavio.music.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.vellavio.music.R
import com.vellavio.music.bean.AuthRegBean
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The older phone registration that the splash screen opens when the session can't be refreshed. */
@RunWith(RobolectricTestRunner::class)
class RegisterPhoneTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun splashSendsToPhoneRegistrationWhichSignsANewNumberIn() {
        AppRun.phone()
        // An expires_in of -1 puts the expiry in the past, so the splash has to try a refresh, and
        // the refresh token "gone" is not one obtained from the server here.
        UserHelper.setAuthReg(AuthRegBean().apply {
            access_token = "gone"; token_type = "Bearer"; refresh_token = "gone"; expires_in = -1
        })
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash starts its next screen asynchronously, so the started activity is polled for
        // instead of being read at once.
        AppRun.waitFor("the register screen") { shadowOf(app).peekNextStartedActivity() != null }
        val screen = openNext(RegisterActivity::class.java)

        val mobile = AppRun.newMobile()
        screen.findViewById<EditText>(R.id.edt_mobile).setText(mobile)
        screen.findViewById<View>(R.id.txt_action_verify).performClick()
        val code = AppRun.sentCode(mobile, "login")
        // The verify button is disabled while its countdown runs, and waiting for that makes sure
        // the send click has been handled before the form is filled.
        AppRun.waitFor("the countdown") { !screen.findViewById<View>(R.id.txt_action_verify).isEnabled }

        screen.findViewById<CheckBox>(R.id.cbox).isChecked = true
        // This always submits a code that differs from the one sent: if the server sent 000000 it
        // submits 111111, otherwise it submits 000000.
        screen.findViewById<EditText>(R.id.edt_verify).setText(if (code == "000000") "111111" else "000000")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        AppRun.waitFor("the server's answer") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A wrong code leaves the register screen open.
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.edt_verify).setText(code)
        screen.findViewById<View>(R.id.tv_submit).performClick()
        AppRun.waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The stored access token has been replaced, so it no longer equals the seeded "gone".
        assertNotEquals("gone", UserHelper.getAuthReg().access_token)
        assertEquals(mobile, UserHelper.getUserinfo().mobile)
    }
}
