/*
 * Signs in by SMS, opens AccountManageActivity, and follows its reset entry to
 * ResetPasswordActivity, which must show the signed-in mobile. A password code is requested for
 * that mobile and submitted with a matching new password pair. The test then waits for the screen
 * to finish and proves the change by logging in directly through the password API.
 */
package com.vellavio.music.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.chs.activity.AccountManageActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.openNext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Reset the password while signed in, from Account manage, with a code sent to the account's phone. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {
    @Test
    fun phoneCodeSetsNewPassword() {
        AppRun.phone()
        val mobile = AppLogin.smsLogin()
        val manage = Robolectric.buildActivity(AccountManageActivity::class.java).setup()
        manage.get().findViewById<View>(R.id.tv_reset_account).performClick()
        val screen = openNext(ResetPasswordActivity::class.java)
        assertEquals(mobile, screen.findViewById<TextView>(R.id.tv_account).text.toString())

        screen.findViewById<View>(R.id.txt_action_verify).performClick()
        // The code is read for the "password" purpose, not the "login" code used at sign-in.
        val code = AppRun.sentCode(mobile, "password")
        screen.findViewById<EditText>(R.id.edt_verify).setText(code)
        screen.findViewById<EditText>(R.id.edit_pwd).setText("mypass1")
        screen.findViewById<EditText>(R.id.edit_pwd_again).setText("mypass1")
        screen.findViewById<View>(R.id.tv_submit).performClick()
        AppRun.waitFor("the reset") { screen.isFinishing }

        val login = RetrofitUtil.obtainApi(ServiceApi::class.java).loginPwd(mapOf("account" to mobile, "password" to "mypass1")).blockingFirst()
        // The server's msg is used as the assertion message, so a failed login shows the server's
        // reason, and errcode 0 is the accepted answer.
        assertEquals(login.msg, 0, login.errcode)
        // The manage screen was built outside the reset screen's lifecycle, so it is torn down
        // explicitly.
        manage.pause().stop().destroy()
    }
}
