package com.vellavio.music

import android.Manifest
import android.content.ComponentName
import android.os.Looper
import android.view.View
import com.cyvotra.bluetooth.SensesServiceOfCom
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.tools.SPUtils
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.login.LoginActivity
import com.vellavio.music.login.SplashActivity
import com.vellavio.music.onekeylogin.OneKeyLoginActivity
import com.vellavio.music.testing.StubServer
import com.vellavio.music.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: the launcher splash screen, once its permissions are granted, opens the main screen with its tabs.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object {
        /**
         * The backend stand-in is up (its certificate made) before the app builds its HTTP clients. The screen
         * needs no answer from it, so a stand-in that cannot start does not stop this test.
         */
        @BeforeClass
        @JvmStatic
        fun server() {
            runCatching { StubServer.ensureRunning() }
        }
    }

    @Test
    fun splashOpensMainScreenWithTabs() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Both device services return no binder from onBind, so the system never calls onServiceConnected.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, ServiceOfCom::class.java))
        shadowOf(app).declareComponentUnbindable(ComponentName(app, SensesServiceOfCom::class.java))
        // A known location (mainland China) keeps the main screen from looking it up on the network.
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, "中国-广东")
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertEquals(SplashActivity::class.java.name, launcher?.component?.className)

        Robolectric.buildActivity(SplashActivity::class.java, launcher).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(app).nextStartedActivity
        assertNotNull("the splash screen starts no screen", next)
        assertEquals(MainActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val tabs = main.findViewById<CommonTabLayout>(R.id.common_tablayout_main)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(4, tabs.tabCount)
        val pager = main.findViewById<NoScrollViewPager>(R.id.viewPager)
        assertEquals(tabs.tabCount, pager.adapter!!.count)
        assertTrue(pager.getChildAt(0) != null || main.supportFragmentManager.fragments.isNotEmpty())
    }

    @Test
    fun oneKeyLoginWithoutCarrierTokenOpensSmsLogin() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<View>(R.id.edt_verify))
    }
}
