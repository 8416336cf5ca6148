package com.vellavio.music.share

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.widgets.MusicBottomDialog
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

/** An album's "more" sheet shares it: the server's share link goes through the share sheet to WeChat (the system share here). */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun row(dialog: Dialog, position: Int): View {
        val list = dialog.findViewById<RecyclerView>(R.id.rv_data)
        list.requestLayout()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun albumSharedThroughTheShareSheet() {
        AppLogin.smsLogin()
        org.robolectric.shadows.ShadowLog.stream = System.out
        val album = Robolectric.buildActivity(AlbumListDetailActivity::class.java,
            Intent(app, AlbumListDetailActivity::class.java).putExtra("source", "vellavio").putExtra("source_id", "al1")).setup().get()
        AppLogin.waitFor("the album") { album.findViewById<TextView>(R.id.tv_title).text.toString() == "Morning Coast" }

        album.findViewById<ImageView>(R.id.iv_more).performClick()
        val more = ShadowDialog.getShownDialogs().last { it is MusicBottomDialog }
        row(more, 0).performClick()
        AppLogin.waitFor("the share sheet") { ShadowDialog.getShownDialogs().any { it is ShareBottomDialog } }
        val sheet = ShadowDialog.getShownDialogs().last { it is ShareBottomDialog }
        assertEquals("Morning Coast", sheet.findViewById<TextView>(R.id.tv_title).text.toString())

        row(sheet, 1).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Morning Coast", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/share/album/al1.html"))
    }
}
