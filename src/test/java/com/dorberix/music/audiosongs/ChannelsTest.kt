package com.dorberix.music.audiosongs

import android.view.View
import android.widget.EditText
import com.dorberix.music.audiosongs.activities.ChannelsPage
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.net.URL

class ChannelsTest : AppRunner() {
    private fun openHindi(): ChannelsPage {
        val home = launch()
        home.waitForLists()
        home.list(R.id.channels).row(0).performClick()
        return follow(home)
    }

    private fun ChannelsPage.titles(): List<String> {
        val grid = list(R.id.songsRecyclerView)
        waitUntil("the songs") {
            findViewById<View>(R.id.loaderBar).visibility == View.GONE &&
                (0 until grid.adapter!!.itemCount).all { grid.row(it).text(R.id.singerName).isNotEmpty() }
        }
        return (0 until grid.adapter!!.itemCount).map { grid.row(it).text(R.id.singerName) }
    }

    /** What the stand-in holds for [query] in Hindi, asked of it directly. */
    private fun hindiTitles(query: String) =
        JsonParser().parse(URL("${server.baseUrl}json/search-v2.asp?q=$query&l=hi").readText()).asJsonObject
            .getAsJsonObject("songs").getAsJsonArray("albums").map { it.asJsonObject["title"].asString }

    private fun ChannelsPage.search(query: String) {
        findViewById<EditText>(R.id.songsFinder).setText(query)
        findViewById<View>(R.id.searchIcon).performClick()
    }

    @Test
    fun aChannelShowsItsSongsForARandomLetter() {
        val page = openHindi()
        val shown = page.titles()
        assertTrue(shown.isNotEmpty())
        assertTrue(shown.toString(), "aeiou".any { hindiTitles(it.toString()) == shown })
        assertEquals(3, (page.list(R.id.songsRecyclerView).layoutManager as androidx.recyclerview.widget.GridLayoutManager).spanCount)
    }

    @Test
    fun searchShowsMatchesOrNoSongs() {
        val page = openHindi()
        page.titles()
        page.search("DHOOP")
        assertEquals(listOf("Prem Ki Dhun"), page.titles())
        assertEquals(View.GONE, page.findViewById<View>(R.id.noSongs).visibility)
        page.search("zzz")
        assertEquals(emptyList<String>(), page.titles())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.noSongs).visibility)
    }

    @Test
    fun anEmptySearchSendsNothing() {
        val page = openHindi()
        val before = page.titles()
        page.search("")
        assertEquals(View.GONE, page.findViewById<View>(R.id.loaderBar).visibility)
        idle()
        assertEquals(before, page.titles())
    }

    @Test
    fun aFailedLoadShowsRefreshWhichLoadsAgain() {
        val home = launch()
        home.waitForLists()
        lateinit var page: ChannelsPage
        whileServerDown {
            home.list(R.id.channels).row(1).performClick()
            page = follow(home)
            waitUntil("the failure") { page.findViewById<View>(R.id.refresh).visibility == View.VISIBLE }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fail to Load"))
        }
        page.findViewById<View>(R.id.refresh).performClick()
        assertTrue(page.titles().isNotEmpty())
        assertEquals(View.GONE, page.findViewById<View>(R.id.refresh).visibility)
    }
}
