/*
 * Tests the account's bindings under Robolectric against StubServer: changing the phone number
 * with a sent code, binding a username with a security question, the rows and links of Account
 * manage, and cancelling the account. Codes are never guessed. requestCode notes the server log's
 * length, triggers a send, and passes that offset to AppRun.sentCode to read back the code the
 * server sent. requestCode and submit both reset ShadowToast and wait for a new toast, which is
 * how the end of each server round trip is detected. New mobiles and time-based names and e-mails
 * keep runs from colliding with bindings left on the server.
 */
package com.vellavio.music.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.chs.activity.AccountManageActivity
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.login.BindAccountActivity
import com.vellavio.music.login.ResetPasswordActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.ui.AccountCancelActivity
import com.vellavio.music.ui.user.UserInfoActivity
import com.vellavio.music.ui.widgets.MySettingItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The account's bindings (phone, e-mail, username with a security question), Account manage, and cancelling the account. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server log is found under the basedir system property, or under the working directory
     * when it is unset.
     */
    private val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")

    /** Asks the bind screen for a code and returns the one the server sent to [target]. */
    private fun requestCode(bind: BindAccountActivity, target: String, type: String): String {
        // The log's length before the send is passed on, so sentCode looks only at what the server
        // writes afterwards.
        val before = log.readText().length
        bind.findViewById<EditText>(R.id.edt_account).setText(target)
        // Resetting first makes the wait below see the toast of this send, not an earlier one.
        ShadowToast.reset()
        bind.findViewById<View>(R.id.txt_action_verify).performClick()
        AppRun.waitFor("the send answer") { ShadowToast.getTextOfLatestToast() != null }
        return AppRun.sentCode(target, type, before)
    }

    private fun submit(bind: BindAccountActivity, what: String) {
        ShadowToast.reset()
        bind.findViewById<View>(R.id.tv_submit).performClick()
        // Any toast ends the wait; the callers then check its text or whether the screen finished.
        AppRun.waitFor(what) { ShadowToast.getTextOfLatestToast() != null }
    }

    /** Account manage, opened as the user does: My tab, gear, "Account manage". */
    private fun accountManage(): AccountManageActivity {
        MainActivity.mCurrentItemPosition = 3
        AppRun.main().homeFragment!!.requireView().findViewById<View>(R.id.iv_setting).performClick()
        // The tv_account_manage row of the gear sheet starts AccountManageActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_account_manage).performClick()
        return openNext(AccountManageActivity::class.java)
    }

    /**
     * The right-hand text of a setting row shows a bound value, or bind_immediately when nothing
     * is bound.
     */
    private fun right(screen: android.app.Activity, id: Int) = screen.findViewById<MySettingItemView>(id).rightText

    @Test
    fun phoneIsChangedWithItsCodeAndAUsernameIsBoundWithASecurityQuestion() {
        AppRun.phone()
        val mobile = AppRun.newMobile()
        AppRun.signIn(mobile)
        MainActivity.mCurrentItemPosition = 3
        AppRun.main().homeFragment!!.requireView().findViewById<View>(R.id.view_user).performClick()
        val info = openNext(UserInfoActivity::class.java)
        // The profile shows the mobile that was used to sign in.
        assertEquals(mobile, right(info, R.id.phone))

        info.findViewById<View>(R.id.phone).performClick()
        var bind = openNext(BindAccountActivity::class.java)
        assertEquals(app.getString(R.string.modify_phone), bind.findViewById<TextView>(R.id.tv_title).text.toString())
        // The security question field is hidden when the phone is being changed.
        assertFalse(bind.findViewById<View>(R.id.edit_question).isShown)
        val newMobile = AppRun.newMobile()
        val code = requestCode(bind, newMobile, "changeMobile")
        // A wrong code gets the server's refusal and the screen stays.
        bind.findViewById<EditText>(R.id.edt_verify).setText(((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0'))
        submit(bind, "the refusal")
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // After the refusal the bind screen stays open for another try.
        assertFalse(bind.isFinishing)
        bind.findViewById<EditText>(R.id.edt_verify).setText(code)
        submit(bind, "the change")
        assertTrue(bind.isFinishing)
        // The profile row shows the new mobile without being reopened.
        assertEquals(newMobile, right(info, R.id.phone))

        info.findViewById<View>(R.id.account).performClick()
        bind = openNext(BindAccountActivity::class.java)
        // The last eight digits of nanoTime make the username unique for each run.
        val name = "lena" + System.nanoTime().toString().takeLast(8)
        bind.findViewById<EditText>(R.id.edt_account).setText(name)
        // Binding a username uses no verification code field.
        assertFalse(bind.findViewById<View>(R.id.edt_verify).isShown)
        // No question picked yet: the screen asks for one.
        submit(bind, "the no-question check")
        // With no question picked, the toast repeats the hint of tv_select_security.
        assertEquals(bind.findViewById<TextView>(R.id.tv_select_security).hint?.toString(), ShadowToast.getTextOfLatestToast())
        bind.findViewById<View>(R.id.tv_select_security).performClick()
        // The questions dialog appears only after it loads, so the test waits until it is showing.
        AppRun.waitFor("the questions") { bind.dialog?.isShowing == true }
        // The second question is picked, and its title is kept to compare with what the server
        // stored.
        val question = bind.dialog!!.findViewById<RecyclerView>(R.id.rv_data).row(1)
        val title = question.findViewById<TextView>(R.id.tv_text).text.toString()
        question.performClick()
        bind.findViewById<EditText>(R.id.edit_question).setText("Rex")
        submit(bind, "the binding")
        assertTrue(bind.isFinishing)
        assertEquals(name, right(info, R.id.account))
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        // The question is read back from the server for the new name, blocking on the first
        // emission.
        assertEquals(title, api.getNoLoginUserQuestion(name).blockingFirst().data.questionTitle)
    }

    @Test
    fun accountManageShowsTheBindingsAndOpensTheirScreens() {
        AppRun.phone()
        val mobile = AppRun.newMobile()
        AppRun.signIn(mobile)
        val manage = accountManage()
        val none = app.getString(R.string.bind_immediately)
        // A freshly signed-in account shows its mobile, while the e-mail and username rows both
        // show bind_immediately.
        assertEquals(listOf(mobile, none, none), listOf(right(manage, R.id.miv_phone), right(manage, R.id.miv_email), right(manage, R.id.miv_account)))

        manage.findViewById<View>(R.id.tv_reset_account).performClick()
        // Reset password and cancel account are checked only by the class of the started intent.
        assertEquals(ResetPasswordActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        manage.findViewById<View>(R.id.tv_cancel_account).performClick()
        assertEquals(AccountCancelActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        manage.findViewById<View>(R.id.miv_phone).performClick()
        val phone = shadowOf(app).nextStartedActivity
        assertEquals(1, phone.getIntExtra(UserHelper.BIND_TYPE, 0))
        // The phone row asks for bind type 1 with BIND_OR_MODIFY false; the default of true makes
        // a missing extra fail.
        assertFalse(phone.getBooleanExtra(UserHelper.BIND_OR_MODIFY, true))

        // An e-mail bound from here shows on its row.
        manage.findViewById<View>(R.id.miv_email).performClick()
        val bind = openNext(BindAccountActivity::class.java)
        assertEquals(app.getString(R.string.bind_email), bind.findViewById<TextView>(R.id.tv_title).text.toString())
        // nanoTime makes the e-mail address unique for each run.
        val email = "lena${System.nanoTime()}@example.org"
        // The code the server sent to that address goes straight into the verify field.
        bind.findViewById<EditText>(R.id.edt_verify).setText(requestCode(bind, email, "changeEmail"))
        submit(bind, "the binding")
        assertTrue(bind.isFinishing)
        assertEquals(email, right(manage, R.id.miv_email))
        // Tapped again, the row opens the screen that changes it.
        manage.findViewById<View>(R.id.miv_email).performClick()
        val modify = openNext(BindAccountActivity::class.java)
        // With an e-mail now bound, the same row opens the screen titled for changing it.
        assertEquals(app.getString(R.string.modify_email), modify.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun cancellingTheAccountSignsOut() {
        AppRun.phone()
        AppRun.signIn()
        // The uuid is read while signed in, because the server log's cancellation line names it.
        val uuid = UserHelper.getUserinfo().uuid
        val manage = accountManage()
        manage.findViewById<View>(R.id.tv_cancel_account).performClick()
        val cancel = openNext(AccountCancelActivity::class.java)
        cancel.findViewById<View>(R.id.sure_account_cancel).performClick()
        // The confirm button of the dialog shown by the cancel button goes ahead with the
        // cancellation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        AppRun.waitFor("the sign-out") { !UserHelper.isLogin() }

        assertTrue(cancel.isFinishing)
        // Both the cancel screen and Account manage finish once the account is gone.
        assertTrue(manage.isFinishing)
        assertEquals(app.getString(R.string.text_logout_sul), ShadowToast.getTextOfLatestToast())
        // The stub server logs each cancellation with the account's uuid.
        assertTrue(log.readText().contains("account cancelled: $uuid"))
    }
}
