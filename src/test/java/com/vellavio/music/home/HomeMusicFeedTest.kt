/*
 * Drives the home music feed through the main screen against the stub server, signed out and with
 * a mainland region cached. Each test waits for the feed's RecyclerView to fill, then clicks
 * banners, cards and "more" links and reads back the intent each click started. Started intents
 * are popped from the application's queue, so each assertion sees the screen its own click opened.
 * The "more" list and the Hi-Res zone are followed further through openNext.
 */
package com.vellavio.music.home

import android.Manifest
import android.content.ComponentName
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyvotra.bluetooth.SensesServiceOfCom
import com.luck.picture.lib.tools.SPUtils
import com.vellavio.medialibrary.constants.PreferencesConstants
import com.vellavio.music.R
import com.vellavio.music.chs.activity.PlayMenuMoreListActivity
import com.vellavio.music.chs.bluetooth.ServiceOfCom
import com.vellavio.music.home.ui.HiResMusicActivity
import com.vellavio.music.home.ui.MainActivity
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.testing.waitFor
import com.vellavio.music.ui.AlbumListDetailActivity
import com.vellavio.music.ui.PlayListDetailActivity
import com.vellavio.music.user.UserHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The music tab: banner and sections from the backend; a section's card opens its album, "more" its whole list. */
@RunWith(RobolectricTestRunner::class)
class HomeMusicFeedTest {

    @Before
    fun setUp() {
        // The feed is loaded from this server, so it has to be up before any screen starts.
        StubServer.ensureRunning()
        // Every test starts signed out, so no session left by an earlier test carries into this
        // one.
        UserHelper.loginOut()
        val app = RuntimeEnvironment.getApplication()
        // Granted up front so no runtime permission request stands in the way of the activity
        // start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Binding to either bluetooth service now fails instead of connecting, so the main screen
        // starts without them.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, ServiceOfCom::class.java))
        shadowOf(app).declareComponentUnbindable(ComponentName(app, SensesServiceOfCom::class.java))
        // With a mainland region cached, the main screen builds its four-tab layout, which holds
        // the music tab these tests read.
        SPUtils.getInstance().put(PreferencesConstants.ADDRESS_ABROAD, "中国-广东")
    }

    @Test
    fun feedShowsSectionsThatOpenAlbumAndMoreList() {
        // setup() carries the activity through create, start and resume, so the fragment's view
        // exists on the next line.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.homeMusicFragment!!.requireView().findViewById<RecyclerView>(R.id.rv_menu_list)
        // header banner, banner row, "new albums", "playlists"
        waitFor("the home feed") { list.adapter?.itemCount == 4 }

        // Row 0 is the header banner; its title comes from the stub feed.
        assertEquals("New: Harbour Sessions", list.row(0).findViewById<TextView>(R.id.tv_top_banner_title).text.toString())
        // The middle banner opens its album.
        list.row(1).findViewById<android.view.View>(R.id.iv_home_middle_banner).performClick()
        // nextStartedActivity pops the intent, so the album click below is read on its own.
        val banner = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AlbumListDetailActivity::class.java.name, banner.component?.className)
        assertEquals("al3", banner.getStringExtra("source_id"))
        // Row 2 is the first section; its own RecyclerView holds the album cards, and the second
        // card (index 1) carries al2.
        val albums = list.row(2)
        assertEquals("New albums", albums.findViewById<TextView>(R.id.tv_list_title).text.toString())
        albums.findViewById<RecyclerView>(R.id.rv_music_list).row(1).performClick()
        val album = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AlbumListDetailActivity::class.java.name, album.component?.className)
        assertEquals("al2", album.getStringExtra("source_id"))

        // "More" opens the section's full list: its title repeats the section's, and its items
        // load separately, hence the second wait for three.
        albums.findViewById<android.view.View>(R.id.tv_list_more).performClick()
        val more = openNext(PlayMenuMoreListActivity::class.java)
        assertEquals("New albums", more.findViewById<TextView>(R.id.tv_title).text.toString())
        val moreList = more.findViewById<RecyclerView>(R.id.rv_play_list)
        waitFor("the section's whole list") { moreList.adapter?.itemCount == 3 }
    }

    @Test
    fun hiResZoneShowsItsSections() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The Hi-Res entry on the music fragment starts a separate activity, fetched here through
        // openNext.
        main.homeMusicFragment!!.requireView().findViewById<android.view.View>(R.id.tv_home_top_hires).performClick()
        val zone = openNext(HiResMusicActivity::class.java)
        val list = zone.findViewById<RecyclerView>(R.id.rv_menu_list)
        // header banner, banner row, Hi-Res albums, Hi-Res playlists (free)
        waitFor("the Hi-Res zone") { list.adapter?.itemCount == 4 }
        // Reading the view type at each position pins which kind of row sits where, and so the
        // order of the zone's rows.
        val types = (0 until 4).map { list.adapter!!.getItemViewType(it) }
        assertEquals(listOf(5, 7, 6, 8), types)
        // the free playlists' card opens its playlist
        list.row(3).findViewById<android.view.View>(R.id.iv_home_middle_banner).performClick()
        val playlist = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayListDetailActivity::class.java.name, playlist.component?.className)
        // Unlike the music feed's cards, this card opens a playlist screen, with pl2 as its
        // source_id.
        assertEquals("pl2", playlist.getStringExtra("source_id"))
    }
}
