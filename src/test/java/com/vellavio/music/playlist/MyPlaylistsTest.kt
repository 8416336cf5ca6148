/*
 * Covers MyPlayListActivity in two modes. Opened plainly, it lists and manages the user's
 * playlists; opened with source and source_id extras, tapping a playlist adds that song and closes
 * the screen. Each test signs in first, and open builds the screen and waits until its adapter is
 * ItemMyPlayListAdapter. The main test creates a playlist, adds song s102 through the picker, and
 * deletes the playlist with a long press, while the second test checks that an empty name is
 * refused.
 */
package com.vellavio.music.playlist

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.home.adapter.ItemMyPlayListAdapter
import com.vellavio.music.home.ui.MyPlayListActivity
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** My playlists: the list, creating one, adding the player's song to it, deleting it. */
@RunWith(RobolectricTestRunner::class)
class MyPlaylistsTest {

    private val api get() = RetrofitUtil.obtainApi(ServiceApi::class.java)
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        AppLogin.smsLogin()
    }

    private fun open(intent: Intent): Pair<MyPlayListActivity, ItemMyPlayListAdapter> {
        val activity = Robolectric.buildActivity(MyPlayListActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_my_play_list)
        waitFor("the first page") { list.adapter is ItemMyPlayListAdapter } // placeholder rows until then
        return activity to list.adapter as ItemMyPlayListAdapter
    }

    private fun row(activity: MyPlayListActivity, position: Int) = activity.findViewById<RecyclerView>(R.id.rv_my_play_list).let { rv ->
        waitFor("row $position") { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun createDialog(activity: MyPlayListActivity): Dialog {
        activity.findViewById<TextView>(R.id.add_my_play_list).performClick()
        // The create dialog is taken as the latest shown dialog, so this must run right after the
        // click.
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun createAddTheSongAndDeleteAPlaylist() {
        // My tab -> playlists row
        val (activity, adapter) = open(Intent(app, MyPlayListActivity::class.java))

        val create = createDialog(activity)
        create.findViewById<EditText>(R.id.content_edittext).setText("Road trip")
        create.findViewById<TextView>(R.id.tv_sumit).performClick()
        // The first screen's adapter is reused, and its data grows to one item after the create
        // succeeds.
        waitFor("the new playlist") { adapter.data.size == 1 }
        assertEquals(activity.getString(R.string.text_add_playlist_success), ShadowToast.getTextOfLatestToast())
        assertEquals("Road trip", row(activity, 0).findViewById<TextView>(R.id.name).text.toString())
        // The uuid is read from the adapter's item and used later to query the server for the
        // added song.
        val uuid = adapter.data[0].uuid

        // The player's menu -> "add to playlist" opens the list with the playing song.
        val (picker, _) = open(Intent(app, MyPlayListActivity::class.java).putExtra("source", "vellavio").putExtra("source_id", "s102"))
        // With source and source_id extras the screen acts as a picker, and its title switches to
        // the add-to-playlist string.
        assertEquals(app.getString(R.string.add_play_list), picker.findViewById<TextView>(R.id.tv_title).text.toString())
        row(picker, 0).performClick()
        // The picker finishes once the add succeeds, so isFinishing signals that the toast and the
        // server can be checked.
        waitFor("the song to be added") { picker.isFinishing }
        assertEquals(app.getString(R.string.text_add_sucessful), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("s102"), api.playListDetail(uuid!!).blockingFirst().data.songs.map { it.source_id })

        // A long press offers to delete it.
        row(activity, 0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button of the long-press delete removes the item from the same adapter the
        // first screen shows.
        waitFor("the list without it") { adapter.data.isEmpty() }
        assertTrue(api.playlistSquare(1, 100).blockingFirst().data.isEmpty())
    }

    @Test
    fun anEmptyNameCreatesNoPlaylist() {
        val (activity, _) = open(Intent(app, MyPlayListActivity::class.java))
        val create = createDialog(activity)
        // Submitting without a name shows a toast, keeps the dialog open, and creates nothing on
        // the server.
        create.findViewById<TextView>(R.id.tv_sumit).performClick()
        assertEquals("请输入歌单名称", ShadowToast.getTextOfLatestToast())
        assertTrue(create.isShowing)
        assertTrue(api.playlistSquare(1, 100).blockingFirst().data.isEmpty())
    }
}
