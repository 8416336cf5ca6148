package com.vellavio.music.vip

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.pay.PayActivity
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.row
import com.vellavio.music.ui.MemberFragment
import com.vellavio.music.ui.MemberInfoActivity
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Member centre lists the VIP/SVIP packages; buying one creates an order, Alipay answers and the pay screen says unpaid. */
@RunWith(RobolectricTestRunner::class)
class MemberCentreTest {

    @Test
    fun packagesShownAndBuyingStaysUnpaid() {
        AppLogin.smsLogin()
        val centre = Robolectric.buildActivity(MemberInfoActivity::class.java).setup().get()
        val tabs = centre.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.common_tablayout)
        val name = centre.findViewById<TextView>(R.id.tv_user_name)
        AppRun.waitFor("the packages and the user") { tabs.tabCount > 0 && name.text.toString() == UserHelper.userinfo?.name }
        assertEquals("未开通会员", centre.findViewById<TextView>(R.id.tv_vipDesc).text.toString())

        // "12 months" on the VIP page, bought with that page's button
        val vipPage = centre.supportFragmentManager.fragments.filterIsInstance<MemberFragment>().map { it.requireView() }
            .first { it.findViewById<TextView>(R.id.tv_description).text.toString() == "Play VIP songs." }
        vipPage.findViewById<RecyclerView>(R.id.rv_by_vip).row(1).performClick()
        vipPage.findViewById<TextView>(R.id.vip_by).performClick()
        val app = RuntimeEnvironment.getApplication()
        val payIntent = shadowOf(app).nextStartedActivity
        assertEquals(PayActivity::class.java.name, payIntent.component?.className)
        assertEquals("pk2", payIntent.getStringExtra("packageid"))

        val pay = Robolectric.buildActivity(PayActivity::class.java, payIntent).setup().get()
        assertEquals(payIntent.getStringExtra("price"), pay.findViewById<TextView>(R.id.price).text.toString())
        ShadowToast.reset()
        pay.findViewById<TextView>(R.id.to_pay).performClick()
        AppRun.waitFor("the payment result") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
        assertTrue(!pay.isFinishing)
    }
}
