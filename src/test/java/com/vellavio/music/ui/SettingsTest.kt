/*
 * Drives the Settings screen, reached from the gear sheet on the My tab, under Robolectric against
 * StubServer. The first test uses one SettingActivity to clear the cache, toggle keep-screen-on,
 * restore the location and log out. The second switches the language through
 * LanguageSettingActivity and checks that the main screen restarts in that language. Screens are
 * reached by clicking and then building an activity from the intent taken with
 * shadowOf(app).nextStartedActivity. confirm() presses btn_pos and idles the main looper, so the
 * dialog's action has run before anything is asserted.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.tools.SPUtils
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.SharedPreferencesUtil
import com.vellavio.music.view.NoScrollViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Locale

/** The settings sheet of the My tab and the screens behind it: settings, language. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    companion object {
        /**
         * The stub server is ensured once for the class, before any test makes a network call.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    /**
     * The application is used for the cache directory and for the shadow that records started
     * activities.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The Settings screen, opened as the user does: My tab, gear, "Settings". */
    private fun settings(): SettingActivity {
        // Set before AppRun.main builds the main screen, so homeFragment is the My tab with the
        // gear.
        MainActivity.mCurrentItemPosition = 3
        val main = AppRun.main()
        main.homeFragment!!.requireView().findViewById<View>(R.id.iv_setting).performClick()
        // The gear opens a sheet dialog, and its tv_setting row starts SettingActivity; the
        // activity is then built from that exact intent.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_setting).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(SettingActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(SettingActivity::class.java, next).setup().get()
    }

    /** Presses the confirm button of the app's two-button dialog. */
    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        // Idling runs the work posted by the confirm click, such as starting the restart intent or
        // clearing the login.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsClearCacheKeepScreenOnRestoreLocationAndLogOut() {
        AppRun.phone()
        AppRun.signIn()
        // A 4096-byte file in the cache directory gives the clear action something that must
        // disappear.
        File(app.cacheDir, "cover.jpg").writeBytes(ByteArray(4096))
        val screen = settings()

        screen.findViewById<View>(R.id.miv_clear).performClick()
        assertFalse(File(app.cacheDir, "cover.jpg").exists())
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast())

        val wake = screen.findViewById<CheckBox>(R.id.cb_screen_wakey)
        // Keep-screen-on starts checked here, and each click flips UserHelper.screenWakey and the
        // window's FLAG_KEEP_SCREEN_ON bit together.
        assertTrue(wake.isChecked)
        wake.performClick()
        assertFalse(UserHelper.screenWakey)
        assertEquals(0, screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        wake.performClick()
        assertTrue(UserHelper.screenWakey)
        assertTrue(screen.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        // Restore location: the main screen starts over and asks the IP look-up again.
        screen.findViewById<View>(R.id.miv_location).performClick()
        confirm()
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        // The restart intent clears the task, so the old main screen does not stay beneath the new
        // one.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The stored region is overwritten with a different value before the new main screen is
        // built, so the wait below passes only once the IP look-up has written its answer.
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, "德国-柏林")
        val pager = AppRun.main(restart).findViewById<NoScrollViewPager>(R.id.viewPager)
        AppRun.waitFor("the looked-up region") { SPUtils.getInstance().getString(PreferencesConstants.ADDRESS_ABROAD, "") == "中国-广东" }
        // After the restart the main pager holds four pages.
        assertEquals(4, pager.adapter!!.count)
        // Read with a default of true, so the check fails unless the restart stored false
        // explicitly.
        assertFalse(SPUtils.getInstance().getBoolean(PreferencesConstants.ADDRESS_RESTORE, true))

        // Log out also drops the device link.
        CommonDefine.ConnectState = "YES"
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.login_out).visibility)
        screen.findViewById<View>(R.id.login_out).performClick()
        confirm()
        assertFalse(UserHelper.isLogin())
        assertEquals("NO", CommonDefine.ConnectState)
        assertTrue(screen.isFinishing)
    }

    /** The title of the main screen's last tab ("Me"). */
    private fun myTab(main: MainActivity) =
        main.findViewById<CommonTabLayout>(R.id.common_tablayout_main).getTitleView(3).text.toString()

    @Test
    fun languageIsSavedAndTheAppRestartsInIt() {
        AppRun.phone()
        val setting = settings()
        // Before any change, the tab reads "Me".
        assertEquals("Me", myTab(MainActivity.activityInstance))
        setting.findViewById<View>(R.id.miv_language).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LanguageSettingActivity::class.java.name, next.component?.className)
        val language = Robolectric.buildActivity(LanguageSettingActivity::class.java, next).setup().get()
        // Automatic language is the starting choice.
        assertTrue(language.findViewById<CheckBox>(R.id.cb_lan_auto).isChecked)

        // Cancelled, nothing changes.
        language.findViewById<View>(R.id.miv_lan_ch).performClick()
        // btn_neg cancels the dialog; SHOW_LANGUAGE is read with a default of 0, so an unset key
        // and a stored 0 both pass.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_neg).performClick()
        assertTrue(language.findViewById<CheckBox>(R.id.cb_lan_auto).isChecked)
        assertEquals(0, SharedPreferencesUtil.getsInstance().getInt("SHOW_LANGUAGE", 0))

        // The default Locale is saved here and restored in finally, together with SHOW_LANGUAGE
        // being reset to 0, so later tests do not run in the chosen language even if an assertion
        // fails.
        val system = Locale.getDefault()
        try {
            language.findViewById<View>(R.id.miv_lan_ch).performClick()
            confirm()
            // Choosing miv_lan_ch is stored as 2.
            assertEquals(2, SharedPreferencesUtil.getsInstance().getInt("SHOW_LANGUAGE", 0))
            val restart = shadowOf(app).nextStartedActivity
            assertEquals(MainActivity::class.java.name, restart.component?.className)
            val main = AppRun.main(restart)
            // The restarted main screen's configuration uses simplified Chinese, and its last tab
            // title is the Chinese string.
            assertEquals(Locale.SIMPLIFIED_CHINESE, main.resources.configuration.locales[0])
            assertEquals("我的", myTab(main))
        } finally {
            SharedPreferencesUtil.getsInstance().put("SHOW_LANGUAGE", 0)
            Locale.setDefault(system)
        }
    }
}
