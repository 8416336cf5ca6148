package com.vellavio.music.testing

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.vellavio.music.R
import com.vellavio.music.qrcode.ScanCodeActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Lets the main looper run until [condition] holds (network replies arrive on io threads). */
fun waitFor(what: String, seconds: Int = 20, condition: () -> Boolean) {
    val until = System.currentTimeMillis() + seconds * 1000L
    while (!condition()) {
        check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The next screen the app started, which must be of [type]; opened the way the system would open it. */
fun <T : Activity> openNext(type: Class<T>): T {
    val next: Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    check(next?.component?.className == type.name) { "expected ${type.simpleName}, started: ${next?.component}" }
    return Robolectric.buildActivity(type, next).setup().get()
}

/** Scrolls the list to [position], lays it out (Robolectric draws no frames) and returns that row. */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    // a pixel more than the rows need, so that a load-more footer of no height is laid out too
    layout(0, 0, measuredWidth, measuredHeight + 1)
    return checkNotNull(findViewHolderForAdapterPosition(position)) { "no row $position" }.itemView
}

/** On the scan screen: picks a gallery picture of [text]'s QR code and waits for the screen's answer (a toast). */
fun ScanCodeActivity.scanFromGallery(text: String) {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
    val image = BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 300) for (y in 0 until 300) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
    val file = File.createTempFile("qr-code", ".png").apply { deleteOnExit() }
    ImageIO.write(image, "png", file)

    findViewById<ImageView>(R.id.iv_scan_photo).performClick()
    val pick = shadowOf(this).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
    ShadowToast.reset()
    shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    waitFor("the scan result") { ShadowToast.getTextOfLatestToast() != null }
}
