/*
 * Walks a signed-in member through the moments feature from end to end. The list's send button
 * opens the shared send screen, which rejects an empty post and then uploads text with two picked
 * photos. The list reloads on resume, and the new moment is liked, shared and opened. The unique
 * `text` ties every later check to this post, and `first()` rereads the adapter on each call so it
 * sees each reload.
 */
package com.vellavio.music.pyq

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellavio.music.R
import com.vellavio.music.pyq.bean.PyqItemBean
import com.vellavio.music.pyq.ui.VipPyqActivity
import com.vellavio.music.pyq.ui.VipPyqCommentActivity
import com.vellavio.music.pyq.ui.VipPyqPreviewActivity
import com.vellavio.music.qa.ui.QaSendActivity
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.row
import com.vellavio.music.ui.widgets.ShareBottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Members post a moment with photos from the moments list; the list likes and shares it; the detail takes comments and previews photos. */
@RunWith(RobolectricTestRunner::class)
class MomentsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Makes a 64-byte temporary .jpg, removed when the JVM exits, and returns its file Uri for the
     * picker result.
     */
    private fun photo(name: String) = Uri.fromFile(File.createTempFile("photo-$name", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }); deleteOnExit() })

    @Test
    fun postWithPhotosThenLikeShareCommentAndPreview() {
        AppLogin.smsLogin()
        val controller = Robolectric.buildActivity(VipPyqActivity::class.java).setup()
        val moments = controller.get()
        AppRun.waitFor("the send button") { moments.findViewById<TextView>(R.id.tv_send).visibility == View.VISIBLE }
        moments.findViewById<TextView>(R.id.tv_send).performClick()
        // The send screen is built from the intent the tap queued, so it receives whatever extras
        // the list put on it.
        val send = Robolectric.buildActivity(QaSendActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        // nothing to post
        send.findViewById<TextView>(R.id.tv_send_pyq).performClick()
        assertEquals("无内容可发布", ShadowToast.getTextOfLatestToast())

        // The nanoTime suffix keeps this post's text distinct from posts of earlier runs, so
        // matching the top item proves it is this one.
        val text = "Sunset drive " + System.nanoTime()
        send.findViewById<EditText>(R.id.publish_content_editext).setText(text)
        send.findViewById<RecyclerView>(R.id.publish_trend_img_rcv).row(0).findViewById<View>(R.id.item_publish_defult_iv).performClick()
        // Idling runs the work the tap posted; only then is the picker request in the
        // started-for-result queue.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val pick = shadowOf(send).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val chosen = Intent().apply { clipData = ClipData.newRawUri("", photo("a")).apply { addItem(ClipData.Item(photo("b"))) } }
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, chosen)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        send.findViewById<TextView>(R.id.tv_send_pyq).performClick()
        // The send screen finishes once the post is done, so isFinishing is the signal to go on.
        AppRun.waitFor("the post") { send.isFinishing }

        // back on the list: it reloads with the new moment on top
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val reloaded = moments.findViewById<RecyclerView>(R.id.list)
        // Pausing and resuming runs onResume, which the wait below relies on to reload the list.
        controller.pause().resume()
        // The as? casts yield null while the adapter is unset or empty, so the wait keeps polling
        // instead of throwing.
        fun first() = (reloaded.adapter as? BaseQuickAdapter<*, *>)?.data?.firstOrNull() as? PyqItemBean
        AppRun.waitFor("the new moment") { first()?.text == text }
        assertEquals(2, first()!!.image_urls.size)

        val row = reloaded.row(0)
        row.findViewById<ImageView>(R.id.iv_zan).performClick()
        AppRun.waitFor("the like") { first()!!.liked }
        assertEquals("1", first()!!.like_cnt)

        reloaded.row(0).findViewById<View>(R.id.share).performClick()
        AppRun.waitFor("the share sheet") { ShadowDialog.getShownDialogs().any { it is ShareBottomDialog } }
        // last takes the newest share sheet if more than one has been shown.
        val sheet = ShadowDialog.getShownDialogs().last { it is ShareBottomDialog }
        assertEquals(text, sheet.findViewById<TextView>(R.id.tv_title).text.toString())
        // Row 1 of the share targets leads to the system chooser, whose wrapped send intent
        // carries the moment's link.
        sheet.findViewById<RecyclerView>(R.id.rv_data).row(1).performClick()
        val shared = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, shared.action)
        assertTrue(shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/share/moment/"))

        reloaded.row(0).findViewById<View>(R.id.com_cnt).performClick()
        val detailIntent = shadowOf(app).nextStartedActivity
        val detail = Robolectric.buildActivity(VipPyqCommentActivity::class.java, detailIntent).setup().get()
        AppRun.waitFor("the moment detail") { detail.findViewById<TextView>(R.id.tv_text).text.toString() == text }
        detail.findViewById<EditText>(R.id.et_comment).setText("Nice view")
        detail.findViewById<TextView>(R.id.tv_release).performClick()
        AppRun.waitFor("the comment") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.text_comment_successful) }
        // A new detail screen loads its comments afresh, so the comment must have been stored to
        // appear here.
        val again = Robolectric.buildActivity(VipPyqCommentActivity::class.java, detailIntent).setup().get()
        AppRun.waitFor("the stored comment") { again.comments.any { it.text == "Nice view" } }

        val pics = again.findViewById<RecyclerView>(R.id.pic_list)
        // Row 1 is the second photo; the preview receives its url through the static mPic, which
        // is compared with the list item's second url.
        pics.row(1).performClick()
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(VipPyqPreviewActivity::class.java.name, preview.component?.className)
        assertEquals(first()!!.image_urls[1], VipPyqPreviewActivity.mPic)
        // Setting the preview up checks that it opens with the started intent without throwing.
        Robolectric.buildActivity(VipPyqPreviewActivity::class.java, preview).setup()
    }
}
