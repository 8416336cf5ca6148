/*
 * Drives the senses device web screen from the test. setUp taps the device row on the main
 * screen's device tab, opens SensesWebActivity and swaps its web view for one that records every
 * URL the activity loads, so each JavaScript call it makes to the page can be read back from page.
 * The tests then call the activity's page-facing methods directly, as the page's script would, and
 * check the recorded calls, the bytes SensesPeripheral received, the backend's log and the screens
 * started. tearDown disconnects and clears the static state that setUp sets.
 */
package com.cyvotra.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.cyvotra.bluetooth.spp_ble.SensesBluetoothLeService
import com.vellavio.music.R
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.home.MyShoppMallActivity
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.home.ui.ShoppMallFragment
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.senses.SensesWebActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.testing.waitFor
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.FastClickUtils
import com.vellavio.music.utils.NoDoubleClickUtils
import com.vellavio.music.utils.Tool
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import standin.SensesPeripheral
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The senses device page, its JS played by the test: scan, connect through SensesServiceOfCom and
 * SensesBluetoothLeService to the BLE stand-in, a write answered by a notification, status back to the page; and the
 * page's jump to a mall product.
 */
@RunWith(RobolectricTestRunner::class)
class SensesPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val device = SensesPeripheral("SENSES-01", SensesPeripheral.DEFAULT_ADDRESS, SERVICE, WRITE, READ)
    /**
     * CopyOnWriteArrayList lets the waits scan the recorded calls while new ones are appended,
     * without a ConcurrentModificationException.
     */
    private val page = CopyOnWriteArrayList<String>()
    private lateinit var service: ServiceController<SensesServiceOfCom>
    private lateinit var screen: SensesWebActivity

    @Before
    fun setUp() {
        AppRun.phone()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Both fields are static and outlive a test, so each test resets them before the screens
        // read them.
        CommonDefine.current = 0
        Define.ConnectState = false
        device.install()
        // Started with the app; the system hands its client the GATT service's binder.
        service = Robolectric.buildService(SensesServiceOfCom::class.java).create()
        val le = Robolectric.buildService(SensesBluetoothLeService::class.java).create().get()
        // Robolectric's bindService creates no service itself, so one is built here and its binder
        // registered for the component name; the page then connects through a real
        // SensesBluetoothLeService.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, SensesBluetoothLeService::class.java), le.onBind(Intent()))
        // The senses model was added (its page downloaded): the device tab opens it.
        val senses = RetrofitUtil.obtainApi(ServiceApi::class.java).nogetDSPType().blockingFirst().data.list
                .flatMap { it.mac_list }.first { it.mac_name == "Senses" }
        UserHelper.setDSPDevices(listOf(senses))
        File(Tool.getSavePath(app), "zip/Senses").mkdirs()
        MainActivity.mCurrentItemPosition = 1
        val grid = AppRun.main().deviceFragment!!.requireView().findViewById<RecyclerView>(R.id.gridView)
        // The grid fills after the screen is built; the row tapped below must exist first.
        waitFor("the senses device") { grid.adapter?.itemCount == 1 }
        AppRun.started()
        // The tab ignores a tap that follows another by less than 500 ms, as an earlier test's may on the test clock.
        ReflectionHelpers.setStaticField(NoDoubleClickUtils::class.java, "lastClickTime", -1_000_000L)
        // Likewise the page's scan ignores one that follows another by less than a second.
        ReflectionHelpers.setStaticField(FastClickUtils::class.java, "lastStartClickTime", -1_000_000L)
        grid.row(0).findViewById<View>(R.id.id_ly_device).performClick()
        // openNext builds the screen from the activity the tap started.
        screen = openNext(SensesWebActivity::class.java)
        // Set by reflection after the screen is built, so only calls made from here on are
        // recorded.
        ReflectionHelpers.setField(screen, "idWebview", object : WebView(screen) {
            override fun loadUrl(url: String) {
                page += url
            }
        })
    }

    @After
    fun tearDown() {
        // Disconnecting first, then idling the main looper, lets work the disconnect posts run
        // while the service still exists.
        SensesServiceOfCom.disconnectSet()
        shadowOf(Looper.getMainLooper()).idle()
        service.destroy()
        device.stop()
        UserHelper.setDSPDevices(emptyList())
    }

    @Test
    fun pageScansConnectsWritesAndHearsTheDevice() {
        screen.initCHSBlueTooth(JSONObject().put("MatchKey", JSONArray(listOf("SENSES"))).put("ShowAlert", false)
                .put("WriteCharacteristicUUID", WRITE).put("ReadCharacteristicUUID", READ).toString())
        screen.startScanCHSBlueTooth(1)
        // A second of virtual time lets the scan report its results to the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val found = page.first { it.contains("getCHSBLEDevices") }
        // The argument between "('" and the last "')" of a call such as
        // getCHSBLEDevices('{"Data":[…]}') is the JSON object; its first Data entry carries the
        // device's address.
        assertEquals(SensesPeripheral.DEFAULT_ADDRESS, JSONObject(found.substringAfter("('").substringBeforeLast("')"))
                .getJSONArray("Data").getJSONObject(0).getString("DeviceUUID"))

        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log")
        // Only log text written after this offset counts, so a connection logged by an earlier
        // test cannot satisfy the wait below.
        val before = log.readText().length
        screen.connectCHSBlueTooth(SensesPeripheral.DEFAULT_ADDRESS)
        val connected = screen.getString(R.string.text_connection)
        // The connect log call begins with the localized connection text, so the wait matches on
        // that prefix.
        waitFor("the connection") { page.any { it.contains("getCHSBLEConnectLog('$connected") } }
        waitFor("the connection log") { log.readText().substring(before).contains("device connected: dsp3 by guest") }
        screen.getCHSBLECurrentStatus()
        // Checked right after the call with no idling, so the status reaches the page before the
        // method returns.
        assertEquals("javascript: getCHSBLECurrentStatus('YES')", page.last())

        // connected again, the device's answer still reaches the page once
        screen.connectCHSBlueTooth(SensesPeripheral.DEFAULT_ADDRESS)
        waitFor("the second connection") { page.count { it.contains("getCHSBLEConnectLog('$connected") } >= 2 }
        screen.sendDataToCHSBLE("A55A0102")
        // Written as the hex string A55A0102, the notification reaches the page as lowercase hex
        // with one space on each side.
        waitFor("the answer") { page.any { it.contains("getCHSBLEUpdateValueForCharacteristic(' a55a0102 ')") } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a further second it has still arrived once: the repeated connect left a single
        // path from notification to page.
        assertEquals(1, page.count { it.contains("getCHSBLEUpdateValueForCharacteristic(' a55a0102 ')") })
        // The hex string is written as one byte per two digits: A5, 5A, 01, 02.
        assertArrayEquals(byteArrayOf(0xA5.toByte(), 0x5A, 1, 2), device.received()[0])
    }

    @Test
    fun scanWithBluetoothOffAsksToTurnItOnAndDoesNotCrash() {
        // Bluetooth off, and with it the phone's Bluetooth scanning (a location setting): no scanner at all.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBleScanAlwaysAvailable(false)
        screen.initCHSBlueTooth(JSONObject().put("MatchKey", JSONArray(listOf("SENSES"))).put("ShowAlert", false).toString())
        // With the adapter off, init starts the system's request-enable screen for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).nextStartedActivityForResult.intent.action)
        screen.startScanCHSBlueTooth(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The scan then reports to the page with the text_start_scan2 log line rather than
        // throwing.
        assertEquals("javascript: getCHSBLEConnectLog(' ${screen.getString(R.string.text_start_scan2)} ')", page.last())
        // The app's crash handler writes every uncaught exception to crash.log.
        assertEquals("", File(app.filesDir, "crash.log").takeIf { it.exists() }?.readText() ?: "")
    }

    @Test
    fun productLinkOpensItInTheMall() {
        val product = "https://shop.store-front.example/#/goods?id=7"
        // The page hands over, under code 10000, the product address with &isMallShare=true
        // appended.
        screen.sendControlStatusToAlpineMusic(JSONObject().put("code", 10000)
                .put("data", JSONObject().put("url", "$product&isMallShare=true")).toString())
        shadowOf(Looper.getMainLooper()).idle()
        val mall = openNext(MyShoppMallActivity::class.java)
        // The mall screen is told it was opened from the senses page.
        assertEquals(ShoppMallFragment.SHOP_SENSES, mall.intent.getStringExtra(ShoppMallFragment.JUMP_TYPE))
        val web = mall.shoppMallFragment!!.requireView().findViewById<WebView>(R.id.web_view)
        // The mall's web view loads the product address with the appended isMallShare parameter
        // gone.
        waitFor("the product page") { shadowOf(web).lastLoadedUrl == product }
    }

    private companion object {
        /**
         * The same UUIDs go to the peripheral and to the page's init, so the characteristics the
         * page names exist on the device.
         */
        const val SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb"
        const val WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb"
        const val READ = "0000ffe2-0000-1000-8000-00805f9b34fb"
    }
}
