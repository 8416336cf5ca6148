/*
 * Each test opens the password login screen, taps register, and completes one of the two
 * registration modes on the screen that tap queued. A first, wrong form (mismatched passwords, or
 * no question picked) must be refused with a toast. The corrected form then reaches the server and
 * shows the success screen; after its countdown the login screen signs the new account in and the
 * main screen starts. The login controller is created before every test and destroyed after it, so
 * no login screen is left listening.
 */
package com.vellavio.music.login

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.user.UserHelper
import com.vellavio.music.view.dialog.SecurityBottomDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Registration from the password login screen: by e-mail code or by username and security question, then signed in. */
@RunWith(RobolectricTestRunner::class)
class RegisterEmailTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var login: ActivityController<PasswordLoginActivity>

    @Before
    fun loginScreen() {
        AppRun.phone()
        login = Robolectric.buildActivity(PasswordLoginActivity::class.java).setup()
        // Only queues the registration screen; each test takes it with openNext.
        login.get().findViewById<View>(R.id.register_email).performClick()
    }

    @After
    fun close() {
        login.pause().stop().destroy()
    }

    private fun field(screen: RegisterEmailActivity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    /** The success screen counts 3, 2, 1 and hands the new account to the login screen, which signs it in. */
    private fun signedInAfterCountdown(screen: RegisterEmailActivity, account: String) {
        AppRun.waitFor("the success screen") { screen.findViewById<View>(R.id.layout_success).visibility == View.VISIBLE }
        // The first count shown is 3, formatted into enter_auto.
        assertEquals(String.format(app.getString(R.string.enter_auto), 3), screen.findViewById<TextView>(R.id.change_second).text.toString())
        // Four one-second steps take the count from 3 past 1 to the handoff.
        repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertTrue(screen.isFinishing)
        AppRun.waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(UserHelper.isLogin())
        // account holds the e-mail or the username, whichever the test registered with.
        assertEquals(account, UserHelper.account)
    }

    @Test
    fun emailCodeRegistersAndSignsIn() {
        val screen = openNext(RegisterEmailActivity::class.java)
        val email = "r" + System.nanoTime().toString().takeLast(9) + "@example.com"
        field(screen, R.id.edt_email, email)
        screen.findViewById<View>(R.id.txt_action_verify).performClick()
        // Reads the code the server sent to this address for the register purpose, so no mailbox
        // is needed.
        val code = AppRun.sentCode(email, "register")
        field(screen, R.id.edt_verify, code)
        field(screen, R.id.edit_pwd, "secret1")
        // Differs from edit_pwd on purpose: the submit is refused with password_again_error, and
        // the same address registers once the field is corrected.
        field(screen, R.id.edit_pwd_again, "secret2")
        screen.findViewById<CheckBox>(R.id.cbox).isChecked = true
        screen.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals(app.getString(R.string.password_again_error), ShadowToast.getTextOfLatestToast())

        field(screen, R.id.edit_pwd_again, "secret1")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        signedInAfterCountdown(screen, email)
        assertEquals(email, UserHelper.getUserinfo().e_mail)
    }

    @Test
    fun usernameAndSecurityQuestionRegisterAndSignIn() {
        val screen = openNext(RegisterEmailActivity::class.java)
        screen.findViewById<View>(R.id.line_select).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_select_account).performClick()
        // Account mode shows the username field and hides the e-mail one.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.edt_account).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.edt_email).visibility)

        val name = "reg" + System.nanoTime().toString().takeLast(9)
        field(screen, R.id.edt_account, name)
        field(screen, R.id.edit_pwd, "secret1")
        field(screen, R.id.edit_pwd_again, "secret1")
        // The answer is typed before any question is chosen, so the first submit fails only for
        // the missing question; the toast reuses the picker's hint.
        field(screen, R.id.edit_question, "Rex")
        screen.findViewById<CheckBox>(R.id.cbox).isChecked = true
        screen.findViewById<View>(R.id.tv_submit).performClick()
        // No question picked yet.
        assertEquals(screen.findViewById<TextView>(R.id.tv_select_security).hint.toString(), ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.tv_select_security).performClick()
        // The questions come from the server; as? gives null for any other dialog, so the loop
        // waits until this one is showing.
        AppRun.waitFor("the questions") { (ShadowDialog.getLatestDialog() as? SecurityBottomDialog)?.isShowing == true }
        val questions = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_data)
        val first = questions.row(0)
        val title = first.findViewById<TextView>(R.id.tv_text).text.toString()
        first.performClick()
        // Picking a row writes its text into the picker.
        assertEquals(title, screen.findViewById<TextView>(R.id.tv_select_security).text.toString())

        screen.findViewById<View>(R.id.tv_submit).performClick()
        signedInAfterCountdown(screen, name)
        assertEquals(name, UserHelper.getUserinfo().username)
    }
}
