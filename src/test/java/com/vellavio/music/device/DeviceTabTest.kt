package com.vellavio.music.device

import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.vellavio.music.R
import com.vellavio.music.chs.activity.AddDSPDeviceActivity
import com.vellavio.music.chs.adpter.DSPDeviceAdpter
import com.vellavio.music.chs.activity.TypeActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.senses.SensesWebActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.Tool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The Device tab: my DSPs per brand (server list when signed in, the saved list for a guest), refresh, delete, and adding a model. */
@RunWith(RobolectricTestRunner::class)
class DeviceTabTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val api = RetrofitUtil.obtainApi(ServiceApi::class.java)

    @Before
    fun phone() {
        AppRun.phone()
        UserHelper.setDSPDevices(emptyList())
        UserHelper.setDSPTypeDevices(emptyList())
        File(Tool.getSavePath(app), "zip").deleteRecursively()
        MainActivity.mCurrentItemPosition = 1
    }

    /** As AppRun.waitFor, with the main looper's clock keeping pace (the tab reloads 500 ms after a delete). */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun deviceTab(): View = AppRun.main().deviceFragment!!.requireView()

    /** The names on the grid; none while it holds the placeholder rows, until the first load answers. */
    private fun RecyclerView.names(): List<String> =
        (0 until ((adapter as? DSPDeviceAdpter)?.itemCount ?: 0)).map { row(it).findViewById<TextView>(R.id.tv_dsp_device_name).text.toString() }

    private fun myDevices(): List<String> = api.minedsp().blockingFirst().data.usemac_list.flatMap { it.mac_list }.map { it.mac_name }

    /** A pull-down on the list, as a finger does it. */
    private fun SmartRefreshLayout.pull() {
        val t = SystemClock.uptimeMillis()
        onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, 700f, 0))
        onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 700f, 0))
    }

    @Test
    fun myDevicesPerBrandRefreshAndLongPressDelete() {
        AppRun.signIn()
        api.addDSPType(mapOf("uuid" to "dsp1")).blockingFirst()
        val tab = deviceTab()
        val grid = tab.findViewById<RecyclerView>(R.id.gridView)
        waitFor("my devices") { grid.names() == listOf("DSP-8") }

        // Added on another phone meanwhile: a pull shows it.
        api.addDSPType(mapOf("uuid" to "dsp2")).blockingFirst()
        tab.findViewById<SmartRefreshLayout>(R.id.srl_test).pull()
        waitFor("the refreshed list") { grid.names().toSet() == setOf("DSP-8", "DSP-12") }

        // The brand tab shows that brand's devices only.
        val titles = tab.findViewById<RecyclerView>(R.id.type_title_list)
        val brand = (0 until titles.adapter!!.itemCount).first { titles.row(it).findViewById<TextView>(R.id.device_type_name).text == "DSP12" }
        titles.row(brand).performClick()
        assertEquals(listOf("DSP-12"), grid.names())

        // Long press, confirm: gone from the server and from the screen.
        grid.row(0).findViewById<View>(R.id.id_ly_device).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the delete") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.text_del_sucessful) }
        assertEquals(listOf("DSP-8"), myDevices())
        waitFor("the reload") { grid.names().isEmpty() && UserHelper.getDSPDevices()!!.map { it.mac_name } == listOf("DSP-8") }
    }

    @Test
    fun aGuestSeesTheSavedList() {
        val saved = api.nogetDSPType().blockingFirst().data.list.flatMap { it.mac_list }.first { it.mac_name == "DSP-12" }
        UserHelper.setDSPDevices(listOf(saved))
        val grid = deviceTab().findViewById<RecyclerView>(R.id.gridView)
        waitFor("the saved devices") { grid.names() == listOf("DSP-12") }
    }

    @Test
    fun addingAModelRegistersItUnpacksItsPageAndOpensTuning() {
        AppRun.signIn()
        val tab = deviceTab()
        // Taps "+", then the brand's first model; returns the add screen once it has opened the model's page.
        fun addModel(brand: Int, page: Class<*>): AddDSPDeviceActivity {
            AppRun.started()
            tab.findViewById<View>(R.id.id_img_dsp_add).performClick()
            val add = openNext(AddDSPDeviceActivity::class.java)
            val brands = add.findViewById<RecyclerView>(R.id.type_list)
            waitFor("the models") { (brands.adapter?.itemCount ?: 0) == 3 }
            Thread.sleep(500) // a tap within 500 ms of the last one is taken for a double tap
            brands.row(brand).findViewById<RecyclerView>(R.id.device_list).row(0).performClick()
            waitFor("the model's page") { shadowOf(app).peekNextStartedActivity()?.component?.className == page.name }
            return add
        }
        val add = addModel(1, TypeActivity::class.java)
        val tuning = shadowOf(app).nextStartedActivity
        assertEquals("DSP-12", tuning.getStringExtra("deviceName"))
        assertEquals("dsp2", tuning.getStringExtra("uuid"))
        assertTrue(tuning.getBooleanExtra("isZip", false))
        assertTrue(add.isFinishing)
        assertTrue(File(Tool.getSavePath(app), "zip/DSP-12/index.html").readText().contains("DSP-12"))
        assertEquals(listOf("DSP-12"), myDevices())
        // The tab refreshes on its own.
        val grid = tab.findViewById<RecyclerView>(R.id.gridView)
        waitFor("the new device on the tab") { grid.names() == listOf("DSP-12") }
        // A Senses model opens the Senses page, as the tab does.
        addModel(2, SensesWebActivity::class.java)
        waitFor("the Senses model on the tab") { "Senses" in grid.names() }
    }
}
