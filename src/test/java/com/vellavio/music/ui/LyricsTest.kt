/*
 * Robolectric test of the lyrics screen, opened from the full player that Player.openFullPlayer
 * starts. LrcView keeps its parsed lines and current line in private fields, which rows and curRow
 * read by reflection. inStep moves the main looper's clock forward together with real time, so
 * that the service's once-a-second position reports move the current line. setUp empties the
 * download folder so that the lyric file found afterwards is one this run saved.
 */
package com.vellavio.music.ui

import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.vellavio.music.R
import com.vellavio.music.apk.FileUtil2
import com.vellavio.music.lrc.LrcView
import com.vellavio.music.lrc.impl.LrcRow
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.testing.openNext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The lyrics screen loads the song's lyric file, follows the play position and seeks to a dragged line. */
@RunWith(RobolectricTestRunner::class)
class LyricsTest {

    @Before
    fun setUp() {
        Player.fresh()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)  // a phone's storage, mounted
        // listFiles gives null when the folder does not exist yet, and then nothing is deleted.
        File(FileUtil2.getLocalStorePath("download")).listFiles()?.forEach { it.delete() }
    }

    @After
    fun tearDown() = Player.stopPlaying()

    /**
     * Reflection on the private fields mRows and mCurRow, whose names must match LrcView's; mRows
     * stays null until the lyrics have loaded.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(view: LrcView) = LrcView::class.java.getDeclaredField("mRows").apply { isAccessible = true }.get(view) as List<LrcRow>?
    private fun curRow(view: LrcView) = LrcView::class.java.getDeclaredField("mCurRow").apply { isAccessible = true }.getInt(view)

    /** Lets the clock run with real time: the service reports the position once a (real) second. */
    private fun inStep(what: String, condition: () -> Boolean) {
        // Unlike waitFor, each pass advances the looper's clock by 50 ms and also sleeps 50 ms, so
        // delayed messages fire in step with the real player; it gives up after 15 s.
        val until = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    private fun touch(view: View, action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Down time and event time are the same; x is fixed at 100 and only y changes between
        // events.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100f, y, 0))
    }

    @Test
    fun lyricsFollowThePlayAndSeekByLine() {
        val (detail, service) = Player.openFullPlayer()
        detail.findViewById<View>(R.id.play_lyric).performClick()
        val lyrics = openNext(PlayLyricDetailActivity::class.java)
        val view = lyrics.findViewById<LrcView>(R.id.mLrcView)

        waitFor("the lyric lines") { rows(view) != null }
        assertEquals(listOf("Morning light on the water", "Gulls above the pier", "I walk along the coast", "And the day begins"),
            rows(view)!!.map { it.content })
        // The lyric file is saved into the download folder under a name starting with the song
        // title and ending in .lrc.
        assertTrue(File(FileUtil2.getLocalStorePath("download")).list()!!.any { it.startsWith("Morning Coast") && it.endsWith(".lrc") })

        // The lines follow the play position: the third starts at 4 s.
        inStep("the third line") { curRow(view) == 2 }
        assertTrue(service.mSonyMediaPlayer!!.mediaPlayer.currentPosition >= 4000)

        // Dragging the lines down by one row and letting go plays from the second line's start.
        val rowHeight = 36 * view.resources.displayMetrics.density
        touch(view, MotionEvent.ACTION_DOWN, 300f)
        touch(view, MotionEvent.ACTION_MOVE, 300f + rowHeight)
        touch(view, MotionEvent.ACTION_UP, 300f + rowHeight)
        // playProgress is set at once to 2000 ms, the second line's start.
        assertEquals(2000L, app.curAudioMessage!!.playProgress)
        // The range 2000 to 3999 means the player sits in the second line, before the third starts
        // at 4 s.
        inStep("the seek to the second line") { service.mSonyMediaPlayer!!.mediaPlayer.currentPosition in 2000..3999 }
        inStep("the second line") { curRow(view) == 1 }
    }
}
