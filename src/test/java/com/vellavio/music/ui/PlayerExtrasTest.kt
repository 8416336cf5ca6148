/*
 * Exercises the full player screen under Robolectric: the quality labels and the quality-chain
 * screen, the format dialog for a Hi-Res song, previous-track navigation with wrap-around,
 * downloading the current song into AudioInfoDB, and the song's bottom menu. PhoneAudioManager is
 * installed through @Config so that AudioManager reports an output sample rate for the chain
 * screen's device row. Every test starts from Player.fresh with s101 removed from the download
 * database, and ends with Player.stopPlaying. Screens started by clicks are either built with
 * openNext or checked only through the next started intent.
 */
package com.vellavio.music.ui

import android.Manifest
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.audio.db.AudioInfoDB
import com.vellavio.music.home.ui.MyPlayListActivity
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.view.dialog.MusicFormatDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioManager

/** The phone's audio output: 48 kHz, as AudioManager reports it on a phone (Robolectric's reports none). */
@Implements(AudioManager::class)
class PhoneAudioManager : ShadowAudioManager() {
    /**
     * Only the output sample rate key gets a value, and every other property returns null; "48000"
     * is what the chain screen shows as 48kHz.
     */
    @Implementation
    fun getProperty(key: String): String? = if (key == AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE) "48000" else null
}

/** From the full player, the sound-quality chain, the format choice, the download of the song, the song's menu. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PhoneAudioManager::class])
class PlayerExtrasTest {

    @Before
    fun setUp() {
        Player.fresh()
        // Removing s101 up front keeps a download from an earlier test from making isExists true
        // before the download test has done anything.
        AudioInfoDB.getAudioInfoDB(app).delete("s101")
    }

    @After
    fun tearDown() = Player.stopPlaying()

    @Test
    fun qualityChainShowsSourceDeviceAndOutput() {
        // Bluetooth connect and scan permissions are granted before the player opens, and with
        // them the output row reads as the built-in device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val detail = Player.openFullPlayer().first
        // The quality labels fill in after the song loads, hence the wait; the default first song
        // reports SQ with 44.1kHz/16bit.
        waitFor("the song's quality") { detail.findViewById<TextView>(R.id.rv_dec1).text.toString() == "SQ" }
        assertEquals("44.1kHz/16bit", detail.findViewById<TextView>(R.id.rv_dec2).text.toString())

        detail.findViewById<View>(R.id.rv_dec1).performClick()
        val chain = openNext(ToneQualityActivity::class.java)
        assertEquals(chain.getString(R.string.text_quality, "SQ"), chain.findViewById<TextView>(R.id.tv_source).text.toString())
        assertEquals(chain.getString(R.string.text_music_source, "44.1kHz/16bit"), chain.findViewById<TextView>(R.id.tv_source_title).text.toString())
        // The device row shows Build.MODEL, and its rate comes from PhoneAudioManager, 48000
        // formatted as 48kHz.
        assertEquals(android.os.Build.MODEL, chain.findViewById<TextView>(R.id.tv_equ_quality).text.toString())
        assertEquals(chain.getString(R.string.text_device_quality, "48kHz"), chain.findViewById<TextView>(R.id.tv_equ_quality_title).text.toString())
        // The output quality follows the source (44.1kHz/16bit), not the device rate of 48kHz.
        assertEquals(chain.getString(R.string.text_output_quality, "44.1kHz/16bit"), chain.findViewById<TextView>(R.id.tv_output_quality_title).text.toString())
        assertEquals(chain.getString(R.string.text_builtin_device), chain.findViewById<TextView>(R.id.tv_output_quality).text.toString())
    }

    @Test
    fun formatChoiceOnAHiResSongLeadsToTheMemberCentre() {
        // Opens album al3 at Night Strings instead of the default album and song.
        val detail = Player.openFullPlayer("al3", "Night Strings").first
        // no SVIP: the Hi-Res song plays as MP3, and its format can be chosen
        waitFor("the song's quality") { detail.findViewById<TextView>(R.id.rv_dec1).text.toString() == "MP3" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.quality).visibility)

        // Tapping the format label rv_dec2 is what opens MusicFormatDialog.
        detail.findViewById<View>(R.id.rv_dec2).performClick()
        val dialog = ShadowDialog.getLatestDialog() as MusicFormatDialog
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layout_16bit).visibility)
        // Only the 16-bit option is offered for this song; the 24-bit row stays gone.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.layout_24bit).visibility)
        dialog.findViewById<View>(R.id.layout_16bit).performClick()
        // Choosing a format closes the dialog first, and openNext then expects MemberInfoActivity
        // as the next started screen.
        assertTrue(!dialog.isShowing)
        openNext(MemberInfoActivity::class.java)
    }

    @Test
    fun previousGoesBackToTheSongBefore() {
        val detail = Player.openFullPlayer().first
        // From Morning Coast, next goes to Salt Wind, which is the starting point for the previous
        // presses.
        detail.findViewById<View>(R.id.cv_control_next).performClick()
        waitFor("Salt Wind") { app.curAudioInfo?.songsBean?.name == "Salt Wind" && app.playStatus == 0 }
        Player.pause()
        detail.findViewById<View>(R.id.cv_control_previous).performClick()
        // Waiting on both the name and the status lets the song_name label catch up before it is
        // read.
        waitFor("Morning Coast again") { app.curAudioInfo?.songsBean?.name == "Morning Coast" && app.playStatus == 0 }
        assertEquals("Morning Coast", detail.findViewById<TextView>(R.id.song_name).text.toString())
        Player.pause()
        detail.findViewById<View>(R.id.cv_control_previous).performClick()  // the first song goes back to the last
        // Only the name is waited on here, not playStatus.
        waitFor("Lantern Street") { app.curAudioInfo?.songsBean?.name == "Lantern Street" }
        assertEquals("Lantern Street", detail.findViewById<TextView>(R.id.song_name).text.toString())
    }

    @Test
    fun downloadWritesTheSongAndRecordsIt() {
        val detail = Player.openFullPlayer().first
        // Download state is read from this icon: its enabled flag marks the end of an attempt, and
        // its drawable resource marks a finished download.
        val icon = detail.findViewById<android.widget.ImageView>(R.id.download)
        // a download that cannot be written (a folder stands at the song's path) records nothing
        val blocked = File(detail.getExternalFilesDir(null), "s101.wav").apply { mkdirs() }
        // favorite1 is the control that starts the download of the current song.
        detail.findViewById<View>(R.id.favorite1).performClick()
        waitFor("the failed download") { icon.isEnabled }
        assertTrue(!AudioInfoDB.getAudioInfoDB(app).isExists("s101"))
        // A failed attempt leaves the icon on some drawable other than chs_down_press.
        assertTrue(shadowOf(icon.drawable).createdFromResId != R.mipmap.chs_down_press)
        // Removing the folder clears the song's path, so the next attempt can write the file.
        blocked.delete()

        detail.findViewById<View>(R.id.favorite1).performClick()
        waitFor("the song in the download database") { AudioInfoDB.getAudioInfoDB(app).isExists("s101") }
        val saved = AudioInfoDB.getAudioInfoDB(app).getAudioInfoByHash("s101")
        val file = File(saved.filePath)
        assertEquals("s101.wav", file.name)
        // 44 + 44100 × 8 = 352844 bytes, which is a 44-byte canonical WAV header followed by the
        // sample data.
        assertEquals(44 + 44100L * 8, file.length())
        // A saved download is recorded with type 1; the third click checks that the record
        // survives a repeat download.
        assertEquals(1, saved.type)
        waitFor("the download icon") {
            shadowOf(icon.drawable).createdFromResId == R.mipmap.chs_down_press
        }
        // downloaded again, the song stays a local song
        detail.findViewById<View>(R.id.favorite1).performClick()
        // A repeat download is again done once the icon is enabled, and s101 must still be in the
        // database.
        waitFor("the second download") { icon.isEnabled }
        assertTrue(AudioInfoDB.getAudioInfoDB(app).isExists("s101"))
    }

    @Test
    fun songMenuOffersDrivingModePlaylistAndInformation() {
        val detail = Player.openFullPlayer().first
        detail.findViewById<View>(R.id.iv_more).performClick()
        // The latest dialog is the song's menu, titled with the current song's name.
        val menu = ShadowDialog.getLatestDialog() as MusicBottomDialog
        val rows = menu.findViewById<RecyclerView>(R.id.rv_data)
        assertEquals("Morning Coast", menu.findViewById<TextView>(R.id.tv_title).text.toString())
        // The row helper returns the view at each adapter position, and each row's label is read
        // from tv_text.
        val texts = (0 until rows.adapter!!.itemCount).map { rows.row(it).findViewById<TextView>(R.id.tv_text).text.toString() }
        // Exactly three rows are offered, in this order: driving mode, add to playlist, song
        // information.
        assertEquals(listOf(app.getString(R.string.text_driving_mode), app.getString(R.string.add_play_list), app.getString(R.string.text_song_infor)), texts)

        // Row 2 opens SongDetailActivity, which carries the song id s101 as sourceId.
        rows.row(2).performClick()
        val info = openNext(SongDetailActivity::class.java)
        assertEquals("s101", info.intent.getStringExtra("sourceId"))

        // A new menu is opened for each action, and the latest dialog is looked up again each
        // time.
        detail.findViewById<View>(R.id.iv_more).performClick()
        (ShadowDialog.getLatestDialog() as MusicBottomDialog).findViewById<RecyclerView>(R.id.rv_data).row(1).performClick()
        // Row 1 does not start its screen at once, so the test peeks at the started activity until
        // one appears, without consuming it.
        waitFor("the playlists screen") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals("s101", openNext(MyPlayListActivity::class.java).intent.getStringExtra("source_id"))

        detail.findViewById<View>(R.id.iv_more).performClick()
        (ShadowDialog.getLatestDialog() as MusicBottomDialog).findViewById<RecyclerView>(R.id.rv_data).row(0).performClick()
        // For row 0 only the started intent's class is checked; the driving screen is not built.
        assertEquals(DrivingPlayDetailActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component?.className)
    }
}
