/*
 * Signs a fresh API-registered account in through the password login screen in three attempts: no
 * password, a wrong one, then the right one with remember turned on. After the main screen starts,
 * it checks the stored user, the devices and a server call made with the new session. It then
 * opens the login screen again to see both fields filled from what was remembered.
 */
package com.vellavio.music.login

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Account and password: an empty or wrong password keeps the user here; the right one signs in and opens home. */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun passwordSignsInRemembersAndOpensMainScreen() {
        AppRun.phone()
        // Clearing the remembered values and the remember flag means the filled fields at the end
        // can only come from this run.
        UserHelper.rememberAccount("")
        UserHelper.rememberPassword("")
        UserHelper.rememberFunction(false)
        val name = "pw" + System.nanoTime().toString().takeLast(9)
        val made = RetrofitUtil.obtainApi(ServiceApi::class.java).registerUsername(
            mapOf("username" to name, "password" to "secret1", "repeatPassword" to "secret1", "questionId" to "1", "answer" to "x")
        ).blockingFirst()
        check(made.errcode == 0) { made.msg }

        val controller = Robolectric.buildActivity(PasswordLoginActivity::class.java).setup()
        val login = controller.get()
        val submit = login.findViewById<View>(R.id.tv_register_login)
        login.findViewById<EditText>(R.id.edt_mobile).setText(name)
        submit.performClick()
        // Read straight after the click, with no wait, unlike the server's answer below.
        assertEquals(app.getString(R.string.hint_edt_pwd), ShadowToast.getTextOfLatestToast())

        login.findViewById<EditText>(R.id.edt_pwd).setText("wrong1")
        login.findViewById<CheckBox>(R.id.cbox).isChecked = true
        submit.performClick()
        // This toast text comes from the server's reply, so it is polled for.
        AppRun.waitFor("the server's answer") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(UserHelper.isLogin())

        login.findViewById<EditText>(R.id.edt_pwd).setText("secret1")
        // Remember was switched off above, so this click turns it on.
        login.findViewById<View>(R.id.line_remember).performClick()
        submit.performClick()
        // peek leaves the intent queued; nextStartedActivity then takes it for the class check.
        AppRun.waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(UserHelper.isLogin())
        assertEquals(name, UserHelper.getUserinfo().username)
        assertNotNull(UserHelper.getUserDevices())
        // A zero code shows the server accepts the session just stored.
        assertEquals(0, RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine().blockingFirst().code)

        // Remembered: the next visit fills both fields.
        controller.pause().stop().destroy()
        val again = Robolectric.buildActivity(PasswordLoginActivity::class.java).setup()
        assertEquals(name, again.get().findViewById<EditText>(R.id.edt_mobile).text.toString())
        assertEquals("secret1", again.get().findViewById<EditText>(R.id.edt_pwd).text.toString())
        again.pause().stop().destroy()
    }
}
