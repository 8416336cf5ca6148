/*
 * Registers a fresh username with a security question straight through the API, then resets its
 * password from the login screen's forgot-password flow. The flow picks account mode in a popup,
 * fetches the question, answers it, submits two matching passwords and waits out the success
 * countdown. It then checks that the main screen starts with the account signed in and that the
 * server refuses the old password.
 */
package com.vellavio.music.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Forgot password, from the password login screen: the answer to the security question sets a new one and signs in. */
@RunWith(RobolectricTestRunner::class)
class ForgetPasswordTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun securityAnswerSetsNewPasswordAndSignsIn() {
        AppRun.phone()
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        // The last nine digits of nanoTime make a new username each run, e.g. 1234567890123 gives
        // fp567890123, so reruns on the same server don't collide.
        val name = "fp" + System.nanoTime().toString().takeLast(9)
        check(api.registerUsername(
            mapOf("username" to name, "password" to "oldpw1", "repeatPassword" to "oldpw1", "questionId" to "2", "answer" to "Lin Qiao")
        ).blockingFirst().errcode == 0)

        // Kept as a controller so it can be destroyed at the end.
        val login = Robolectric.buildActivity(PasswordLoginActivity::class.java).setup()
        login.get().findViewById<View>(R.id.reset_pwd).performClick()
        val screen = openNext(ForgetPasswordActivity::class.java)
        screen.findViewById<View>(R.id.line_select).performClick()
        // The mode choice sits in a popup window, reached through the application shadow; picking
        // account swaps the verify row for the account row.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_select_account).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.line_account).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.line_verify).visibility)

        screen.findViewById<EditText>(R.id.edt_account).setText(name)
        screen.findViewById<View>(R.id.txt_get_secret).performClick()
        // The question arrives from the server, so the answer row shows only after that round
        // trip; its text is the one stored for questionId 2.
        AppRun.waitFor("the question") { screen.findViewById<View>(R.id.line_answer).visibility == View.VISIBLE }
        assertEquals("你最喜欢的歌手是谁？", screen.findViewById<TextView>(R.id.tv_question).text.toString())
        screen.findViewById<EditText>(R.id.edt_answer).setText("Lin Qiao")
        screen.findViewById<EditText>(R.id.edit_pwd).setText("newpw1")
        screen.findViewById<EditText>(R.id.edit_pwd_again).setText("newpw1")
        screen.findViewById<View>(R.id.tv_submit).performClick()

        AppRun.waitFor("the success screen") { screen.findViewById<View>(R.id.layout_success).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.password_change_success), screen.findViewById<TextView>(R.id.change_tip).text.toString())
        // Four one-second steps of the main looper's clock run the success countdown past its end.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(screen.isFinishing)
        AppRun.waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals(name, UserHelper.getUserinfo().username)
        // The old password no longer opens the account.
        assertEquals(1005, api.loginPwd(mapOf("account" to name, "password" to "oldpw1")).blockingFirst().errcode)
        // The login screen keeps listening until it is destroyed, so it is closed here rather than
        // left running into later tests.
        login.pause().stop().destroy()
    }
}
