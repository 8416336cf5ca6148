package com.vellavio.music.login

import android.view.View
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.qrcode.ScanCodeActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.scanFromGallery
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Log in on another device: its `bclogin-…` QR code, picked from the gallery on the scan screen, is confirmed by this account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrLoginTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = StubServer.ensureRunning()
    }

    @Test
    fun loginCodeFromTheGalleryIsConfirmedForTheSignedInAccount() {
        AppRun.phone()
        AppRun.signIn()
        // A fixed code: ZXing misses a few in a hundred of the clean codes made from random keys.
        val key = "bclogin-other-phone"

        // My tab, gear, "Scan".
        MainActivity.mCurrentItemPosition = 3
        AppRun.main().homeFragment!!.requireView().findViewById<View>(R.id.iv_setting).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qr_code).performClick()
        val scan = openNext(ScanCodeActivity::class.java)

        scan.scanFromGallery(key)

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log").readText()
        assertTrue(log.contains("QR log-in $key confirmed by ${UserHelper.getUserinfo().uuid}"))
    }
}
