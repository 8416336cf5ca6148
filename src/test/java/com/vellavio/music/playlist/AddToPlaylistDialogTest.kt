/*
 * Signs in, creates one playlist through the API, and puts the second song of a server playlist
 * into HPApplication as the current audio, the list and the message that PlayDetailActivity reads.
 * Pressing the player's add-to-playlist icon must show AddToPlayListDialog listing that one
 * playlist. Clicking its row adds the playing song, which is confirmed by the success toast and by
 * the playlist's songs on the server. An ACTION_MUSIC_DIALOG broadcast sent after the dialog
 * closes must not show it again.
 */
package com.vellavio.music.playlist

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.audio.model.AudioInfo
import com.vellavio.music.audio.model.AudioMessage
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.ui.PlayDetailActivity
import com.vellavio.music.view.dialog.AddToPlayListDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The add-to-playlist dialog: the player's "add to list" offers my playlists and adds the playing song. */
@RunWith(RobolectricTestRunner::class)
class AddToPlaylistDialogTest {

    @Test
    fun playerAddsThePlayingSongToAChosenPlaylist() {
        AppLogin.smsLogin()
        val api = RetrofitUtil.obtainApi(ServiceApi::class.java)
        val uuid = api.createMyPlaylist(mapOf("name" to "Favourites 2")).blockingFirst().data.uuid!!
        // The song a list screen started (BaseActivity.playItemMusic) is the player's current song.
        val songs = api.NewplayListDetail("vellavio", "pl1").blockingFirst().data.songs
        val app = RuntimeEnvironment.getApplication() as HPApplication
        val playing = AudioInfo().apply { songsBean = songs[1] }
        app.curAudioInfos = songs.map { AudioInfo().apply { songsBean = it } }
        app.curAudioInfo = playing
        // The same AudioInfo is placed in curAudioInfo and in the message, so both point at
        // songs[1].
        app.curAudioMessage = AudioMessage().apply { audioInfo = playing }

        val player = Robolectric.buildActivity(PlayDetailActivity::class.java,
            Intent(app, PlayDetailActivity::class.java).putExtra("type", false)).setup().get()
        player.findViewById<ImageView>(R.id.add_play_list).performClick()
        waitFor("the dialog") { ShadowDialog.getLatestDialog() is AddToPlayListDialog }
        val dialog = ShadowDialog.getLatestDialog()
        // The header count text reflects the single playlist created above.
        assertEquals("共1个", dialog.findViewById<TextView>(R.id.tv_allcount).text.toString())
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_choose_title)
        // A dialog row exists only once it is bound, so position 0 is polled for before it is
        // clicked.
        waitFor("the playlist row") { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        waitFor("the answer") { ShadowToast.getTextOfLatestToast() == player.getString(R.string.text_add_sucessful) }
        // The new playlist on the server holds just the playing song's source_id.
        assertEquals(listOf(songs[1].source_id), api.playListDetail(uuid).blockingFirst().data.songs.map { it.source_id })

        // a later limit broadcast (a song without the right to play) does not bring the closed dialog back
        waitFor("the dialog closed") { !dialog.isShowing }
        app.sendBroadcast(Intent("ACTION_MUSIC_DIALOG").putExtra("DIALOG_KEY", 1))
        // The broadcast is delivered on the main looper, which is idled before the dialog is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }
}
