package com.vellavio.music.chs.bluetooth

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.vellavio.music.chs.bluetooth.spp_ble.BluetoothChatService
import com.vellavio.music.chs.common.CommonDefine
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.DspBox
import java.io.ByteArrayOutputStream

/** The app's SPP link against the DSP box stand-in: a read frame goes out, the box's answer comes back through the handler. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], application = Application::class)
class DspLinkTest {
    private val box = DspBox()
    private val states = mutableListOf<Int>()
    private val read = ByteArrayOutputStream()
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                CommonDefine.MESSAGE_STATE_CHANGE -> states += msg.arg1
                CommonDefine.MESSAGE_READ -> read.write(msg.obj as ByteArray, 0, msg.arg1)
            }
        }
    }
    private lateinit var link: BluetoothChatService

    @After
    fun tearDown() {
        link.stop()
        box.stop()
    }

    @Test
    fun readFrameIsAnsweredFromTheBoxState() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        box.install()
        box.put(0x05, 0x02, 0x00, byteArrayOf(7, 8, 9))
        assertTrue(adapter.bondedDevices.any { it.name.startsWith(CommonDefine.BT_Paired_Name_DSP_HD_) })

        link = BluetoothChatService(RuntimeEnvironment.getApplication(), handler)
        link.connect(adapter.getRemoteDevice(box.address()))
        pumpUntil { BluetoothChatService.STATE_CONNECTED in states }

        val request = DspBox.frame(DspBox.READ, 1, 0, 0x05, 0x02, 0x00, 0, ByteArray(0))
        link.write(request.copyOf(20)) // one zero-padded 20-byte unit, as ServiceOfCom.SPP_LESendPack sends it
        pumpUntil { read.size() >= 19 }

        assertArrayEquals(request, box.received()[0])
        val answer = read.toByteArray()
        assertEquals(DspBox.DATA, DspBox.frameType(answer))
        assertArrayEquals(byteArrayOf(7, 8, 9), DspBox.payload(answer))
    }

    private fun pumpUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }
}
