package com.vellavio.music.home

import android.view.View
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The My tab: the header shows the account the server knows, the update badge its newer version; a cancelled account is signed out. */
@RunWith(RobolectricTestRunner::class)
class MyTabTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun headerShowsTheAccountAndACancelledAccountIsSignedOut() {
        AppRun.phone()
        val mobile = AppRun.newMobile()
        val session = AppRun.signIn(mobile)
        val name = UserHelper.getUserinfo().name
        MainActivity.mCurrentItemPosition = 3
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val my = screen.get().homeFragment!!.requireView()

        AppRun.waitFor("the header") { my.findViewById<TextView>(R.id.tv_user_name).text.toString() == name }
        // Purchases stay unpaid, so no VIP badge; the server's version (3.2.0) is newer than this build's.
        assertEquals(View.GONE, my.findViewById<View>(R.id.iv_vip).visibility)
        // A VIP gift (a running activity's QR code) brings the badge, and the update badge (hidden here) shows again
        // once the checks on return answer.
        val gift = mapOf("uuid" to UserHelper.getUserinfo().uuid, "activity_uuid" to "act1")
        assertEquals(0, RetrofitUtil.obtainApi(ServiceApi::class.java).getScanCode(gift).blockingFirst().code)
        val badge = my.findViewById<View>(R.id.tv_setting_hit).apply { visibility = View.GONE }
        screen.pause().resume()
        AppRun.waitFor("the update badge") { badge.visibility == View.VISIBLE }
        AppRun.waitFor("the VIP badge") { my.findViewById<View>(R.id.iv_vip).visibility == View.VISIBLE }

        // The account is cancelled on another phone.
        AppRun.signIn(mobile)
        assertEquals(0, RetrofitUtil.obtainApi(ServiceApi::class.java).logout().blockingFirst().errcode)
        UserHelper.setAuthReg(session)
        AppRun.started()

        // Back on the My tab, this phone learns it from the profile.
        screen.pause().resume()
        AppRun.waitFor("the sign-out") { !UserHelper.isLogin() }
        assertEquals(app.getString(R.string.account_deactivated), ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.started().contains(OneKeyLoginActivity::class.java.name))
        assertFalse(UserHelper.isLogin())
    }
}
