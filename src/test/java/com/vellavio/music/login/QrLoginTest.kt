package com.vellavio.music.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.vellavio.music.R
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.qrcode.ScanCodeActivity
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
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
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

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
        val key = "bclogin-" + System.nanoTime()
        val matrix = QRCodeWriter().encode(key, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val file = File.createTempFile("qr-login", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", file)

        // My tab, gear, "Scan".
        MainActivity.mCurrentItemPosition = 3
        AppRun.main().homeFragment!!.requireView().findViewById<View>(R.id.iv_setting).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.qr_code).performClick()
        val scan = openNext(ScanCodeActivity::class.java)

        scan.findViewById<ImageView>(R.id.iv_scan_photo).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        ShadowToast.reset()
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppRun.waitFor("the log-in answer") { ShadowToast.getTextOfLatestToast() != null }

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(scan.isFinishing)
        val log = File(System.getProperty("basedir") ?: ".", "target/stub-server/server.log").readText()
        assertTrue(log.contains("QR log-in $key confirmed by ${UserHelper.getUserinfo().uuid}"))
    }
}
