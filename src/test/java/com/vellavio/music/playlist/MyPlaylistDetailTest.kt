/*
 * Creates a playlist named "Evening" with two songs through the API and opens
 * MyPlayListDetailActivity for its uuid. It walks the screen's actions in order: play the first
 * row, delete that song from its row menu, rename the playlist from the header menu, then delete
 * the playlist. Each action is checked on screen and against the server. The helpers row, choose
 * and confirm poll for bound rows, press a bottom-menu entry by its text, and accept the latest
 * AlertDialog.
 */
package com.vellavio.music.playlist

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.ui.MyPlayListDetailActivity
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

/** My playlist detail: its songs; play one, remove one, rename it, delete it. */
@RunWith(RobolectricTestRunner::class)
class MyPlaylistDetailTest {

    private val api get() = RetrofitUtil.obtainApi(ServiceApi::class.java)

    /**
     * findViewHolderForAdapterPosition returns null until RecyclerView has bound the position, so
     * it is polled before the item view is returned.
     */
    private fun row(list: RecyclerView, position: Int): View {
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Presses the entry with [text] in the latest bottom menu. */
    private fun choose(text: String) {
        val entries = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_data)
        waitFor("the menu") { entries.findViewHolderForAdapterPosition(0) != null }
        (0 until entries.adapter!!.itemCount).map { row(entries, it) }
            .single { it.findViewById<TextView>(R.id.tv_text).text.toString() == text }.performClick()
    }

    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun playRemoveRenameAndDeleteAPlaylist() {
        AppLogin.smsLogin()
        val uuid = api.createMyPlaylist(mapOf("name" to "Evening")).blockingFirst().data.uuid!!
        // The songs are added as s101 then s301, yet the screen lists s301 first, as the following
        // checks expect.
        for (song in listOf("s101", "s301")) assertEquals(0, api.addMyPlaylistSong(uuid, "vellavio", song).blockingFirst().code)
        val app = RuntimeEnvironment.getApplication()

        // A playlist item on the My tab or in my playlists
        val intent = Intent(app, MyPlayListDetailActivity::class.java).putExtra("uuid", uuid)
        val activity = Robolectric.buildActivity(MyPlayListDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_song_list)
        // Waiting for both the two rows and the title means the detail request has filled the
        // whole screen.
        waitFor("the songs") { list.adapter?.itemCount == 2 && activity.findViewById<TextView>(R.id.tv_title).text == "Evening" }
        assertEquals("Night Strings", row(list, 0).findViewById<TextView>(R.id.music_name).text.toString())

        row(list, 0).performClick()
        assertEquals("s301", (app as HPApplication).curAudioInfo?.songsBean?.source_id)
        // Playing a row sets curAudioInfo on HPApplication and sends the play broadcast.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.vellavio.play.music" })

        row(list, 0).findViewById<View>(R.id.tv_more_collect).performClick()
        choose(activity.getString(R.string.text_delete_song))
        // Deleting a song needs the confirmation, after which both the row count and the server
        // list drop to s101.
        confirm()
        waitFor("one song left") { list.adapter?.itemCount == 1 }
        assertEquals(listOf("s101"), api.playListDetail(uuid).blockingFirst().data.songs.map { it.source_id })

        activity.findViewById<View>(R.id.iv_more).performClick()
        choose(activity.getString(R.string.text_editor_song))
        val editor: Dialog = ShadowDialog.getLatestDialog()
        editor.findViewById<EditText>(R.id.content_edittext).setText("Late evening")
        editor.findViewById<TextView>(R.id.tv_sumit).performClick()
        // The title is polled because the rename is applied asynchronously.
        waitFor("the new name") { activity.findViewById<TextView>(R.id.tv_title).text == "Late evening" }
        assertEquals(activity.getString(R.string.text_editor_playlist_success), ShadowToast.getTextOfLatestToast())
        assertEquals("Late evening", api.playListDetail(uuid).blockingFirst().data.detail.name)

        activity.findViewById<View>(R.id.iv_more).performClick()
        choose(activity.getString(R.string.text_delete_song_sheet))
        confirm()
        waitFor("the screen to close") { activity.isFinishing }
        assertEquals(activity.getString(R.string.text_del_sucessful), ShadowToast.getTextOfLatestToast())
        // An empty first page of up to 100 from playlistSquare shows that the deleted playlist is
        // gone for this account.
        assertTrue(api.playlistSquare(1, 100).blockingFirst().data.isEmpty())
    }
}
