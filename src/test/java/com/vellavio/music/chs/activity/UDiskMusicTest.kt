package com.vellavio.music.chs.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import com.google.gson.Gson
import com.orhanobut.hawk.Hawk
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.chs.bluetooth.UDiskMusicUtil
import com.vellavio.music.chs.bluetooth.bean.udiskmusic.MusicHawk
import com.vellavio.music.chs.bluetooth.spp_ble.DeviceListActivity
import com.vellavio.music.chs.common.CommonDefine
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.util.ReflectionHelpers
import standin.DspBox
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The tuning page's flash-drive manager against the DSP stand-in with a USB stick, the page played by the
 * test: it sends the box's requests through TypeActivity, reassembles the answers from the bytes the app hands it
 * and passes the payloads back; UDiskMusicUtil builds the disk and music lists and the app reports them to the page.
 * Also a box that never answers: the link's own timeout drops it.
 */
@RunWith(RobolectricTestRunner::class)
class UDiskMusicTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = DspBox()
    private val page = CopyOnWriteArrayList<String>()
    private val rx = ByteArrayOutputStream()
    private var read = 0
    private lateinit var service: ServiceController<ServiceOfCom>
    private lateinit var screen: TypeActivity

    @Before
    fun setUp() {
        AppRun.phone()
        Hawk.init(app).build()
        Hawk.delete("Key_Hawk_UDisk")
        UDiskMusicUtil.mUIMusicHawk = MusicHawk()
        UDiskMusicUtil.mUDiskSynchronization = false
        UDiskMusicUtil.mRequestUSBPosition = -1
        UDiskMusicUtil.mRequestUSBTotalSizes = -1
        CommonDefine.current = 0
        CommonDefine.ConnectState = "NO"
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        box.useUDisk(UDISK).install()
        // Bound by the main screen at start.
        service = Robolectric.buildService(ServiceOfCom::class.java).create()
        screen = Robolectric.buildActivity(TypeActivity::class.java, Intent(app, TypeActivity::class.java)
                .putExtra("deviceName", "DSP-8").putExtra("uuid", "dsp1").putExtra("isZip", true)).setup().get()
        // The page's JS does not run here: record what the app calls in it.
        ReflectionHelpers.setStaticField(TypeActivity::class.java, "webView", object : WebView(screen) {
            override fun loadUrl(url: String) {
                page += url
            }
        })
    }

    @After
    fun tearDown() {
        ServiceOfCom.disconnectSet()
        CommonDefine.hostsLEDBuffer = null
        UDiskMusicUtil.mUDiskSynchronization = false
        service.destroy()
        box.stop()
        ReflectionHelpers.setStaticField(TypeActivity::class.java, "webView", null)
    }

    /** The page's connect button, the pick in the device list, and the page's LED request that keeps the link polled. */
    private fun connect() {
        screen.sendconnect("true")
        val list = find(openNext(DeviceListActivity::class.java).window.decorView)!!
        list.performItemClick(list, 0, 0)
        waitFor("the link") { page.any { it.contains("getConnnectionState('YES')") } }
        screen.iOSSendLEDData(DspBox.frame(DspBox.READ, 1, 0, LED, 0, 0, 0, ByteArray(0)))
    }

    @Test
    fun disksAndSongsOfTheStickReachThePage() {
        box.insertDisk(1, "STICK", 8L shl 30, linkedMapOf("Rock" to listOf("Intro", "Drive"), "Jazz" to listOf("Blue", "Late", "Night")))
        connect()

        ask(DspBox.DISK_LIST)
        play { status(10008) != null }
        val disks = status(10008)!!
        assertEquals(1, disks.totalUSB)
        assertEquals("STICK", disks.usbListData[0].disk_name)
        assertEquals(5, disks.usbListData[0].totalsongs)

        // The app asks the page for the songs block by block until the stick is read.
        play { status(10009) != null }
        val stick = status(10009)!!.usbListData[0]
        assertEquals(5, stick.isReadedIndex)
        assertEquals(listOf("Rock", "Jazz"), stick.dirList.map { it.dir_Name })
        assertEquals(listOf("Blue", "Late", "Night"), stick.dirList[1].musicList.map { it.title })
        assertEquals(4, stick.dirList[1].musicList[2].m_nSongIndex)
    }

    @Test
    fun aBoxThatNeverAnswersIsDropped() {
        box.fallSilent()
        connect()
        // The LED request goes unanswered: resent after 10 s and 20 s, and the link given up then.
        waitFor("the link to drop", 30) { page.any { it.contains("getConnnectionState('NO')") } }
        assertEquals("NO", CommonDefine.ConnectState)
        assertNull(ServiceOfCom.mChatService)
        assertEquals(3, box.received().size)
    }

    /** The page's request for the disk list or for the songs from [from] on, queued through TypeActivity.sendData. */
    private fun ask(dataId: Int, payload: ByteArray = ByteArray(0)) {
        val f = DspBox.frame(DspBox.READ, 1, 0, UDISK, 0, dataId, 0, payload)
        screen.sendData(f.joinToString(",", "[[", "]]") { (it.toInt() and 0xFF).toString() })
    }

    /** The last flash-drive status the app reported to the page with this code. */
    private fun status(code: Int): MusicHawk? = page.mapNotNull { Regex("getCHSFlashDriveDataManagerDataInfoStatus\\('(.*)'\\)").find(it) }
            .map { Gson().fromJson(it.groupValues[1], MusicHawk::class.java) }.lastOrNull { it.code == code.toString() }

    /** Plays the page's JS until [done]: answers are reassembled and acknowledged, U-disk data and progress handled. */
    private fun play(done: () -> Boolean) = waitFor("the page", 20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        while (read < page.size) {
            val call = page[read++]
            Regex("jsCallNativeMethod\\( ' (\\d+) '").find(call)?.let { rx.write(it.groupValues[1].toInt()) }
            Regex("getCHSFlashDriveDataManagerUpdateDataProgress\\('(\\d+)','(\\d+)','\\d+','1'").find(call)?.let {
                val from = it.groupValues[2].toInt()
                ask(DspBox.MUSIC_LIST, byteArrayOf(it.groupValues[1].toByte(), from.toByte(), (from shr 8).toByte()))
            }
            nextFrame()?.let(::answer)
        }
        done()
    }

    private fun answer(f: ByteArray) {
        screen.GetU0RcvFrameFlg("YES")
        if (DspBox.frameType(f) != DspBox.DATA || f[7].toInt() != UDISK) return
        val data = JSONArray(DspBox.payload(f).map { it.toInt() and 0xFF })
        screen.setCHSFlashDriveDataManagerData(JSONObject().put("code", 1001).put("dataID", f[9].toInt()).put("data", data).toString())
        if (f[9].toInt() == DspBox.DISK_LIST) screen.setCHSFlashDriveDataManagerData("{\"code\":1000}")
    }

    private fun nextFrame(): ByteArray? {
        val b = rx.toByteArray()
        if (b.size < 14) return null
        val end = 16 + (b[12].toInt() and 0xFF) + (b[13].toInt() and 0xFF shl 8)
        if (b.size < end) return null
        rx.reset()
        rx.write(b, end, b.size - end)
        return b.copyOf(end)
    }

    private fun find(v: View): ListView? = v as? ListView
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    private companion object {
        /** DataTypes the page stand-in uses: the box's U-disk and an LED read. */
        const val UDISK = 0x0C
        const val LED = 0x01
    }
}
