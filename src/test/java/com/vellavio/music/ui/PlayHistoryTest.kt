/*
 * Drives one listening session under Robolectric and checks that the My tab's history screen lists
 * what was played. Player helpers open the full player on album al1. The test lets the first song
 * play long enough to record some play time, skips to the next song and builds a playlist detail
 * screen for pl1. It then taps the history entry and reads the three list fragments of the screen
 * that opens. The shared Player helper is set up before the test and stopped after it.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.vellavio.music.R
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.collect.ui.CollectAlbumFragment
import com.vellavio.music.collect.ui.CollectArtistFragment
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.app
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.testing.openNext
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The songs played, albums and playlists opened show in the My tab's play history. */
@RunWith(RobolectricTestRunner::class)
class PlayHistoryTest {

    @Before
    fun setUp() = Player.fresh()

    @Test
    fun historyListsPlayedSongsAlbumsAndPlaylists() {
        // Set first so that the main screen built by the Player helpers shows the My tab, whose
        // header holds the history entry tapped further down.
        MainActivity.mCurrentItemPosition = 3  // the My tab
        val (detail, _) = Player.openFullPlayer()  // album al1 opened, Morning Coast playing
        // Skipping only after the play time has moved past zero means the first song has really
        // been listened to before it is left.
        waitFor("a second of Morning Coast") { HPApplication.curPlayTime > 0 }
        detail.findViewById<View>(R.id.cv_control_next).performClick()  // the time listened to it is reported
        // Both the song name and playStatus are checked, so the switch to the next song has
        // settled before the playlist screen is built.
        waitFor("Salt Wind") { app.curAudioInfo?.songsBean?.name == "Salt Wind" && app.playStatus == 0 }
        // Setting up the playlist detail screen with source id pl1 is the step the playlists
        // history list is later checked against.
        Robolectric.buildActivity(PlayListDetailActivity::class.java, Intent(app, PlayListDetailActivity::class.java)
            .putExtra("source", "vellavio").putExtra("source_id", "pl1").putExtra("type", "")).setup()

        Player.main.homeFragment!!.requireView().findViewById<TextView>(R.id.tv_my_history).performClick()
        val history = openNext(MyCollectionsListActivity::class.java)
        assertEquals(app.getString(R.string.title_recently_play), history.findViewById<TextView>(R.id.tv_title).text.toString())
        // The history screen holds one fragment per list, and single() fails the test if a kind is
        // missing or appears twice.
        val fragments = history.supportFragmentManager.fragments
        val songs = fragments.filterIsInstance<CollectMusicFragment>().single()
        val albums = fragments.filterIsInstance<CollectAlbumFragment>().single()
        // Opened playlists are read from the CollectArtistFragment instance.
        val lists = fragments.filterIsInstance<CollectArtistFragment>().single()
        // The lists fill asynchronously, so all three adapters are polled before their contents
        // are compared.
        waitFor("the three lists") { songs.mAdapter.data.isNotEmpty() && albums.mAdapter.data.isNotEmpty() && lists.mAdapter.data.isNotEmpty() }
        // Only s101, the song that was played and then skipped, is expected; the song still
        // playing when history opened is not listed.
        assertEquals(listOf("s101"), songs.mAdapter.data.map { it.songsBean.source_id })
        assertEquals(listOf("al1"), albums.mAdapter.data.map { it.source_id })
        assertEquals(listOf("pl1"), lists.mAdapter.data.map { it.source_id })
    }

    @After
    fun tearDown() = Player.stopPlaying()
}
