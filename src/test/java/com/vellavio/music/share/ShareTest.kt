/*
 * Shares three kinds of item from the stub server's catalogue and checks that each link names its
 * kind and id. shareFromMoreSheet takes the newest open "more" sheet, taps its share row and
 * returns the share sheet that opens. sendToWeChat then follows row 1 to the system chooser and
 * returns the shared text. The song and the album come from one album screen and the playlist from
 * its own screen; the album's link goes through the copy row and the clipboard instead.
 */
package com.vellavio.music.share

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.row
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.PlayListDetailActivity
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
import org.robolectric.shadows.ShadowToast

/** A song, an album and a playlist are shared from their "more" sheets with the server's link, to WeChat (the system share here) or the clipboard. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Taps "share" on the newest "more" sheet; returns the share sheet that opens. */
    private fun shareFromMoreSheet(): Dialog {
        // Row 0 of a more sheet must be share; its label is checked before the tap.
        val more = ShadowDialog.getShownDialogs().last { it is MusicBottomDialog && it.isShowing }
        val share = more.findViewById<RecyclerView>(R.id.rv_data).row(0)
        assertEquals(app.getString(R.string.text_share), share.findViewById<TextView>(R.id.tv_text).text.toString())
        // Shown share sheets stay in Robolectric's list, so only a rise in the count, not mere
        // presence, shows a new one opened; that new sheet is then the last.
        val before = ShadowDialog.getShownDialogs().count { it is ShareBottomDialog }
        share.performClick()
        AppRun.waitFor("the share sheet") { ShadowDialog.getShownDialogs().count { it is ShareBottomDialog } > before }
        return ShadowDialog.getShownDialogs().last { it is ShareBottomDialog }
    }

    /** Shares to WeChat from the sheet; returns the text handed to the share. */
    private fun sendToWeChat(sheet: Dialog, title: String): String {
        assertEquals(title, sheet.findViewById<TextView>(R.id.tv_title).text.toString())
        // Row 1 is the WeChat target, which here starts the system chooser.
        sheet.findViewById<RecyclerView>(R.id.rv_data).row(1).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT; its subject must be the item's
        // title.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT))
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun songAlbumAndPlaylistSharedWithTheServersLinks() {
        AppLogin.smsLogin()
        // source and source_id pick album al1 from the stub server.
        val album = Robolectric.buildActivity(AlbumListDetailActivity::class.java,
            Intent(app, AlbumListDetailActivity::class.java).putExtra("source", "vellavio").putExtra("source_id", "al1")).setup().get()
        AppRun.waitFor("the album") { album.findViewById<TextView>(R.id.album_name).text.toString() == "Morning Coast" }

        // a song of the album: its row's "more" sheet
        val songs = album.findViewById<RecyclerView>(R.id.rv_album_list)
        // Row 1 is the album's second song, Salt Wind, whose link carries id s102.
        songs.row(1).findViewById<View>(R.id.btn_more).performClick()
        assertTrue(sendToWeChat(shareFromMoreSheet(), "Salt Wind").contains("/share/song/s102.html"))

        // the album itself: the header's "more" sheet; its link copied this time
        album.findViewById<View>(R.id.iv_more).performClick()
        val albumSheet = shareFromMoreSheet()
        assertEquals("Morning Coast", albumSheet.findViewById<TextView>(R.id.tv_title).text.toString())
        // Row 2 copies the link: a toast confirms it, and the clipboard holds it.
        albumSheet.findViewById<RecyclerView>(R.id.rv_data).row(2).performClick()
        assertEquals(app.getString(R.string.text_copy_suf), ShadowToast.getTextOfLatestToast())
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // endsWith is used since only the path part of the link is fixed.
        assertTrue(clip, clip.endsWith("/share/album/al1.html"))

        // a playlist from the home page
        val playlist = Robolectric.buildActivity(PlayListDetailActivity::class.java,
            Intent(app, PlayListDetailActivity::class.java).putExtra("source", "vellavio").putExtra("source_id", "pl1").putExtra("type", "")).setup().get()
        AppRun.waitFor("the playlist") { playlist.findViewById<TextView>(R.id.tv_title).text.toString() == "Weekend Drive" }
        playlist.findViewById<View>(R.id.iv_more).performClick()
        // The playlist's sheet goes to the system share like the song's.
        assertTrue(sendToWeChat(shareFromMoreSheet(), "Weekend Drive").contains("/share/playlist/pl1.html"))
    }
}
