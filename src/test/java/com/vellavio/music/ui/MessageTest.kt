/*
 * Robolectric test of the system messages flow from the bell on MainActivity's home fragment. It
 * signs in, reads the unread count from the server, opens MessageActivity from the bell and checks
 * that loading the list sets the count to zero. It then opens the first message's
 * MyWebViewActivity and checks the loaded URL and its Authorization header against the session's
 * access token.
 */
package com.vellavio.music.ui

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** System messages from the My tab's bell: the server's list, read once shown, each opening its page with the sign-in header. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    companion object {
        /**
         * The server is started once for the class, not before each test.
         */
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun messagesListOpensThePageAndCountsAsRead() {
        AppRun.phone()
        val session = AppRun.signIn()
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        // Before the list is shown the server counts two unread messages; after it loads, the
        // check below expects "0", so showing the list marks them read.
        assertEquals("2", api.getMsgCount().blockingFirst().data)
        // The static tab position is set before AppRun.main() builds the screen, so that its
        // homeFragment is the one with the bell.
        MainActivity.mCurrentItemPosition = 3
        AppRun.main().homeFragment!!.requireView().findViewById<View>(R.id.iv_message).performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, next.component?.className)

        val messages = Robolectric.buildActivity(MessageActivity::class.java, next).setup().get()
        val list = messages.findViewById<RecyclerView>(R.id.rv_system_message)
        AppRun.waitFor("the messages") { messages.mAdapter.data.size == 2 }
        assertEquals("0", api.getMsgCount().blockingFirst().data)
        // Both measure specs are 0 (UNSPECIFIED, size 0); the layout that follows gives the list a
        // 1080 by 1920 area, so row 0 has a bound holder.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Hi-Res zone is open", first.findViewById<TextView>(R.id.message_tile).text.toString())

        first.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MyWebViewActivity::class.java.name, open.component?.className)
        val page = Robolectric.buildActivity(MyWebViewActivity::class.java, open).setup().get()
        // Runs the page's posted work so that the web view has loaded its URL before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val web = shadowOf(page.findViewById<WebView>(R.id.web_view))
        assertTrue(web.lastLoadedUrl!!.endsWith("/msg/hires.html"))
        // The page must be loaded with "Bearer " plus the signed-in session's access token.
        assertEquals("Bearer " + session.access_token, web.lastAdditionalHttpHeaders["Authorization"])
        assertEquals("Hi-Res zone is open", page.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
