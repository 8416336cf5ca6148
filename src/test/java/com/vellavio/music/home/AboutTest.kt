/*
 * Walks from the home tab's settings sheet to About and checks what the screen shows and what it
 * starts. It checks the version text, the masked Android ID, the download page for a newer version
 * once the stub server's version check has answered, and the user agreement page. Each started
 * intent is read with nextStartedActivity, and the About screen is built from the captured intent.
 */
package com.vellavio.music.home

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.home.ui.AboutActivity
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.ui.MyWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** About, from the settings sheet: version, masked device id, the download page of a newer version, the agreements. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aboutShowsVersionDeviceIdDownloadPageAndAgreements() {
        AppRun.phone()
        AppRun.signIn()
        // A 16-character ID; the screen keeps the first four and last four characters and replaces
        // the eight between with asterisks, giving the value asserted below.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        MainActivity.mCurrentItemPosition = 3
        val main = AppRun.main()
        main.homeFragment!!.requireView().findViewById<View>(R.id.iv_setting).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_about).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, next.component?.className)

        val about = Robolectric.buildActivity(AboutActivity::class.java, next).setup().get()
        assertTrue(about.findViewById<TextView>(R.id.tv_text).text.contains("1.4.9"))
        assertEquals("9774********549c", about.findViewById<TextView>(R.id.tv_device_id).text.toString())
        // The version row gets its click listener only once the check has answered, so having a
        // listener is the wait condition.
        AppRun.waitFor("the version check") { about.findViewById<View>(R.id.layout_version).hasOnClickListeners() }
        assertEquals(View.VISIBLE, about.findViewById<View>(R.id.iv_version_new).visibility)
        about.findViewById<View>(R.id.layout_version).performClick()
        val download = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("https://app-vendor.example/appdownload.html?v=3.2.0", download.dataString)

        about.findViewById<View>(R.id.user_agreement).performClick()
        val agreement = shadowOf(app).nextStartedActivity
        assertEquals(MyWebViewActivity::class.java.name, agreement.component?.className)
        assertEquals("https://app-vendor.example//useragreement.html", agreement.getStringExtra("url"))
        // The agreement URL must also load from the stub server and return its page.
        assertTrue(URL(agreement.getStringExtra("url")).readText().contains("app-vendor.example/useragreement.html"))
        assertEquals(app.getString(R.string.text_user_agree), agreement.getStringExtra("title"))
    }
}
