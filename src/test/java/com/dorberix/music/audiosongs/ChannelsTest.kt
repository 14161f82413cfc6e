/*
 * Checks the channel page opened from the first home channel. It loads a grid of songs on its own,
 * and a search replaces the grid or shows noSongs. The download button is hidden on a row whose
 * song file is already saved. An empty search changes nothing, and a failed load leaves a refresh
 * button that loads again. Answers are compared with what the server returns for the same query,
 * asked for directly over HTTP.
 */
package com.dorberix.music.audiosongs

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import com.dorberix.music.audiosongs.activities.ChannelsPage
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class ChannelsTest : AppRunner() {
    /**
     * A saved song file; the search for DHOOP must show its row with the download button hidden.
     */
    private val saved = File(downloads, "Sunehri Dhoop.mp3")

    private fun openHindi(): ChannelsPage {
        val home = launch()
        home.waitForLists()
        home.list(R.id.channels).row(0).performClick()
        return follow(home)
    }

    private fun ChannelsPage.shown(): List<String> {
        val grid = list(R.id.songsRecyclerView)
        return (0 until grid.adapter!!.itemCount).map { grid.row(it).text(R.id.singerName) }
    }

    /** Waits for the grid to show one of [answers], row by row. */
    private fun ChannelsPage.waitToShow(answers: List<List<String>>) = waitUntil("one of $answers") {
        // The loader must also be gone, so a grid still waiting for a newer answer does not count
        // as shown.
        findViewById<View>(R.id.loaderBar).visibility == View.GONE && shown() in answers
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
        // The first load may search any one of the five vowels, so the grid matching any of those
        // five answers passes.
        page.waitToShow("aeiou".map { hindiTitles(it.toString()) })
        assertTrue(page.shown().isNotEmpty())
        // The grid lays songs out three to a row.
        assertEquals(3, (page.list(R.id.songsRecyclerView).layoutManager as GridLayoutManager).spanCount)
    }

    private fun ChannelsPage.downloadButton() = list(R.id.songsRecyclerView).row(0).findViewById<View>(R.id.download).visibility

    @After
    fun removeFiles() {
        saved.delete()
    }

    @Test
    fun searchShowsMatchesOrNoSongs() {
        saved.writeText("song")
        val page = openHindi()
        page.search("DHOOP")
        page.waitToShow(listOf(listOf("Prem Ki Dhun")))
        assertEquals(View.GONE, page.findViewById<View>(R.id.noSongs).visibility)
        // Hidden because Sunehri Dhoop.mp3 exists in the download folder.
        assertEquals(View.GONE, page.downloadButton())
        // The same row now shows a song not yet downloaded.
        page.search("Raat")
        page.waitToShow(listOf(listOf("Chandni Raat")))
        assertEquals(View.VISIBLE, page.downloadButton())
        page.search("zzz")
        // A search with no matches empties the grid and shows the noSongs view.
        page.waitToShow(listOf(emptyList()))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.noSongs).visibility)
    }

    @Test
    fun anEmptySearchSendsNothing() {
        val page = openHindi()
        page.waitToShow("aeiou".map { hindiTitles(it.toString()) })
        val before = page.shown()
        page.search("")
        // Nothing is sent, so the loader never appears, and after idling the rows are still the
        // ones shown before.
        assertEquals(View.GONE, page.findViewById<View>(R.id.loaderBar).visibility)
        idle()
        assertEquals(before, page.shown())
    }

    @Test
    fun aFailedLoadShowsRefreshWhichLoadsAgain() {
        val home = launch()
        home.waitForLists()
        lateinit var page: ChannelsPage
        // The second channel is opened while the server is down, so its page shows refresh and a
        // toast starting with Fail to Load.
        whileServerDown {
            home.list(R.id.channels).row(1).performClick()
            page = follow(home)
            waitUntil("the failure") { page.findViewById<View>(R.id.refresh).visibility == View.VISIBLE }
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Fail to Load"))
        }
        // The server is back on the same port here, so refresh loads the songs and hides itself.
        page.findViewById<View>(R.id.refresh).performClick()
        waitUntil("the songs") { page.list(R.id.songsRecyclerView).adapter!!.itemCount > 0 }
        assertEquals(View.GONE, page.findViewById<View>(R.id.refresh).visibility)
    }
}
