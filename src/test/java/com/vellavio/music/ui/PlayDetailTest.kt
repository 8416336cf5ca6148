/*
 * Robolectric tests of the full player, opened through Player.openFullPlayer, and of its queue
 * pop-up. Each test runs with the default time zone set to UTC and restores the previous zone
 * afterwards. openPlayer keeps the started AudioPlayerService in a field so the tests can check
 * its media player. The tests click controls and then poll HPApplication's playStatus,
 * curAudioInfo, curAudioInfos and playModel, or the server's favourites list.
 */
package com.vellavio.music.ui

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.audio.service.AudioPlayerService
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.ui.adapter.PlayPopMusicAdapter
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

/** The mini player bar opens the full player; its seek bar (on a phone outside UTC+8), controls, favourite, play mode and queue. */
@RunWith(RobolectricTestRunner::class)
class PlayDetailTest {

    /**
     * Captured when JUnit creates the instance for each test, before setUp changes the default, so
     * tearDown can restore it.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Sets the JVM default to UTC, outside UTC+8 as the class comment requires, for the seek
        // bar check.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        Player.fresh() // in order: previous and next are the album's neighbours
    }

    @After
    fun tearDown() {
        Player.stopPlaying()
        TimeZone.setDefault(zone)
    }

    /** Plays the first song of album al1 from its screen and opens the full player from the mini bar. */
    private lateinit var service: AudioPlayerService

    /**
     * Keeps the service that openFullPlayer returns, for the isPlaying checks.
     */
    private fun openPlayer(): PlayDetailActivity {
        val (detail, started) = Player.openFullPlayer()
        service = started
        return detail
    }

    @Test
    fun fullPlayerControlsFavouriteAndPlayMode() {
        val detail = openPlayer()
        assertEquals(8000, detail.findViewById<SeekBar>(R.id.detail_seekBar).max) // the song's length, 00:00:08

        detail.findViewById<View>(R.id.cv_control_play).performClick()
        // playStatus 1 is waited for as paused and 0 as playing, the latter together with the
        // media player's isPlaying.
        waitFor("paused") { app.playStatus == 1 }
        detail.findViewById<View>(R.id.cv_control_play).performClick()
        waitFor("playing again") { app.playStatus == 0 && service.mSonyMediaPlayer!!.mediaPlayer.isPlaying }

        Player.pause()
        detail.findViewById<View>(R.id.cv_control_next).performClick()
        // Next goes to the album's second song, "Salt Wind", which must also be playing (status
        // 0).
        waitFor("the next song") { app.curAudioInfo?.songsBean?.name == "Salt Wind" && app.playStatus == 0 }

        detail.findViewById<View>(R.id.favorite).performClick()
        waitFor("the song among the favourites") {
            // Polls the server's collections, requested with arguments 1 and 20, until one has
            // source_id "s102".
            RetrofitUtil.obtainApi(ServiceApi::class.java).getNewCollectByType(1, 20).blockingFirst().data.any { it.source_id == "s102" }
        }

        val mode = app.playModel
        detail.findViewById<View>(R.id.ll_random).performClick()
        // The mode button cycles playModel: 0 becomes 3, 3 becomes 1, and any other value becomes
        // 0; for example, from 0 the expected value is 3.
        assertEquals(if (mode == 0) 3 else if (mode == 3) 1 else 0, app.playModel)
    }

    @Test
    fun queuePopUpRemovesSongsAndSetsPlayMode() {
        val detail = openPlayer()
        detail.findViewById<View>(R.id.ll_play_pop_new).performClick()
        val queue = detail.findViewById<RecyclerView>(R.id.curplaylist_recyclerView)
        // The queue holds the album's three songs, and list_size shows the same count as text.
        waitFor("the queue") { queue.adapter?.itemCount == 3 }
        assertEquals("3", detail.findViewById<TextView>(R.id.list_size).text.toString())

        // Removing the playing song plays the one that moves into its place.
        val holder = run { waitFor("row 0") { queue.findViewHolderForAdapterPosition(0) != null }; queue.findViewHolderForAdapterPosition(0)!! }
        holder.itemView.findViewById<View>(R.id.deleteimg).performClick()
        assertEquals("2", detail.findViewById<TextView>(R.id.list_size).text.toString())
        assertEquals(2, app.curAudioInfos!!.size)
        Player.acceptMobileData()
        // Queue [first, Salt Wind, Lantern Street] loses its first entry, so Salt Wind moves to
        // row 0 and becomes current.
        waitFor("the song that took its place") { app.curAudioInfo?.songsBean?.name == "Salt Wind" }
        // Removing it too leaves one song, which becomes the current one.
        waitFor("the queue marking it playing") {
            (queue.adapter as PlayPopMusicAdapter).data[0].songsBean.isPlay && queue.findViewHolderForAdapterPosition(0) != null
        }
        // Deleting Salt Wind leaves only Lantern Street, which becomes the current song.
        queue.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.deleteimg).performClick()
        assertEquals("1", detail.findViewById<TextView>(R.id.list_size).text.toString())
        assertEquals("Lantern Street", app.curAudioInfo?.songsBean?.name)

        // The repeat-all button is expected to set playModel to 1.
        detail.findViewById<View>(R.id.play_model_all).performClick()
        assertEquals(1, app.playModel)
    }
}
