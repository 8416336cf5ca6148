/*
 * Tests driving mode through the shared Player helper. Each test starts from a fresh player whose
 * songs last two minutes, plays album al1 from the main screen, and polls with waitFor. The touch
 * test goes from the full player's more sheet to the driving screen and then to its song list,
 * checking the play, next, previous and row controls. The voice tests give recognized text and
 * wake words to the speech classes through hear(), then check the song, the pause state and the
 * music volume. The last test shows that refusing the microphone brings a toast and no listening.
 */
package com.vellavio.music.drive

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.VoiceWakeuper
import com.vellavio.music.R
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.DrivingModeActivity
import com.vellavio.music.ui.DrivingPlayDetailActivity
import com.vellavio.music.ui.PlayDetailActivity
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.utils.VoiceWakeuperUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Driving mode's big controls and song list, and the voice commands heard there. */
@RunWith(RobolectricTestRunner::class)
class DrivingModeTest {

    @Before
    fun setUp() {
        Player.fresh()
        Player.audioLasts(120_000) // long enough that no song ends on its own here
        VoiceWakeuperUtils.getInstance().stopVoice() // no speech engine kept from an earlier test
    }

    /** Plays album al1's first song from its screen; returns the album screen. */
    private fun playAlbum(): AlbumListDetailActivity {
        Player.startMain()
        return Player.playAlbum()
    }

    /**
     * Status 1 is what the pause waits look for, so playing means status 0 and the current song
     * has this name; a missing song counts as not playing.
     */
    private fun playing(name: String) = app.playStatus == 0 && app.curAudioInfo?.songsBean?.name == name

    @After
    fun tearDown() = Player.stopPlaying()

    @Test
    fun drivingScreenControlsAndSongList() {
        val album = playAlbum()
        // full player -> "more" -> driving mode
        album.findViewById<View>(R.id.music_menu).performClick()
        val player = openNext(PlayDetailActivity::class.java)
        player.findViewById<View>(R.id.iv_more).performClick()
        // Several dialogs may be in the shown list; the more sheet is the last MusicBottomDialog
        // among them.
        val more = ShadowDialog.getShownDialogs().last { it is MusicBottomDialog }
        val options = more.findViewById<RecyclerView>(R.id.rv_data)
        // Row 0 must be the driving-mode option before it is tapped.
        assertEquals(app.getString(R.string.text_driving_mode), options.row(0).findViewById<TextView>(R.id.tv_text).text.toString())
        options.row(0).performClick()
        val driving = openNext(DrivingPlayDetailActivity::class.java)
        assertEquals("Morning Coast", driving.findViewById<TextView>(R.id.song_name).text.toString())

        // The play control toggles: the first tap pauses, the second resumes the same song.
        driving.findViewById<View>(R.id.cv_control_play).performClick()
        waitFor("paused") { app.playStatus == 1 }
        driving.findViewById<View>(R.id.cv_control_play).performClick()
        waitFor("playing again") { playing("Morning Coast") }

        Player.pause()
        driving.findViewById<View>(R.id.cv_control_next).performClick()
        Player.acceptMobileData()
        // The wait covers both the player and the screen's title, since both must reach the next
        // song.
        waitFor("the next song on the driving screen") {
            playing("Salt Wind") && driving.findViewById<TextView>(R.id.song_name).text.toString() == "Salt Wind"
        }
        Player.pause()
        driving.findViewById<View>(R.id.cv_control_previous).performClick()
        waitFor("the previous song") { playing("Morning Coast") }

        // the song list: the queue, the playing song marked; a tap plays that song
        driving.findViewById<View>(R.id.song_list).performClick()
        val list = openNext(DrivingModeActivity::class.java)
        val songs = list.findViewById<RecyclerView>(R.id.rv_song_list)
        // The three songs of the album's queue; row 0 is the one playing and shows the marker.
        assertEquals(3, songs.adapter!!.itemCount)
        assertEquals("Morning Coast", songs.row(0).findViewById<TextView>(R.id.music_name).text.toString())
        assertEquals(View.VISIBLE, songs.row(0).findViewById<View>(R.id.play_gif).visibility)
        Player.pause()
        songs.row(1).performClick()
        Player.acceptMobileData()
        waitFor("the tapped song") { playing("Salt Wind") }
        // The marker moves: the tapped row shows it and the earlier row turns GONE.
        waitFor("its row marked") { songs.row(1).findViewById<View>(R.id.play_gif).visibility == View.VISIBLE }
        assertEquals(View.GONE, songs.row(0).findViewById<View>(R.id.play_gif).visibility)

        // Each screen's own close control finishes it.
        list.findViewById<View>(R.id.rview_divice).performClick()
        assertTrue(list.isFinishing)
        driving.findViewById<View>(R.id.rview_finish).performClick()
        assertTrue(driving.isFinishing)
    }

    @Test
    fun voiceCommandsAndWakeUpDriveThePlayer() {
        playAlbum()
        // the driving screen as the settings sheet opens it
        val controller = Robolectric.buildActivity(DrivingPlayDetailActivity::class.java,
            Intent(app, DrivingPlayDetailActivity::class.java)).setup()
        val driving = controller.get()

        driving.findViewById<View>(R.id.rview_voice).performClick()
        // Each command is given only after the recognizer is seen listening.
        waitFor("the recognizer listening") { SpeechRecognizer.getRecognizer()?.isListening == true }
        assertTrue(SpeechRecognizer.hear("下一首"))
        Player.acceptMobileData()
        waitFor("the next song") { playing("Salt Wind") }

        // "hey" wakes the engine, which then listens for a command
        Player.pause()
        // The wake word alone must be accepted; each later command follows a wake word and a wait
        // for listening.
        assertTrue(VoiceWakeuper.hear("小薇小薇"))
        waitFor("listening after the wake word") { SpeechRecognizer.getRecognizer()?.isListening == true }
        assertTrue(SpeechRecognizer.hear("暂停"))
        waitFor("paused") { app.playStatus == 1 }

        assertTrue(VoiceWakeuper.hear("小薇小薇"))
        waitFor("listening again") { SpeechRecognizer.getRecognizer()?.isListening == true }
        assertTrue(SpeechRecognizer.hear("播放"))
        waitFor("playing again") { playing("Salt Wind") }

        val audio = driving.getSystemService(Context.AUDIO_SERVICE) as AudioManager // the one the screen adjusts
        // From volume 5, the louder command raises the music stream by one step, to 6.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        assertTrue(VoiceWakeuper.hear("小薇小薇"))
        waitFor("listening again") { SpeechRecognizer.getRecognizer()?.isListening == true }
        assertTrue(SpeechRecognizer.hear("声音大点"))
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // the song list's voice button, once the driving screen has gone to the background
        driving.findViewById<View>(R.id.song_list).performClick()
        // Pausing the driving screen sends it to the background before its song list's own voice
        // button is used.
        controller.pause()
        val list = openNext(DrivingModeActivity::class.java)
        list.findViewById<View>(R.id.rview_voice).performClick()
        waitFor("the recognizer listening on the list") { SpeechRecognizer.getRecognizer()?.isListening == true }
        Player.pause()
        assertTrue(SpeechRecognizer.hear("上一首"))
        waitFor("the previous song") { playing("Morning Coast") }
    }

    @Test
    fun voiceButtonWithoutTheMicrophoneTellsTheUser() {
        val app = RuntimeEnvironment.getApplication()
        // Denied beforehand, so RxPermissions has to ask and adds its request fragment.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val driving = Robolectric.buildActivity(DrivingPlayDetailActivity::class.java,
            Intent(app, DrivingPlayDetailActivity::class.java)).setup().get()
        driving.findViewById<View>(R.id.rview_voice).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // the user refuses the microphone in the system's request
        val request = driving.fragmentManager.findFragmentByTag(RxPermissions.RequestFragment.TAG)!!
        // No system dialog runs here; the refusal is delivered to the RxPermissions fragment by
        // hand, with the request code it expects.
        request.onRequestPermissionsResult(RxPermissions.RequestFragment.REQUEST_CODE,
            arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.permission_voice_wake), ShadowToast.getTextOfLatestToast())
        // Passes if no recognizer exists or if the existing one is not listening.
        assertTrue(SpeechRecognizer.getRecognizer()?.isListening != true)
    }
}
