/*
 * Plays album al1 through the app's player service; each test starts from Player.fresh() and stops
 * playback afterwards. Songs start from taps on album rows and are then steered by broadcasts that
 * carry the current audio message, as the notification and headset controls send them. The tests
 * read the application's playStatus and current song and the service's media player. In these
 * tests playStatus 0 goes with a playing player, 1 with a paused one and 3 with a song still being
 * prepared.
 */
package com.vellavio.music.audio

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.vellavio.music.base.application.HPApplication
import org.robolectric.shadows.ShadowDialog
import android.os.Looper
import com.vellavio.music.R
import com.vellavio.music.audio.receiver.NotificationReceiver
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.ui.AlbumListDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The player service plays the album's songs by broadcast, with the play URL the backend hands out. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {

    @Before
    fun setUp() = Player.fresh()

    @After
    fun tearDown() = Player.stopPlaying()

    /** The album screen of album al1 (two free songs, then a VIP one), with its rows loaded. */
    private fun openAlbum(): AlbumListDetailActivity {
        // The source and source_id extras pick the album the screen loads.
        val intent = Intent(RuntimeEnvironment.getApplication(), AlbumListDetailActivity::class.java)
            .putExtra("source", "vellavio").putExtra("source_id", "al1")
        val album = Robolectric.buildActivity(AlbumListDetailActivity::class.java, intent).setup().get()
        return album
    }

    private fun tapSong(album: AlbumListDetailActivity, position: Int) =
        Player.tapRow(album.findViewById(R.id.rv_album_list), position)

    private fun send(action: String) {
        // Every control broadcast carries app.curAudioMessage under this key; idling the main
        // looper runs the receivers before the caller checks the result.
        app.sendBroadcast(Intent(action).putExtra("com.vellavio.am.key", app.curAudioMessage))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun playsPausesResumesSeeksAndSkipsByBroadcast() {
        val (_, service) = Player.startMain()
        val album = openAlbum()

        tapSong(album, 0)
        // On mobile data the service asks first; "play this time" goes on.
        waitFor("the mobile-data warning") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The dialog shows the mobile-data text, and btn_pos is the button that plays on.
        assertEquals(app.getString(R.string.text_flow_content), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_msg).text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_pos).performClick()
        waitFor("the first song playing") { app.playStatus == 0 && service.mSonyMediaPlayer?.mediaPlayer?.isPlaying == true }
        assertEquals("Morning Coast", app.curAudioInfo!!.songsBean.name)
        // The play URL is the one the backend returned for song s101.
        assertTrue(app.curAudioInfo!!.downloadUrl.endsWith("/audio/s101.wav"))

        send("com.vellavio.pause.music")
        assertEquals(1, app.playStatus)
        assertFalse(service.mSonyMediaPlayer!!.mediaPlayer.isPlaying)

        send("com.vellavio.resume.music")
        waitFor("playing again") { service.mSonyMediaPlayer!!.mediaPlayer.isPlaying }

        // The seek target is read from the message's playProgress, in milliseconds, the unit of
        // MediaPlayer's currentPosition compared below.
        app.curAudioMessage!!.playProgress = 3000
        send("com.zlm.hp.seekto.music")
        waitFor("the seek") { service.mSonyMediaPlayer!!.mediaPlayer.currentPosition >= 3000 }

        // The time listened to the first song is reported when the next one starts.
        waitFor("a second of play") { HPApplication.curPlayTime > 0 }
        send("com.vellavio.next.music")
        // Next moves to the album's second song, Salt Wind.
        waitFor("the second song playing", 20) { app.curAudioInfo?.songsBean?.name == "Salt Wind" && app.playStatus == 0 }
        waitFor("the play time on the server") {
            // The server's song play history lists s101 once the first song's play time has been
            // reported.
            RetrofitUtil.obtainApi(ServiceApi::class.java).getNewPlayHistorySongs(1, 20, "song").blockingFirst()
                .data.any { it.source_id == "s101" }
        }

        // Previous returns to the first song.
        send("com.vellavio.pre.music")
        waitFor("the first song again") { app.curAudioInfo?.songsBean?.name == "Morning Coast" && app.playStatus == 0 }

        // the headset's button (wire control is on by default) pauses the song that plays
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)))
        // A headset hook key-up pauses playback and keeps the same song current.
        waitFor("the headset's pause") { app.playStatus == 1 }
        assertEquals("Morning Coast", app.curAudioInfo!!.songsBean.name)
    }

    @Test
    fun notificationPlayButtonWhileTheSongIsPreparedPlaysIt() {
        val (_, service) = Player.startMain()
        tapSong(openAlbum(), 0)
        Player.acceptMobileData()
        // Until its address arrives the song is being prepared; the notification shows its play button.
        assertEquals(3, app.playStatus)
        // The notification's play button, sent while the status is still 3, makes the song play
        // once its address has arrived.
        app.sendBroadcast(Intent(NotificationReceiver.NOTIFIATION_APP_PLAYMUSIC))
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("the song playing") { app.playStatus == 0 && service.mSonyMediaPlayer?.mediaPlayer?.isPlaying == true }
        assertEquals("Morning Coast", app.curAudioInfo!!.songsBean.name)
    }

    @Test
    fun vipSongWithoutRightPausesWithTheServersMessage() {
        val (_, service) = Player.startMain()
        val album = openAlbum()

        // Row 2 is the album's VIP song.
        tapSong(album, 2)
        Player.acceptMobileData()
        // The toast shows the server's refusal text as it came, and the player is left paused with
        // nothing playing.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "该歌曲为会员专享，请开通会员" }
        assertEquals(1, app.playStatus)
        assertTrue(service.mSonyMediaPlayer?.mediaPlayer?.isPlaying != true)
    }

    @Test
    fun withoutNetworkNothingPlaysAndTheUserIsToldToConnect() {
        Player.startMain()
        val album = openAlbum()
        HPApplication.isPlayMobile = true
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the tap starts nothing; the toast asks the user to open the
        // network and the status stays off 0.
        shadowOf(cm).setActiveNetworkInfo(null)

        tapSong(album, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.text_open_net), ShadowToast.getTextOfLatestToast())
        assertTrue(app.playStatus != 0)
    }
}
