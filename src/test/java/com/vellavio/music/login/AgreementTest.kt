package com.vellavio.music.login

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.ui.MyWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The agreement link under the login and register forms opens the user agreement in the web screen. */
@RunWith(RobolectricTestRunner::class)
class AgreementTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Taps the link part of the screen's agreement line and returns the web screen it opens. */
    private fun openAgreement(screen: Activity): MyWebViewActivity {
        val line = screen.findViewById<TextView>(R.id.tv_protocol)
        val text = line.text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals(app.getString(R.string.text_register_protocol2), text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        link.onClick(line)
        return openNext(MyWebViewActivity::class.java)
    }

    @Test
    fun loginAndRegisterScreensOpenTheUserAgreement() {
        AppRun.phone()
        // The login screen listens for registrations until it is destroyed.
        val login = Robolectric.buildActivity(PasswordLoginActivity::class.java).setup()
        val fromLogin = openAgreement(login.get())
        assertEquals(app.getString(R.string.text_register_protocol2), fromLogin.findViewById<TextView>(R.id.tv_title).text.toString())
        val url = shadowOf(fromLogin.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertEquals("https://vendor-site.example//useragreement.html", url)
        // The server has the page at that address.
        assertTrue(URL(url).readText().contains("vendor-site.example/useragreement.html"))

        login.pause().stop().destroy()

        val register = Robolectric.buildActivity(RegisterEmailActivity::class.java).setup().get()
        val fromRegister = openAgreement(register)
        assertEquals("https://tunes-portal.example//useragreement.html", shadowOf(fromRegister.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
