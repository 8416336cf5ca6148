package com.vellavio.music

import android.Manifest
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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
import com.vellavio.music.user.UserHelper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the launcher splash screen, once its permissions are granted, opens the main screen with its tabs.
 * splashOpensMainScreenWithTabs is also the README's start command: it prints the texts on the first screen and
 * saves a screenshot to target/start/main_screen.png.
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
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
        showScreen(main.window.decorView)
    }

    /** Prints the texts that show on the screen and saves a picture of it. */
    private fun showScreen(root: View) {
        fun texts(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        println("On screen: " + texts(root).joinToString(" | "))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("basedir") ?: ".", "target/start/main_screen.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }

    @Test
    fun oneKeyLoginWithoutCarrierTokenOpensSmsLogin() {
        val app = RuntimeEnvironment.getApplication()
        UserHelper.destroyAccount()  // no remembered password login from an earlier test
        Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next?.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        assertNotNull(login.findViewById<View>(R.id.edt_verify))
    }
}
