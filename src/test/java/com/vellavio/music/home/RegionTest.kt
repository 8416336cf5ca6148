/*
 * Checks that the main screen's tab layout follows the region cached from the public-IP look-up.
 * The look-up's answer is set on the stub server by a PUT, then freshInstall clears the cached
 * region and starts the main screen so the look-up runs again. The abroad test also drops and
 * restores the network through shadowed connectivity broadcasts and waits for the pager to get a
 * new adapter. It puts a different IP back in a finally block so the abroad answer does not carry
 * into other tests.
 */
package com.vellavio.music.home

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.flyco.tablayout.CommonTabLayout
import com.luck.picture.lib.tools.SPUtils
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.view.NoScrollViewPager
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The main screen's layout follows the region of the phone's public IP: four tabs in mainland China, else the device tab alone. */
@RunWith(RobolectricTestRunner::class)
class RegionTest {
    companion object {
        /** The app builds its look-up client at start: the server's certificate must be there before. */
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** Tells the IP look-up stand-in which public IP this phone now has. */
    private fun publicIp(ip: String) {
        StubServer.ensureRunning()
        // A PUT, not a GET: it changes what the look-up returns afterwards, sent through a plain
        // OkHttpClient separate from the app's own.
        val put = Request.Builder().url("https://www.ipplus360.com/getIP").put(FormBody.Builder().add("ip", ip).build()).build()
        // use closes the response; check throws if the server refused, so the test never goes on
        // with the previous IP.
        OkHttpClient().newCall(put).execute().use { check(it.isSuccessful) }
    }

    private fun freshInstall(): NoScrollViewPager {
        AppRun.phone()
        // An empty cached region makes the app look the region up again instead of reusing one
        // from an earlier test.
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, "")
        val pager = AppRun.main().findViewById<NoScrollViewPager>(R.id.viewPager)
        // The adapter appears only once the layout has been decided, so this waits out the
        // look-up.
        AppRun.waitFor("the tabs") { pager.adapter != null }
        return pager
    }

    private fun networkDropsAndReturns() {
        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Reporting no active network, broadcasting and idling the main looper lets receivers see
        // the drop before the saved network comes back.
        cm.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        cm.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun mainlandLookupGivesFourTabs() {
        val pager = freshInstall()

        assertEquals(4, pager.adapter!!.count)
        assertEquals(View.VISIBLE, MainActivity.activityInstance.findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility)
        assertEquals("中国-广东", SPUtils.getInstance().getString(PreferencesConstants.ADDRESS_ABROAD, ""))
    }

    @Test
    fun abroadLookupGivesTheDeviceTabAloneAndANetworkChangeDecidesAgain() {
        // Set before freshInstall, since the main screen looks the region up when it starts.
        publicIp("192.0.2.44")
        try {
            val pager = freshInstall()
            assertEquals(1, pager.adapter!!.count)
            assertEquals(View.GONE, MainActivity.activityInstance.findViewById<CommonTabLayout>(R.id.common_tablayout_main).visibility)
            assertEquals(app.getString(R.string.text_limit_location), ShadowToast.getTextOfLatestToast())
            assertEquals("德国-柏林", SPUtils.getInstance().getString(PreferencesConstants.ADDRESS_ABROAD, ""))

            // Back on the network, the layout is decided again, from the region it has cached.
            val before = pager.adapter
            networkDropsAndReturns()
            // Identity, not count: the new layout has one page like the old, so only a fresh
            // adapter shows it was rebuilt.
            AppRun.waitFor("the layout decided again") { pager.adapter !== before }
            assertNotSame(before, pager.adapter)
            assertEquals(1, pager.adapter!!.count)
        } finally {
            // Runs even when an assertion fails, so later look-ups in this JVM don't get the
            // abroad answer.
            publicIp("198.51.100.23")
        }
    }
}
