package com.vellavio.music.points

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellavio.music.R
import com.vellavio.music.home.ui.MemberPointActivity
import com.vellavio.music.home.ui.PointDetailActivity
import com.vellavio.music.home.ui.PointDetailFragment
import com.vellavio.music.home.bean.PointDetailData
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.row
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The points screen signs in once a day; the history lists the sign-in under "all" and "earned", none under "used". */
@RunWith(RobolectricTestRunner::class)
class PointsTest {

    @Test
    fun dailySignInOnceThenHistory() {
        AppLogin.smsLogin()
        val first = Robolectric.buildActivity(MemberPointActivity::class.java).setup().get()
        val points = first.findViewById<TextView>(R.id.tv_current_point)
        fun signDialog() = ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it.findViewById<TextView>(R.id.txt_point) != null }
        AppRun.waitFor("the sign-in") { signDialog() != null && points.text.isNotEmpty() }
        val signed = signDialog()!!.findViewById<TextView>(R.id.txt_point).text.toString()
        assertTrue(signed, Regex("\\d+").containsMatchIn(signed))
        val after = points.text.toString()
        assertNotEquals("0", after)
        signDialog()!!.dismiss()

        // the same day again: data only, no second sign-in dialog and no more points
        ShadowDialog.reset()
        val again = Robolectric.buildActivity(MemberPointActivity::class.java).setup().get()
        AppRun.waitFor("the points") { again.findViewById<TextView>(R.id.tv_current_point).text.toString() == after }
        assertEquals(null, signDialog())

        again.findViewById<android.view.View>(R.id.tv_point_detail).performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val screen = Robolectric.buildActivity(PointDetailActivity::class.java, intent).setup()
        fun rows(type: Int): List<*> {
            val fragment = screen.get().supportFragmentManager.fragments.filterIsInstance<PointDetailFragment>().first { it.type == type }
            return (fragment.requireView().findViewById<RecyclerView>(R.id.rv_data).adapter as BaseQuickAdapter<*, *>).data
        }
        AppRun.waitFor("the history") { rows(PointDetailActivity.POINT_ALL).isNotEmpty() && rows(PointDetailActivity.POINT_OBTAINED).isNotEmpty() }
        assertTrue(rows(PointDetailActivity.POINT_ALL).any { (it as PointDetailData).description == "每日签到" })
        assertTrue(rows(PointDetailActivity.POINT_USED).isEmpty())

        // one entry a page: a page that the server refuses (signed out meanwhile) leaves the footer
        // ready to ask again, and asked again it ends the list
        val all = screen.get().supportFragmentManager.fragments.filterIsInstance<PointDetailFragment>().first { it.type == PointDetailActivity.POINT_ALL }
        val list = all.requireView().findViewById<RecyclerView>(R.id.rv_data)
        PointDetailFragment::class.java.getDeclaredField("perpage").apply { isAccessible = true }.setInt(all, 1)
        list.suppressLayout(true) // the footer asks for the next page once it is laid out
        all.pointDetail()
        AppRun.waitFor("a full first page") { list.adapter!!.itemCount == 2 }
        val auth = UserHelper.getAuthReg()
        UserHelper.loginOut()
        list.suppressLayout(false)
        list.row(1)
        shadowOf(Looper.getMainLooper()).idle()
        AppRun.waitFor("the refusal") { ShadowDialog.getLatestDialog()?.isShowing == false }
        UserHelper.setAuthReg(auth)
        AppRun.waitFor("the end of the list") {
            if (list.adapter!!.itemCount == 2) list.row(1).performClick()
            list.row(0); list.adapter!!.itemCount == 1
        }

        // rebuilt by the system (a rotation), each tab keeps its own history
        screen.recreate()
        AppRun.waitFor("the history again") { runCatching { rows(PointDetailActivity.POINT_OBTAINED).isNotEmpty() }.getOrDefault(false) }
    }
}
