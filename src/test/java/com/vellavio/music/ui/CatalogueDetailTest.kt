/*
 * Robolectric tests for the singer, album, playlist, playlist square and song information screens,
 * run against the HTTPS server that StubServer starts. Each test builds an activity from an intent
 * carrying catalogue ids, then polls with waitFor until the network reply fills a RecyclerView. It
 * then clicks views and checks either the playing state held on HPApplication or the server's own
 * answer, read back through ServiceApi. The server keeps collections between calls, so setUp signs
 * out first, and only the tests that collect sign in. pressMenu only works straight after a click
 * that opened a MusicBottomDialog.
 */
package com.vellavio.music.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.base.application.HPApplication
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.AppRun
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.testing.waitFor
import com.vellavio.music.ui.adapter.ItemSingerAlbumAdapter
import com.vellavio.music.ui.widgets.MusicBottomDialog
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Singer, album, playlist, playlist square and song information pages against the backend's catalogue. */
@RunWith(RobolectricTestRunner::class)
class CatalogueDetailTest {
    /**
     * A getter, so each use reads the application Robolectric built for the running test, not one
     * cached from an earlier test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HPApplication
    /**
     * Used with blockingFirst to read the server's state directly, which confirms that a click's
     * request reached the server and not just that the screen changed.
     */
    private val api get() = RetrofitUtil.obtainApi(ServiceApi::class.java)

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        // Clears any session left by an earlier test; the tests that need one call AppRun.signIn
        // after this.
        UserHelper.loginOut()
    }

    /** Presses the row of the open bottom menu whose text is [text]. */
    private fun pressMenu(text: String) {
        // Precondition: the latest dialog is the bottom menu just opened by a click, or the cast
        // throws.
        val menu = ShadowDialog.getLatestDialog() as MusicBottomDialog
        val rows = menu.findViewById<RecyclerView>(R.id.rv_data)
        // Each row is laid out through row() because Robolectric draws no frames; first throws
        // NoSuchElementException if no row's text matches.
        val i = (0 until rows.adapter!!.itemCount).first { rows.row(it).findViewById<TextView>(R.id.tv_text).text.toString() == text }
        // The row is fetched again because row() scrolls and lays the list out again, which may
        // rebind the view found during the search.
        rows.row(i).performClick()
    }

    @Test
    fun singerShowsAlbumsAndIsCollectedThenUncollected() {
        AppRun.signIn()
        // The singer is chosen by the "uuid" extra; the same id, "ar2", is read back from the
        // server below.
        val singer = Robolectric.buildActivity(SingerDetailActivity::class.java, Intent(app, SingerDetailActivity::class.java).putExtra("uuid", "ar2")).setup().get()
        val albums = singer.findViewById<RecyclerView>(R.id.rv_singer_album_list)
        waitFor("the singer's albums") { albums.adapter?.itemCount == 1 }
        assertEquals("The Harbour Quartet", singer.findViewById<TextView>(R.id.bar_title).text.toString())

        singer.findViewById<View>(R.id.tv_collection).performClick()
        // Polls the server, because the click sends its request off the main thread and the result
        // comes back later.
        waitFor("the collection") { api.NewartistDetail("ar2").blockingFirst().data.collected }
        // the screen takes the answer on its main thread: its icon shows the collected state
        waitFor("the collected icon") { shadowOf(singer.findViewById<ImageView>(R.id.tv_collection).drawable).createdFromResId == R.mipmap.play_love_press }
        // Clicked again only after the icon shows the collected state, so this click is taken as
        // an uncollect, which the next wait checks as collected turning false.
        singer.findViewById<View>(R.id.tv_collection).performClick()
        waitFor("the uncollection") { !api.NewartistDetail("ar2").blockingFirst().data.collected }
    }

    @Test
    fun albumPlaysAllSetsModeCollectsAndShowsSongInformation() {
        AppRun.signIn()
        // The album is chosen by the pair "source" and "source_id"; the same pair is passed to
        // NewalbumDetail at the check below.
        val intent = Intent(app, AlbumListDetailActivity::class.java).putExtra("source", "vellavio").putExtra("source_id", "al1")
        val album = Robolectric.buildActivity(AlbumListDetailActivity::class.java, intent).setup().get()
        val songs = album.findViewById<RecyclerView>(R.id.rv_album_list)
        waitFor("the album's songs") { songs.adapter?.itemCount == 3 }
        assertEquals("44.1kHz/16bit", album.findViewById<TextView>(R.id.album_dec).text.toString())

        // Play all queues the album's three songs and starts the first, s101.
        album.findViewById<View>(R.id.play_list).performClick()
        assertEquals("s101", app.curAudioInfo?.songsBean?.uuid)
        assertEquals(3, app.curAudioInfos?.size)
        // modeOne is expected to set playModel to 0.
        album.findViewById<View>(R.id.modeOne).performClick()
        assertEquals(0, app.playModel)

        album.findViewById<View>(R.id.iv_more).performClick()
        pressMenu(album.getString(R.string.text_like))
        waitFor("the album collection") { api.NewalbumDetail("vellavio", "al1").blockingFirst().data.collected }
        // Closing this menu matters: pressMenu below reads the latest dialog, which must be the
        // song row's menu and not this one.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()

        // Row 1 is the album's second song; its more button opens a menu whose song information
        // entry starts SongDetailActivity.
        songs.row(1).findViewById<View>(R.id.btn_more).performClick()
        pressMenu(album.getString(R.string.text_song_infor))
        val info = openNext(SongDetailActivity::class.java)
        // The information screen loads its fields from the network, so its text is polled before
        // the other fields are checked.
        waitFor("the song information") { info.findViewById<TextView>(R.id.tv_format).text.contains("44.1kHz") }
        assertTrue(info.findViewById<TextView>(R.id.tv_album).text.contains("Morning Coast"))
        assertTrue(info.findViewById<TextView>(R.id.tv_singer_name).text.contains("Salt Wind"))
    }

    @Test
    fun playlistPlaysAllAndIsCollected() {
        AppRun.signIn()
        // An empty "type" extra is passed with the playlist's source pair.
        val intent = Intent(app, PlayListDetailActivity::class.java).putExtra("source", "vellavio").putExtra("source_id", "pl1").putExtra("type", "")
        val list = Robolectric.buildActivity(PlayListDetailActivity::class.java, intent).setup().get()
        val songs = list.findViewById<RecyclerView>(R.id.rv_song_list)
        waitFor("the playlist's songs") { songs.adapter?.itemCount == 3 }
        assertEquals("Weekend Drive", list.findViewById<TextView>(R.id.tv_title).text.toString())
        // A liked song leaves the playlist's own like as it was.
        songs.row(1).findViewById<View>(R.id.play_like).performClick()
        // row(1) is looked up again on each poll, since layout may bind a new holder after the
        // icon changes.
        waitFor("the liked song") { shadowOf(songs.row(1).findViewById<ImageView>(R.id.play_like).drawable).createdFromResId == R.mipmap.play_love_press }

        list.findViewById<View>(R.id.play_list).performClick()
        assertEquals("s101", app.curAudioInfo?.songsBean?.uuid)
        list.findViewById<View>(R.id.iv_more).performClick()
        pressMenu(list.getString(R.string.text_like))
        // For a playlist, the collected flag sits under data.detail, unlike the album's and
        // singer's data.collected.
        waitFor("the playlist collection") { api.NewplayListDetail("vellavio", "pl1").blockingFirst().data.detail.collected }
    }

    @Test
    fun playlistSquareOpensAPlaylist() {
        // Opened without signing in; the square only lists playlists.
        val intent = Intent(app, PlayListSquareActivity::class.java).putExtra("source", "vellavio")
        val square = Robolectric.buildActivity(PlayListSquareActivity::class.java, intent).setup().get()
        val lists = square.findViewById<RecyclerView>(R.id.rv_play_list)
        // The count of 3 only ends the wait once the list's adapter is an ItemSingerAlbumAdapter,
        // so a count from any other adapter on this list is ignored.
        waitFor("the playlist square") { lists.adapter is ItemSingerAlbumAdapter && lists.adapter?.itemCount == 3 }
        lists.row(0).performClick()
        // The check reads the started intent's "source_id", so it passes once row 0 opens pl1's
        // detail screen.
        assertEquals("pl1", openNext(PlayListDetailActivity::class.java).intent.getStringExtra("source_id"))
    }
}
