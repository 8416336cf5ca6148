/*
 * Logs in, grants camera and storage permissions, and drives the scan screen with a gallery
 * picture encoding a given text. A coupon link adds a coupon to the to-be-used tab, which is then
 * redeemed twice through the exchange screen: the first try succeeds and the second gets the
 * server's refusal. Another test shrinks the page size to one coupon to check that paging stops at
 * the end without duplicates and that a recreated screen reloads. The VIP test scans an activity
 * link and checks the toast and the user's level, then that repeat, ended and unknown codes are
 * refused.
 */
package com.vellavio.music.coupon

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.home.ui.CardExchangeActivity
import com.vellavio.music.home.ui.CardVoucherActivity
import com.vellavio.music.home.ui.CardVoucherFragment
import com.vellavio.music.qrcode.ScanCodeActivity
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.row
import com.vellavio.music.testing.scanFromGallery
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** QR codes picked from the gallery are decoded for real: a coupon code adds the coupon, a VIP gift code gives its VIP once. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CouponQrTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun login() {
        AppLogin.smsLogin()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Scans [text] as a gallery picture on the scan screen; returns the screen. */
    private fun scan(text: String) =
        Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get().apply { scanFromGallery(text) }

    @Test
    fun couponCodeAddsCouponWhichIsRedeemedOnce() {
        val scan = scan("https://music.example/coupons?uuid=cp2")
        // The scan screen finishes once it has handled the code.
        assertTrue(scan.isFinishing)

        val vouchers = Robolectric.buildActivity(CardVoucherActivity::class.java).setup().get()
        // The voucher screen holds one fragment per tab; the to-be-used one is picked by its type.
        val toUse = vouchers.supportFragmentManager.fragments.filterIsInstance<CardVoucherFragment>()
            .first { it.type == CardVoucherActivity.TOBEUSERD }
        AppRun.waitFor("my coupons") { toUse.isAdded && toUse.mAdapter.data.any { it.name == "Free tuning" } }
        val position = toUse.mAdapter.data.indexOfFirst { it.name == "Free tuning" }
        val list = toUse.requireView().findViewById<RecyclerView>(R.id.rv_data)
        list.row(position).findViewById<TextView>(R.id.tv_card_exchange).performClick()
        // The exchange screen's intent is kept so redeem can open it twice.
        val exchangeIntent = shadowOf(app).nextStartedActivity
        assertEquals(CardExchangeActivity::class.java.name, exchangeIntent.component?.className)

        // Opens a fresh exchange screen on each call, confirms in the dialog and returns the toast
        // that answers the exchange.
        fun redeem(): String {
            val exchange = Robolectric.buildActivity(CardExchangeActivity::class.java, exchangeIntent).setup().get()
            AppRun.waitFor("the coupon detail") { exchange.findViewById<TextView>(R.id.tv_title).text.toString() == "Free tuning" }
            assertTrue(exchange.findViewById<TextView>(R.id.tv_store_adress).text.contains("Downtown audio shop"))
            exchange.findViewById<TextView>(R.id.tv_soon_exchange).performClick()
            // Cleared just before confirming, so the wait below sees only the answer to this
            // exchange.
            ShadowToast.reset()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btn_pos).performClick()
            AppRun.waitFor("the exchange answer") { ShadowToast.getTextOfLatestToast() != null }
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(app.getString(R.string.text_exchange_success), redeem())
        // After a successful exchange the coupon leaves the to-be-used list.
        AppRun.waitFor("the refreshed list") { toUse.mAdapter.data.none { it.name == "Free tuning" } }
        assertEquals("优惠券已使用", redeem())
    }

    @Test
    fun couponListLoadsPageByPageAndSurvivesARecreatedScreen() {
        scan("https://music.example/coupons?uuid=cp2")
        val screen = Robolectric.buildActivity(CardVoucherActivity::class.java).setup()
        fun toUse() = screen.get().supportFragmentManager.fragments.filterIsInstance<CardVoucherFragment>()
            .first { it.type == CardVoucherActivity.TOBEUSERD }
        // Two coupons are expected in the tab once the scan has added cp2.
        AppRun.waitFor("my coupons") { toUse().isAdded && toUse().mAdapter.data.size == 2 }
        // one coupon a page: the second page follows the first, then the list ends
        CardVoucherFragment::class.java.getDeclaredField("perpage").apply { isAccessible = true }.setInt(toUse(), 1)
        toUse().onEvent(toUse().REFRESH)
        val list = toUse().requireView().findViewById<RecyclerView>(R.id.rv_data)
        // Binding the last row is how the test reaches the list's end so that the next page is
        // requested.
        fun scroll() = list.row(list.adapter!!.itemCount - 1)
        AppRun.waitFor("the second page") { scroll(); toUse().mAdapter.data.size >= 2 }
        // Twenty more scrolls past the end; the list must still hold two coupons and "Free tuning"
        // only once, so no page is loaded twice.
        repeat(20) { scroll(); shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        assertEquals(listOf("Free tuning"), toUse().mAdapter.data.map { it.name }.filter { it == "Free tuning" })
        assertEquals(2, toUse().mAdapter.data.size)

        // rebuilt by the system (a rotation), each tab keeps its own coupons
        screen.recreate()
        // toUse looks the fragment up in the current activity on each call, so after recreate it
        // finds the new one.
        AppRun.waitFor("my coupons again") { toUse().isAdded && toUse().mAdapter.data.size == 2 }
    }

    @Test
    fun vipGiftCodeGivesItsVipOnce() {
        assertTrue(scan("https://music.example/activity/act1").isFinishing)
        assertEquals("success", ShadowToast.getTextOfLatestToast())
        assertEquals("vip", UserHelper.getUserinfo().level)
        // Scanned again, an ended and an unknown activity: the server's refusal.
        for ((code, refusal) in listOf("act1" to "已领取过该活动的会员", "act2" to "活动不存在或已结束", "77" to "活动不存在或已结束")) {
            assertTrue(scan("https://music.example/activity/$code").isFinishing)
            assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        }
    }
}
