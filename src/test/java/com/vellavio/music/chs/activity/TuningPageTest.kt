/*
 * Drives TypeActivity under Robolectric in two scenarios. In the first, a stored older page
 * version makes the screen offer an update. Accepting the offer installs the new page, which the
 * WebView then loads. A link-up broadcast then makes the app report the connection, seen in the
 * server's log file, and pass the state to the page. In the second, the main screen's all-devices
 * icon opens TypeActivity with a demo page loaded from a URL rather than from disk.
 */
package com.vellavio.music.chs.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import com.vellavio.music.R
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.waitFor
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.Tool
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
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL

/** The tuning screen's own upkeep: a newer UI package offered and installed, the connection logged; the demo page. */
@RunWith(RobolectricTestRunner::class)
class TuningPageTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Resets the connection fields, which are static on CommonDefine and would otherwise carry
        // over from an earlier test.
        AppRun.phone()
        CommonDefine.current = 0
        CommonDefine.ConnectState = "NO"
    }

    @After
    fun tearDown() {
        // Closes any link opened during the test and clears the index again, since CommonDefine
        // state outlives the activity.
        ServiceOfCom.disconnectSet()
        CommonDefine.current = 0
    }

    @Test
    fun newerUiPackageIsInstalledAndTheConnectionLogged() {
        // Version 2 of the DSP-8 page was downloaded once; the server now has version 3.
        File(Tool.getSavePath(app) + "/zip/DSP-8").mkdirs()
        // Stores version 2 under the same uuid the screen below is given, so the server's version
        // 3 counts as newer.
        UserHelper.setOldVersion(hashMapOf("dsp1" to "2"))
        val screen = Robolectric.buildActivity(TypeActivity::class.java, Intent(app, TypeActivity::class.java)
                .putExtra("deviceName", "DSP-8").putExtra("uuid", "dsp1").putExtra("isZip", true)).setup().get()
        val web = screen.findViewById<WebView>(R.id.webView)
        // popupView is a private field read by reflection; the wait ends once it is set, since the
        // offer appears only after a delay.
        waitFor("the update offer") { ReflectionHelpers.getField<View?>(screen, "popupView") != null }
        ReflectionHelpers.getField<View>(screen, "popupView").findViewById<View>(R.id.tvupdate).performClick()

        val index = File(Tool.getSavePath(app) + "/zip/DSP-8/index.html")
        // The stored version turning to 3 marks the install as finished; only then are the loaded
        // URL and the unpacked index.html checked.
        waitFor("the new page") { UserHelper.getOldVersion()?.get("dsp1") == "3" }
        assertEquals("file://" + index.path, shadowOf(web).lastLoadedUrl)
        assertTrue(index.readText().contains("DSP-8"))

        // The link comes up (ServiceOfCom's state broadcast): the server hears of the connection.
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")
        // Only log text written after this length counts, so earlier lines in the file cannot end
        // the wait.
        val before = log.readText().length
        app.sendBroadcast(Intent("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver")
                .putExtra("msg", CommonDefine.BoardCast_FlashUI_MUSIC_Play_STATE).putExtra("state", true))
        waitFor("the connection log") { log.readText().substring(before).contains("device connected: dsp1 by guest") }
        // The same link event also pushes the state into the page through a javascript: URL, the
        // last one loaded.
        assertEquals("javascript: getConnnectionState('YES')", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun allDevicesIconOpensTheDemoPage() {
        val main = AppRun.main()
        // Moves the main screen to position 1 and drains the main looper so deviceFragment has a
        // view before the icon is looked up in it.
        main.setVpostion(1)
        shadowOf(Looper.getMainLooper()).idle()
        main.deviceFragment!!.requireView().findViewById<ImageView>(R.id.all_device).performClick()

        // openNext takes the activity the click started; its intent carries the deviceName checked
        // next.
        val demo = openNext(TypeActivity::class.java)
        assertEquals("IOS", demo.intent.getStringExtra("deviceName"))
        // Not a downloaded package: the page the demo serves (here the stand-in's, set in pom.xml).
        val page = shadowOf(demo.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The next line fetches this address for real, so it must answer while the test runs.
        assertEquals("https://localhost/demo/dsp", page)
        assertTrue(URL(page).readText().contains("dsp demo page"))
    }
}
