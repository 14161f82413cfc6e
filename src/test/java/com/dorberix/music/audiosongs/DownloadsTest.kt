/*
 * Checks the downloads screen against files placed in the download folder. Only the non-empty
 * songs outside the Android folder must be listed, with Beta found in a subfolder. Playing a row
 * opens the player on that file. Deleting asks first, and only yes removes the file and the row. A
 * separate case counts interstitial closes across two openings of the screen.
 */
package com.dorberix.music.audiosongs

import com.dorberix.music.audiosongs.activities.Downloads
import com.dorberix.music.audiosongs.activities.HomeScreen
import com.dorberix.music.audiosongs.activities.Playing
import com.dorberix.music.audiosongs.ads.OnCloseAd
import com.dorberix.music.audiosongs.ads.SingletonAds
import com.dorberix.music.audiosongs.dialog.DeleteDialog
import com.dorberix.music.audiosongs.player.MusicPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class DownloadsTest : AppRunner() {
    private val alpha = File(downloads, "Alpha.mp3")
    private val beta = File(downloads, "Music/Beta.mp3")
    /**
     * The list must show only Alpha.mp3 and Beta.mp3; the empty file, the file under Android and
     * the text file must all be left out.
     */
    private val made = listOf(alpha, beta, File(downloads, "Empty.mp3"), File(downloads, "Android/Gamma.mp3"),
        File(downloads, "notes.txt"))

    @After
    fun removeFiles() {
        made.forEach { it.delete() }
        // Folders go after their files, since File.delete fails on a folder that is not empty.
        listOf("Music", "Android").forEach { File(downloads, it).delete() }
    }

    private fun open(home: HomeScreen): Downloads {
        idle()
        home.window.decorView.click(R.id.downloadImage)
        return follow(home)
    }

    private fun Downloads.names(): Set<String> {
        val list = list(R.id.downloadRecyclerView)
        // Idling first lets the adapter take in a change, such as a deletion, before the rows are
        // read.
        idle()
        return (0 until list.adapter!!.itemCount).map { list.row(it).text(R.id.songTitle) }.toSet()
    }

    @Test
    fun listsPlaysAndDeletesDownloads() {
        made.forEach {
            it.parentFile!!.mkdirs()
            it.writeText(if (it.name == "Empty.mp3") "" else "song")
        }
        val home = launch()
        val page = open(home)
        waitUntil("the downloads") { page.list(R.id.downloadRecyclerView).adapter!!.itemCount == 2 }
        assertEquals(setOf("Alpha.mp3", "Beta.mp3"), page.names())

        val list = page.list(R.id.downloadRecyclerView)
        // Row order is not asserted, so Alpha's row is found by its title.
        val alphaRow = (0..1).first { list.row(it).text(R.id.songTitle) == "Alpha.mp3" }
        // The detail line shows the title without .mp3.
        assertEquals("Alpha", list.row(alphaRow).text(R.id.songDetail))
        list.row(alphaRow).click(R.id.play)
        val playing = follow<Playing>(page)
        waitUntil("the download to play") { MusicPlayer.isPlay() }
        assertTrue(playsFrom(alpha.path))
        assertEquals("Alpha", playing.window.decorView.text(R.id.songTitle))

        list.row(alphaRow).click(R.id.delete)
        val ask = ShadowDialog.getLatestDialog() as DeleteDialog
        // Answering no closes the dialog and keeps both the file and both rows.
        ask.window!!.decorView.click(R.id.noIcon)
        assertFalse(ask.isShowing)
        assertTrue(alpha.exists())
        assertEquals(2, list.adapter!!.itemCount)

        list.row(alphaRow).click(R.id.delete)
        // Answering yes deletes the file, shows a toast and drops the row.
        ShadowDialog.getLatestDialog().window!!.decorView.click(R.id.yesIcon)
        assertFalse(alpha.exists())
        assertEquals("Song Deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("Beta.mp3"), page.names())

        page.window.decorView.click(R.id.browseImage)
        // The browse icon finishes the downloads screen.
        assertTrue(page.isFinishing)
    }

    /**
     * The listener replaces any earlier one, so only closes from these two openings are counted:
     * none after the first opening, one after the second.
     */
    @Test
    fun everySecondOpeningShowsTheInterstitial() {
        val home = launch()
        var closed = 0
        SingletonAds.listener(object : OnCloseAd {
            override fun adClosed() {
                closed++
            }
        })
        open(home)
        assertEquals(0, closed)
        open(home)
        assertEquals(1, closed)
    }
}
