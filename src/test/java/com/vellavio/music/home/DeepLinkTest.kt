package com.vellavio.music.home

import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import com.vellavio.music.R
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.chs.bean.TopadBean
import com.vellavio.music.chs.bluetooth.spp_ble.DeviceListActivity
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.SharedPreferencesUtil
import com.vellavio.music.utils.Tool
import com.vellavio.music.view.NoScrollViewPager
import org.json.JSONObject
import org.junit.After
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
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration

/** Links and files from other apps: a mall link opens the mall tab on its page; a sound-effect file is offered to the device screen. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** The preferences outlive a test: no device list is left to the others. */
    @After
    fun forgetDevices() = SharedPreferencesUtil.getsInstance().remove("alpine_dsp_devices")

    /** The screen the system picks for the intent, as it would for another app. */
    private fun resolve(intent: Intent) = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    private fun buttons(root: View): List<Button> = when (root) {
        is Button -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { buttons(root.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun mallLinkOpensTheMallTabOnItsPage() {
        AppRun.phone()
        val page = "https://shop.store-front.example/#/payResult?order=A100"
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("mall.shop.example://shareItemPath/$page"))
        assertEquals(MainActivity::class.java.name, resolve(link))

        val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(link).setClass(app, MainActivity::class.java)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val main = screen.get()
        assertEquals(2, main.findViewById<NoScrollViewPager>(R.id.viewPager).currentItem)
        val web = main.shoppMallFragment!!.requireView().findViewById<WebView>(R.id.web_view)
        AppRun.waitFor("the mall page") { shadowOf(web).lastLoadedUrl == page }

        // Back from paying in another app: the running screen shows the order's pay status.
        val status = "https://shop.store-front.example/#/payResult?order=A101"
        screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("mall.shop.example://shareItemPath/$status")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(status, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun soundEffectFileReachesTheDeviceScreensPage() {
        AppRun.phone()
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The DSP model was added before: it is in the device list and its UI was downloaded.
        UserHelper.setDSPDevices(listOf(TopadBean().apply { mac_name = "DSP-8"; uuid = "dsp1" }))
        File(Tool.getSavePath(app) + "/zip/DSP-8").mkdirs()
        val effect = """{"data_info":{"data_machine_type":"DSP-8"},"data":[]}"""
        val file = Uri.parse("content://downloads.example/files/hall.jsah")
        shadowOf(app.contentResolver).registerInputStream(file, ByteArrayInputStream(effect.toByteArray()))
        val open = Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/octet-stream")
        assertEquals(MainActivity::class.java.name, resolve(open))

        AppRun.main(Intent(open).setClass(app, MainActivity::class.java))
        assertEquals("DSP-8", CommonDefine.BT_AudioData_MachineType)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        buttons(dialog.window!!.decorView).first { it.visibility == View.VISIBLE && it.text == "好的" }.performClick()

        // The device screen first asks for the device to connect to.
        val screen = openNext(TypeActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(DeviceListActivity::class.java.name, AppRun.started().last())
        // Connected, the page asks for the new data: the file's sound effect is handed to it.
        screen.setSlaveStatus(true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val web = screen.findViewById<WebView>(R.id.webView)
        assertEquals("javascript:getNewAudioData('" + JSONObject(effect) + "')", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun soundEffectFileThatDoesNotParseOffersNothing() {
        AppRun.phone()
        val file = Uri.parse("content://downloads.example/files/broken.jsah")
        shadowOf(app.contentResolver).registerInputStream(file, ByteArrayInputStream("not a sound effect".toByteArray()))

        // an error that reaches the thread's uncaught handler ends the app on a phone
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            AppRun.main(Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/octet-stream").setClass(app, MainActivity::class.java))
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals("", CommonDefine.BT_AudioData_MachineType)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
