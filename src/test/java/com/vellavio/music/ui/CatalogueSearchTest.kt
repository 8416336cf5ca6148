/*
 * Robolectric tests for the search category screen, the keyword screen and the results screen, run
 * against StubServer's catalogue. A search starts on SearchActivity from a hot word or a typed
 * keyword, which starts SearchDetailActivity. The results screen holds one page per result type,
 * each with its own list, and tabRows finds those pages by index. Keywords are saved in
 * SharedPreferences under "search_history", which setUp clears so the history checks start from
 * nothing.
 */
package com.vellavio.music.ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.vellavio.music.R
import com.vellavio.music.chs.activity.PlayMenuMoreListActivity
import com.vellavio.music.testing.StubServer
import com.vellavio.music.testing.openNext
import com.vellavio.music.testing.row
import com.vellavio.music.testing.waitFor
import com.vellavio.music.user.UserHelper
import com.vellavio.music.utils.SharedPreferencesUtil
import cn.lankton.flowlayout.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Categories and keyword search against the backend's catalogue. */
@RunWith(RobolectricTestRunner::class)
class CatalogueSearchTest {

    @Before
    fun setUp() {
        StubServer.ensureRunning()
        UserHelper.loginOut()
        // Without this, a keyword saved by an earlier test would sit in front of "Harbour" in the
        // history checked below.
        SharedPreferencesUtil.getsInstance().remove("search_history")
    }

    private fun tabRows(detail: SearchDetailActivity, tab: Int): RecyclerView {
        // Only fragments whose view holds rv_singer_song_list count, in fragment manager order: 0
        // songs, 1 performers, 2 albums, 3 playlists, as the test's comment lists them. An index
        // past the pages created throws.
        val page: Fragment = detail.supportFragmentManager.fragments.filter { it.view?.findViewById<View>(R.id.rv_singer_song_list) != null }[tab]
        return page.requireView().findViewById(R.id.rv_singer_song_list)
    }

    /** The results screen; Robolectric draws no frame before the first replies arrive, so its pages are laid out and the search pressed again. */
    private fun openResults(): SearchDetailActivity {
        val detail = openNext(SearchDetailActivity::class.java)
        // A 1080 by 1080 exact size is used for both width and height, and the layout below
        // matches it.
        val screen = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        detail.window.decorView.measure(screen, screen)
        detail.window.decorView.layout(0, 0, 1080, 1080)
        // Sending the search action again repeats the query now that the pages are laid out, so
        // their lists receive the results.
        detail.findViewById<TextView>(R.id.search_tv).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return detail
    }

    @Test
    fun categoryOpensItsList() {
        val categories = Robolectric.buildActivity(SearchCategoryActivity::class.java).setup().get()
        val list = categories.findViewById<RecyclerView>(R.id.recycler_list)
        // The server's catalogue has three categories; row 1 is "Classical".
        waitFor("the categories") { list.adapter?.itemCount == 3 }
        assertEquals("Classical", list.row(1).findViewById<TextView>(R.id.item_search_category_txt).text.toString())
        list.row(1).performClick()
        val more = openNext(PlayMenuMoreListActivity::class.java)
        // A category opens the shared list screen with type "search", which then loads the
        // category's two items.
        assertEquals("search", more.intent.getStringExtra("type"))
        val items = more.findViewById<RecyclerView>(R.id.rv_play_list)
        waitFor("the category's list") { items.adapter?.itemCount == 2 }
    }

    @Test
    fun hotWordSearchesKeepsHistoryAndFillsTheTabs() {
        val categories = Robolectric.buildActivity(SearchCategoryActivity::class.java).setup().get()
        // The search field on the category screen is only clicked, not typed into, and it starts
        // SearchActivity.
        categories.findViewById<View>(R.id.search_tv).performClick()
        val search = openNext(SearchActivity::class.java)
        val hot = search.findViewById<FlowLayout>(R.id.fl_search_hot)
        waitFor("the hot words") { hot.childCount > 0 }
        // Looks among the hot-word chips for the one reading "Harbour"; first throws if the server
        // sent no such word.
        val harbour = (0 until hot.childCount).map { hot.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvHotSearch).text.toString() == "Harbour" }
        harbour.performClick()

        val detail = openResults()
        // The chosen hot word becomes the keyword shown on the results screen.
        assertEquals("Harbour", detail.findViewById<TextView>(R.id.search_tv).text.toString())
        // songs by The Harbour Quartet, the quartet itself, its album, no playlist
        waitFor("the song results") { tabRows(detail, 0).adapter?.itemCount == 2 }
        waitFor("the performer results") { tabRows(detail, 1).adapter?.itemCount == 1 }
        waitFor("the album results") { tabRows(detail, 2).adapter?.itemCount == 1 }
        // An empty result hides the page's list (GONE) rather than only leaving it with no rows.
        waitFor("the empty playlist page") { tabRows(detail, 3).visibility == View.GONE }

        // the keyword is kept; clearing the history empties it
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // A new SearchActivity reads the history saved by the search above; its first chip is the
        // last keyword.
        val history = again.findViewById<FlowLayout>(R.id.fl_search_history)
        assertEquals("Harbour", history.getChildAt(0).findViewById<TextView>(R.id.tvHotSearch).text.toString())
        again.findViewById<View>(R.id.iv_delete_history).performClick()
        // After clearing, the stored history is the string "[]" and the history group is hidden.
        assertEquals("[]", SharedPreferencesUtil.getsInstance().getString("search_history", ""))
        assertEquals(View.GONE, again.findViewById<View>(R.id.group_history).visibility)
    }

    @Test
    fun emptyKeywordIsRefusedAndUnknownWordShowsEmptyPage() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // An empty field is refused: a toast is shown and no activity is started.
        search.findViewById<EditText>(R.id.search_tv).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        // "zzqx" matches nothing in the catalogue, so the performer page below ends empty and
        // hidden.
        search.findViewById<EditText>(R.id.search_tv).setText("zzqx")
        search.findViewById<EditText>(R.id.search_tv).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val detail = openResults()
        waitFor("the empty performer page") { tabRows(detail, 1).visibility == View.GONE }
        assertEquals(0, tabRows(detail, 1).adapter?.itemCount)
    }
}
