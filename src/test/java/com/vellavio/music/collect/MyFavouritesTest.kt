/*
 * Signs in and collects two songs, an album and a playlist through the API, then opens the
 * collections screen and checks that each tab shows them. It removes a song through the like entry
 * in its row's menu and checks both the list and the server. Finally it recreates the screen,
 * waits for the lists to return, and after destroying it compares the count of registered
 * receivers with the count taken before the screen opened.
 */
package com.vellavio.music.collect

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.vellavio.music.R
import com.vellavio.music.collect.ui.CollectAlbumFragment
import com.vellavio.music.collect.ui.CollectArtistFragment
import com.vellavio.music.collect.ui.CollectMusicFragment
import com.vellavio.music.net.service.ServiceApi
import com.vellavio.music.net.util.RetrofitUtil
import com.vellavio.music.testing.AppLogin
import com.vellavio.music.testing.Player
import com.vellavio.music.testing.Player.waitFor
import com.vellavio.music.ui.MyCollectionsListActivity
import com.vellavio.music.view.TabFragmentPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** My favourites: collected songs, albums and playlists in three tabs; "like" in a song's menu removes it. */
@RunWith(RobolectricTestRunner::class)
class MyFavouritesTest {

    /**
     * A getter, so each use asks RetrofitUtil for the API again.
     */
    private val api get() = RetrofitUtil.obtainApi(ServiceApi::class.java)

    /**
     * Each collect must succeed, with code 0 in the server's reply, before the screen is built.
     */
    private fun collect(type: String, id: String) =
        assertEquals(0, api.Newcollect(mapOf("type" to type, "source" to "vellavio", "sourceId" to id)).blockingFirst().code)

    @Test
    fun favouritesListSongsAlbumsPlaylistsAndLikeRemovesASong() {
        AppLogin.smsLogin()
        collect("song", "s101")
        collect("song", "s102")
        collect("album", "al1")
        collect("playlist", "pl1")

        // My tab -> "my likes"
        val intent = Intent(RuntimeEnvironment.getApplication(), MyCollectionsListActivity::class.java)
            .putExtra("type", MyCollectionsListActivity.COLLECT_TYPE)
        // Taken before the screen exists and compared at the end: the screen must unregister every
        // receiver it registered.
        val registered = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.size
        val screen = Robolectric.buildActivity(MyCollectionsListActivity::class.java, intent).setup()
        val activity = screen.get()
        val fragments = activity.supportFragmentManager.fragments
        val songs = fragments.filterIsInstance<CollectMusicFragment>().single()
        val albums = fragments.filterIsInstance<CollectAlbumFragment>().single()
        val lists = fragments.filterIsInstance<CollectArtistFragment>().single()
        waitFor("the three lists") {
            songs.mAdapter.data.size == 2 && albums.mAdapter.data.size == 1 && lists.mAdapter.data.size == 1
        }
        // Newest first: s102 was collected after s101 and comes first.
        assertEquals(listOf("s102", "s101"), songs.mAdapter.data.map { it.songsBean.source_id })
        assertEquals("al1", albums.mAdapter.data[0].source_id)
        assertEquals("pl1", lists.mAdapter.data[0].source_id)

        val rows = songs.requireView().findViewById<RecyclerView>(R.id.rv_singer_song_list)
        waitFor("the song rows") { rows.findViewHolderForAdapterPosition(0) != null }
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is s102, so this is the title the server holds for that song.
        assertEquals("Salt Wind", first.findViewById<TextView>(R.id.music_name).text.toString())
        first.findViewById<View>(R.id.tv_more_collect).performClick()
        val menu = ShadowDialog.getLatestDialog()
        val entries = menu.findViewById<RecyclerView>(R.id.rv_data)
        waitFor("the song menu") { entries.findViewHolderForAdapterPosition(0) != null }
        // The menu's first entry must be the like item; clicking it is what removes the song.
        assertEquals(activity.getString(R.string.text_like),
            entries.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_text).text.toString())
        entries.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        waitFor("the row to go") { songs.mAdapter.data.size == 1 }
        assertEquals("s101", songs.mAdapter.data[0].songsBean.source_id)
        // After the removal the server's collection list also holds only s101.
        assertEquals(listOf("s101"), api.getNewCollectByType(1, 20).blockingFirst().data.map { it.source_id })

        // rebuilt by the system (a rotation), the tabs keep their lists; left, nothing of the screen listens to the player
        screen.recreate()
        // After recreate the fragments are read from the new activity's pager adapter, not from
        // the references taken before.
        val again = (screen.get().findViewById<ViewPager>(R.id.viewPager).adapter as TabFragmentPagerAdapter).getmFragmentList()
        waitFor("the lists again") {
            again.filterIsInstance<CollectMusicFragment>().single().mAdapter.data.size == 1 &&
                again.filterIsInstance<CollectAlbumFragment>().single().mAdapter.data.size == 1 &&
                again.filterIsInstance<CollectArtistFragment>().single().mAdapter.data.size == 1
        }
        screen.pause().stop().destroy()
        assertEquals(registered, shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.size)
    }
}
