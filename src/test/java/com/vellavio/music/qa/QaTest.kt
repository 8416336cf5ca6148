/*
 * Checks the question-and-answer round trip: a question with one picked photo is sent through the
 * send screen in its question mode, and success opens the question list. The test then posts a
 * staff answer straight to the stub server over HTTP and replies to it from the list. A list
 * screen loads only when it is built, so open() builds a new one from the same intent whenever the
 * server's data has changed. `screen` and `mine` are reassigned to follow the new screen.
 */
package com.vellavio.music.qa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellavio.music.R
import com.vellavio.music.net.service.AlpineUrl
import com.vellavio.music.qa.bean.QaListBean.DataBean
import com.vellavio.music.qa.ui.QaListActivity
import com.vellavio.music.qa.ui.QaSendActivity
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.row
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** A question with a photo goes to the server and opens my questions; a staff answer shows there and the user replies to it. */
@RunWith(RobolectricTestRunner::class)
class QaTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The back office answers a question (not an app call). */
    private fun staffAnswers(uuid: String, text: String) {
        // Posts a form body to the server's reply route for the question's uuid; only the answer
        // text is URL-encoded.
        val connection = URL(AlpineUrl.baseUrl + "staff/report/$uuid/reply").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // use closes the stream, which sends the body before the response code is read.
        connection.outputStream.use { it.write("staff=Service desk&text=${java.net.URLEncoder.encode(text, "UTF-8")}".toByteArray()) }
        // Reading responseCode completes the exchange; anything but 200 fails the test.
        assertEquals(200, connection.responseCode)
        connection.disconnect()
    }

    @Test
    fun questionWithPhotoThenStaffAnswerAndReply() {
        AppLogin.smsLogin()
        // SEND_QA_SEND puts the send screen, which the moments test also uses, in its question
        // mode.
        val send = Robolectric.buildActivity(QaSendActivity::class.java,
            Intent(app, QaSendActivity::class.java).putExtra(QaSendActivity.SEND_TYPE, QaSendActivity.SEND_QA_SEND)).setup().get()
        val question = "The equaliser resets " + System.nanoTime()
        send.findViewById<EditText>(R.id.publish_content_editext).setText(question)
        send.findViewById<RecyclerView>(R.id.publish_trend_img_rcv).row(0).findViewById<View>(R.id.item_publish_defult_iv).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val pick = shadowOf(send).nextStartedActivityForResult
        val photo = File.createTempFile("qa-photo", ".jpg").apply { writeBytes(ByteArray(32) { 7 }); deleteOnExit() }
        // A single pick arrives as the result's data Uri, unlike the clipData of a multi-select.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        send.findViewById<TextView>(R.id.tv_send_pyq).performClick()
        AppRun.waitFor("the question") { send.isFinishing }
        assertEquals(app.getString(R.string.text_sumbit_suf), ShadowToast.getTextOfLatestToast())
        // The list intent is kept; open() rebuilds the list from it.
        val listIntent = shadowOf(app).nextStartedActivity
        assertEquals(QaListActivity::class.java.name, listIntent.component?.className)

        fun open(): Pair<QaListActivity, () -> DataBean?> {
            val screen = Robolectric.buildActivity(QaListActivity::class.java, listIntent).setup().get()
            val list = screen.findViewById<RecyclerView>(R.id.list)
            // The lambda reads the adapter's first item on each call, giving null while the list
            // is empty.
            return screen to { (list.adapter as BaseQuickAdapter<*, *>).data.firstOrNull() as DataBean? }
        }
        var (screen, mine) = open()
        AppRun.waitFor("my question") { mine()?.text == question }
        assertEquals(1, mine()!!.image_urls.size)

        staffAnswers(mine()!!.uuid, "Please update the firmware")
        // A new list screen is opened so that its load includes the staff answer.
        open().also { screen = it.first; mine = it.second }
        AppRun.waitFor("the staff answer") { mine()?.replies?.size == 1 }
        val list = screen.findViewById<RecyclerView>(R.id.list)
        val replies = list.row(0).findViewById<RecyclerView>(R.id.replies_list)
        val answer = replies.row(0)
        // Each reply row shows the author's name, a colon and the text.
        assertEquals("Service desk:Please update the firmware", answer.findViewById<TextView>(R.id.tv_replies).text.toString())

        // Tapping an answer shows the input layer for replying to it.
        answer.performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.input_layer).visibility)
        screen.findViewById<EditText>(R.id.et_comment).setText("Done, it works")
        screen.findViewById<View>(R.id.send).performClick()
        AppRun.waitFor("my reply") { mine()!!.replies.size == 2 }
        assertEquals(UserHelper.getUserinfo()!!.name + ":Done, it works",
            list.row(0).findViewById<RecyclerView>(R.id.replies_list).row(1).findViewById<TextView>(R.id.tv_replies).text.toString())
        // A further screen confirms that the reply was stored, not only shown.
        val (_, stored) = open()
        AppRun.waitFor("the stored reply") { stored()?.replies?.size == 2 }
    }
}
