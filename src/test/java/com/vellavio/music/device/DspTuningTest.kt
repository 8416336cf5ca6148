/*
 * Runs the DSP tuning screen end to end under Robolectric. Setup grants the Bluetooth permissions
 * and turns on location and the adapter. It resets the static link state and the stored serials,
 * installs DspBox and creates ServiceOfCom, then downloads and unpacks the DSP-8 page from the
 * stub server. RecordingWebView logs every loadUrl. Page rebuilds frames from the logged
 * jsCallNativeMethod calls and acknowledges each one, which lets ServiceOfCom send the next queued
 * frame. pump advances the main looper clock, feeds Page and fails after 15 seconds; it collects
 * frames only after connect() has set page.
 */
package com.vellavio.music.device

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import com.orhanobut.hawk.Hawk
import com.vellavio.music.R
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.bluetooth.spp_ble.DeviceListActivity
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.chs.dialog.CheckSerialDialog
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.utils.DownloadUtil
import com.vellavio.music.utils.StringUtil
import com.vellavio.music.utils.Tool
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import standin.DspBox
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Every script call the app makes into a WebView (JS does not run here; the test plays the page). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * Records the url before delegating to ShadowWebView, so the shadow's lastLoadedUrl still
     * updates. Page loads and javascript: calls both land in calls.
     */
    @Implementation
    public override fun loadUrl(url: String) {
        calls += url
        super.loadUrl(url)
    }

    companion object {
        /**
         * Static, so it is shared by every WebView and every test; DspTuningTest clears it in
         * setup. The copy-on-write list lets pump iterate while new calls are appended.
         */
        val calls = CopyOnWriteArrayList<String>()
    }
}

/**
 * The tuning screen (TypeActivity) with its unpacked page, the DSP box stand-in on the SPP link through the device
 * picker and ServiceOfCom, presets as files, the serial-number check that the licence service refuses, Bluetooth off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class DspTuningTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
        /**
         * The four bytes every frame must start with, as Page.take compares them; any bytes ahead
         * of a match are dropped.
         */
        private val HEAD = byteArrayOf(0x7C, 0x7C, 0x7C, 0xEE.toByte())
    }

    private val app = RuntimeEnvironment.getApplication()
    private val box = DspBox()
    private val calls = RecordingWebView.calls
    /** The page's idle request: read the box's LED state. */
    private val led = DspBox.frame(DspBox.READ, 1, 0, 0x05, 0x01, 0x00, 0, ByteArray(0))
    private lateinit var service: ServiceController<ServiceOfCom>
    /**
     * Set only by connect(); pump checks isInitialized, so tests that use only open() never feed
     * Page.
     */
    private lateinit var page: Page

    @Before
    fun phone() {
        AppRun.phone()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Hawk must be built before use; the entry under the device's UDID is a list of serial
        // numbers, which the serial test reads back, so each test starts with none.
        Hawk.init(app).build()
        Hawk.delete(StringUtil.getUDID(app))
        // These statics outlive a test in the same JVM, so the link, model type, current index and
        // LED buffer are reset before any screen reads them.
        ServiceOfCom.disconnectSet()
        CommonDefine.MacType = ""
        CommonDefine.current = 0
        CommonDefine.hostsLEDBuffer = null
        // Cleared before the screen opens, because the first test expects calls[0] to be the page
        // load.
        calls.clear()
        box.install()
        // Started with the app (MainActivity binds it).
        service = Robolectric.buildService(ServiceOfCom::class.java).create()
        // The model's page, downloaded and unpacked as the Device tab does it.
        val url = RetrofitUtil.obtainApi(ServiceApi::class.java).nogetDSPType().blockingFirst().data.list
            .flatMap { it.mac_list }.first { it.mac_name == "DSP-8" }.app_url
        val done = CountDownLatch(1)
        // Only the success callback counts the latch down; a failed download shows up as the
        // 10-second await returning false.
        DownloadUtil.downloadFile3(url, Tool.getSavePath(app) + "/zip", "DSP-8", "DSP-8", false, object : DownloadUtil.OnDownloadListener {
            override fun onDownloadSuccess() = done.countDown()
            override fun onDownloading(progress: Int) {}
            override fun onDownloadFailed() {}
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
    }

    @After
    fun tearDown() {
        ServiceOfCom.disconnectSet()
        service.destroy()
        box.stop()
        // TypeActivity holds its WebView in a static field; clearing it keeps the next test from
        // reaching this test's view.
        ReflectionHelpers.setStaticField(TypeActivity::class.java, "webView", null)
        ShadowBluetoothDevice.reset()
    }

    /** The tuning screen as the Device tab opens it for a model with a downloaded page. */
    private fun open(): TypeActivity = Robolectric.buildActivity(TypeActivity::class.java, Intent(app, TypeActivity::class.java)
        .putExtra("deviceName", "DSP-8").putExtra("uuid", "dsp1").putExtra("isZip", true)).setup().get()

    /** The page's script: on load it sets its LED request and names; "connect" picks the box in the device list. */
    private fun connect(): TypeActivity {
        val screen = open()
        page = Page(screen)
        // The LED request the page would queue for idle times; the first test later counts how
        // often the box receives exactly these bytes.
        screen.iOSSendLEDData(led)
        screen.getMatchStrArray("[\"DSP HD-\"]")
        // Asking to connect opens DeviceListActivity, which openNext picks up as the next started
        // screen.
        screen.sendconnect("true")
        val picker = openNext(DeviceListActivity::class.java)
        // Reaches the list by position: the content root's first child, then that view's second
        // child. A single item means only the box is listed.
        val list = (picker.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as ListView
        assertEquals(1, list.adapter.count)
        list.performItemClick(list, 0, 0)
        // The link counts as up once the screen tells the page YES; the matched text must keep the
        // script's spelling exactly.
        pump("the link") { calls.any { "getConnnectionState('YES')" in it } }
        return screen
    }

    /** What the page's script does with the bytes handed to jsCallNativeMethod: whole frames, each one acknowledged. */
    private inner class Page(val screen: TypeActivity) {
        /**
         * Index into calls; each logged call is examined once across all take() runs.
         */
        private var seen = 0
        /**
         * The partial frame; it persists between takes because a frame can arrive over several
         * pumps.
         */
        private val bytes = ArrayList<Byte>()
        val frames = CopyOnWriteArrayList<ByteArray>()

        fun take() {
            while (seen < calls.size) {
                // Each jsCallNativeMethod call carries one decimal byte between spaced quotes;
                // other calls are skipped. toByte keeps the low 8 bits, so 238 becomes -18 and
                // compares equal to HEAD's 0xEE.
                val b = Regex("jsCallNativeMethod\\( ' (\\d+) '").find(calls[seen++])?.groupValues?.get(1)?.toInt() ?: continue
                bytes += b.toByte()
                // Resynchronises by comparing only as many bytes as are buffered, up to four, and
                // dropping the oldest byte while any differs. A stray byte ahead of the head is
                // shifted out, and a correct partial head is kept until more bytes arrive.
                while (bytes.isNotEmpty() && (0 until minOf(4, bytes.size)).any { bytes[it] != HEAD[it] }) bytes.removeAt(0)
                // A frame is whole when its size is 16 plus the little-endian length in bytes 12
                // and 13. If those bytes are 3 and 0, the frame is whole at 19 bytes; if both are
                // 0, at 16. The size >= 14 guard keeps index 13 in range.
                if (bytes.size >= 14 && bytes.size == 16 + (bytes[12].toInt() and 0xFF) + ((bytes[13].toInt() and 0xFF) shl 8)) {
                    frames += bytes.toByteArray()
                    bytes.clear()
                    // Acknowledged as the page's script would, which is what releases
                    // ServiceOfCom's next queued frame.
                    screen.GetU0RcvFrameFlg("YES")
                }
            }
        }
    }

    private fun pump(what: String, condition: () -> Boolean) {
        // A wall-clock deadline; check throws IllegalStateException naming what was awaited.
        val until = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            // The screens' delayed steps run on the main looper's clock: let it keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (::page.isInitialized) page.take()
            // A real sleep gives time to work that does not run on the main looper.
            Thread.sleep(10)
        }
    }

    /**
     * Writes bytes as unsigned decimals, so bytes -18 and 7 become [238,7], the form sendData
     * receives inside its outer array.
     */
    private fun ByteArray.js() = joinToString(",", "[", "]") { (it.toInt() and 0xFF).toString() }

    @Test
    fun thePageTunesTheBoxOverTheLink() {
        val screen = connect()
        // The first recorded call is the unpacked page, loaded as a file from the app's save path.
        assertEquals("file://${Tool.getSavePath(app)}/zip/DSP-8/index.html", calls[0])
        assertTrue(File(Tool.getSavePath(app), "zip/DSP-8/index.html").isFile)
        // Setup cleared MacType, so this value was set when the screen opened or connected.
        assertEquals("DSP-8", CommonDefine.MacType)
        // The page stands alone: the download and serial panels show only while they work.
        assertFalse(screen.findViewById<View>(R.id.id_loading_text).isShown)
        assertFalse(screen.findViewById<View>(R.id.txtMessage_Serial).isShown)

        // The page queues a write and a read-back; ServiceOfCom sends one at a time as the page acknowledges.
        val write = DspBox.frame(DspBox.WRITE, 1, 0, 0x05, 0x02, 0x00, 0, byteArrayOf(7, 8, 9))
        val read = DspBox.frame(DspBox.READ, 1, 0, 0x05, 0x02, 0x00, 0, ByteArray(0))
        screen.sendData("[${write.js()},${read.js()}]")
        // The screen sends this flag to the page once the whole queue has gone out.
        pump("the queue sent") { calls.any { "getConnnectionState('U0SynDataSucessFlg')" in it } }
        // The write reached the box's store under the same three address bytes.
        assertArrayEquals(byteArrayOf(7, 8, 9), box.get(0x05, 0x02, 0x00))
        // The read-back's reply came to the page as a DATA frame carrying the written bytes.
        assertTrue(page.frames.any { DspBox.frameType(it) == DspBox.DATA && DspBox.payload(it).contentEquals(byteArrayOf(7, 8, 9)) })
        // Idle, the LED request goes out and its answer reaches the page.
        pump("an LED poll") { box.received().count { it.contentEquals(led) } >= 2 }
        assertEquals("YES", CommonDefine.ConnectState)
    }

    @Test
    fun presetsAreSavedListedLoadedRenamedDeletedAndShared() {
        val screen = open()
        // Saves a preset with the arguments the page passes; getLocal lists presets for that type
        // and model as a JSON array.
        screen.SaveEff("{\"eq\":[1,2]}", "Road", 1, "AP", "DSP-8", "DSP-8")
        val saved = JSONArray(screen.getLocal("AP", "DSP-8", "1", "DSP-8")).getJSONObject(0)
        assertEquals("Road", saved.getString("file_name"))
        assertEquals("{\"eq\":[1,2]}", screen.LoadLocaldata(saved.getString("file_path")))

        // LoveName returns the updated list, and the only preset appears there under its new name.
        val renamed = JSONArray(screen.LoveName(saved.getString("file_path"), "Highway")).getJSONObject(0)
        assertEquals("Highway", renamed.getString("file_name"))
        screen.shareLocalEff(renamed.getString("file_path"))
        // Sharing starts a chooser, so the actual send intent is read from its EXTRA_INTENT.
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)

        // Deleting the only preset returns an empty list and shows the success toast.
        assertEquals(0, JSONArray(screen.DelEff(renamed.getString("file_path"))).length())
        assertEquals(app.getString(R.string.text_del_sucessful), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRefusedSerialKeepsTheBoxLocked() {
        val screen = connect()
        // The stub server's log, found under basedir when that property is set and under the
        // working directory otherwise.
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")
        // Only text written after this offset is searched, so lines from earlier tests cannot
        // satisfy the waits.
        val before = log.readText().length
        // The page read the box's serial number.
        screen.setRegionalControl("SN-0042")
        shadowOf(Looper.getMainLooper()).idle()
        val serialPanel = screen.findViewById<View>(R.id.txtMessage_Serial)
        assertTrue(serialPanel.isShown)
        // The dialog is added with an empty tag; pump polls until a CheckSerialDialog sits under
        // it.
        pump("the apply dialog") { screen.fragmentManager.findFragmentByTag("") is CheckSerialDialog }
        assertTrue(calls.any { "RegionalControlSettings('false')" in it })
        val dialog = screen.fragmentManager.findFragmentByTag("") as CheckSerialDialog
        dialog.view!!.findViewById<android.widget.EditText>(R.id.et_username).setText("Li Lei")
        dialog.view!!.findViewById<android.view.View>(R.id.tv_confirm).performClick()

        // The wait ends only when the server has logged refusing this exact serial.
        pump("the refused application") { "refused unlock request for serial SN-0042" in log.readText().substring(before) }
        val server = log.readText().substring(before)
        assertTrue(server.contains("checkSerialRule") && server.contains("checkIPForSerialRule"))
        // After the refusal the link state is NO, the page was last told NO, and the serial was
        // not added to the UDID list.
        assertEquals("NO", CommonDefine.ConnectState)
        assertTrue(calls.last { "getConnnectionState" in it }.contains("'NO'"))
        assertFalse(Hawk.get<List<String>>(StringUtil.getUDID(app), emptyList()).contains("SN-0042"))
        pump("the serial panel hidden") { !serialPanel.isShown }
    }

    @Test
    fun bluetoothOffEndsTheLink() {
        // Starts the main screen as well, before the link is made, so the broadcasts below arrive
        // while it is running.
        AppRun.main()
        connect()
        // another device (a headset) leaving keeps the amplifier's link
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("YES", CommonDefine.ConnectState)
        // The adapter's state and the broadcast both say off, so any check of the adapter agrees
        // with the event.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        pump("the page told") { calls.last { "getConnnectionState" in it }.contains("'NO'") }
        assertEquals("NO", CommonDefine.ConnectState)
        // Ending the link also releases ServiceOfCom's chat service.
        assertEquals(null, ServiceOfCom.mChatService)
    }
}
