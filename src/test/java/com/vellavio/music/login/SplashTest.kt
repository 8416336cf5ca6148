package com.vellavio.music.login

import android.content.pm.PackageManager
import android.os.Looper
import com.tbruyelle.rxpermissions2.RxPermissions
import com.vellavio.music.R
import com.vellavio.music.bean.AuthRegBean
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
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

/** The launcher: refused permissions keep the user on the splash screen; an expired session is refreshed or sent to register. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun splash(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return splash
    }

    @Test
    fun refusedPermissionsShowTheToastAndOpenNothing() {
        AppRun.phone(grant = false)
        val splash = splash()

        // The user answers "deny" in the system dialog that the request fragment raised.
        val request = splash.fragmentManager.findFragmentByTag(RxPermissions.RequestFragment.TAG)
        val asked = AppRun.PERMISSIONS
        request.onRequestPermissionsResult(RxPermissions.RequestFragment.REQUEST_CODE, asked, IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.text_missing_camera_permission), ShadowToast.getTextOfLatestToast())
        assertFalse(AppRun.started().contains(MainActivity::class.java.name))
        assertFalse(splash.isFinishing)
    }

    @Test
    fun expiredTokenIsRefreshedOrTheUserRegistersAgain() {
        AppRun.phone()
        val old = AppRun.signIn()
        // The access token has run out: the stored expiry is in the past.
        UserHelper.setAuthReg(old.apply { expires_in = -1 })

        splash()
        AppRun.waitFor("the main screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        val fresh = UserHelper.getAuthReg()
        assertNotEquals(old.access_token, fresh.access_token)
        assertFalse(UserHelper.isNeedRefreshToken())
        // The server takes the new token.
        assertEquals(0, RetrofitUtil.obtainApi(ServiceApi::class.java).getUserInfoMine().blockingFirst().code)

        // A refresh token already used up is refused: the user goes to the register screen.
        UserHelper.setAuthReg(AuthRegBean().apply {
            access_token = old.access_token; token_type = old.token_type; refresh_token = old.refresh_token; expires_in = -1
        })
        splash()
        AppRun.waitFor("the register screen") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(RegisterActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
