/*
 * Exercises ServiceOfCom's Bluetooth link to a DspBox end to end under Robolectric. The box is
 * installed as a bonded device holding one stored value. A receiver records the state broadcasts,
 * and a WebView subclass records the URLs loaded into the page. The connect broadcast is sent, and
 * the test waits for a true state. A read frame sent with SPP_LESendPack must reach the box
 * unchanged. The bytes the app hands to the page's jsCallNativeMethod must rebuild into a data
 * frame carrying the stored payload. pumpUntil drives the main looper while waiting, since the
 * answer arrives through it.
 */
package com.vellavio.music.chs.bluetooth

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.webkit.WebView
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.chs.common.CommonDefine
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import standin.DspBox
import java.util.concurrent.CopyOnWriteArrayList

/**
 * ServiceOfCom's SPP link against the DSP box stand-in: the connect broadcast opens the link, a frame packed by
 * SPP_LESendPack goes out, and the box's answer comes back through the service's handler to the page, byte by byte.
 */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class DspLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val box = DspBox()
    /**
     * Connection states announced by the service, in order; the first wait ends on the first true.
     */
    private val states = CopyOnWriteArrayList<Boolean>()
    /**
     * Every URL the app loads into the page; pageBytes pulls the single bytes out of the
     * jsCallNativeMethod calls among them.
     */
    private val pageCalls = CopyOnWriteArrayList<String>()
    private lateinit var service: ServiceController<ServiceOfCom>

    @After
    fun tearDown() {
        ServiceOfCom.disconnectSet()
        service.destroy()
        box.stop()
        ReflectionHelpers.setStaticField(TypeActivity::class.java, "webView", null)
    }

    @Test
    fun frameGoesOutAndTheAnswerReachesThePage() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        box.install()
        // Stores 7, 8, 9 under the same three values the request below names, so the answer's
        // payload must equal them.
        box.put(0x05, 0x02, 0x00, byteArrayOf(7, 8, 9))
        // Checks the setup: the box must already be bonded under the DSP name prefix before the
        // connect broadcast names its address.
        assertTrue(adapter.bondedDevices.any { it.name.startsWith(CommonDefine.BT_Paired_Name_DSP_HD_) })

        // The page is a WebView whose JS does not run here: record the calls the app makes into it.
        ReflectionHelpers.setStaticField(TypeActivity::class.java, "webView", object : WebView(app) {
            override fun loadUrl(url: String) {
                pageCalls += url
            }
        })
        // Registered before the service exists, so the state broadcast sent after connecting
        // cannot be missed.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getStringExtra("msg") == CommonDefine.BoardCast_FlashUI_MUSIC_Play_STATE) {
                    states += intent.getBooleanExtra("state", false)
                }
            }
        }, IntentFilter("android.intent.action.CHS_Broad_FLASHUI_BroadcastReceiver"), Context.RECEIVER_EXPORTED)
        service = Robolectric.buildService(ServiceOfCom::class.java).create()

        // The service's receiver for this action opens the link to the given address; setPackage
        // keeps the broadcast inside the app.
        app.sendBroadcast(Intent("android.intent.action.CHS_Broad_BroadcastReceiver1")
                .putExtra("msg", CommonDefine.BoardCast_ConnectToSomeoneDevice)
                .putExtra("address", box.address())
                .setPackage(app.packageName))
        pumpUntil { true in states }

        val request = DspBox.frame(DspBox.READ, 1, 0, 0x05, 0x02, 0x00, 0, ByteArray(0))
        // The second argument is the byte count, here the whole frame.
        ServiceOfCom.SPP_LESendPack(request, request.size)
        // By the layout nextFrame in UDiskMusicTest reads, a frame is 16 bytes plus its payload,
        // so 16 + 3 = 19 bytes is the whole answer.
        pumpUntil { pageBytes().size >= 19 }

        // received()[0] is the first frame the box got, so nothing may go out ahead of the
        // request.
        assertArrayEquals(request, box.received()[0])
        val answer = pageBytes()
        assertEquals(DspBox.DATA, DspBox.frameType(answer))
        assertArrayEquals(byteArrayOf(7, 8, 9), DspBox.payload(answer))
    }

    /** The bytes handed to the page's jsCallNativeMethod, in order. */
    private fun pageBytes(): ByteArray = pageCalls
            .mapNotNull { Regex("jsCallNativeMethod\\( ' (\\d+) '").find(it)?.groupValues?.get(1)?.toInt()?.toByte() }
            .toByteArray()

    private fun pumpUntil(done: () -> Boolean) {
        // Five-second limit; each round drains the main looper, where the service's handler passes
        // on the answer, then sleeps 10 ms.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Checks done once more so a timeout fails with a message instead of passing.
        assertTrue("timed out", done())
    }
}
