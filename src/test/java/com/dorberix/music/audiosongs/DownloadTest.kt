/*
 * Drives downloads from the top songs list through the Android DownloadManager. The test itself
 * fetches each queued request's URL and writes the bytes to the requested path, then sends the
 * completion broadcast. After that it expects a toast naming the song, and only that row's
 * download button hidden. A request is never queued without the storage permission, for a name
 * holding a path step, for an already saved song, or while another download is still running.
 */
package com.dorberix.music.audiosongs

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.view.View
import com.dorberix.music.audiosongs.activities.HomeScreen
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.dorberix.music.audiosongs.extensions.downloadSong
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class DownloadTest : AppRunner() {
    /**
     * Where the first two top songs are saved: each song title plus .mp3.
     */
    private val saved = File(downloads, "Tum Ho Meri.mp3")
    private val next = File(downloads, "Barsaat Mein.mp3")
    private val downloadManager get() = app.getSystemService(DownloadManager::class.java)
    private val manager get() = shadowOf(downloadManager)

    @After
    fun removeFiles() {
        saved.delete()
        next.delete()
    }

    private fun HomeScreen.download(position: Int) = list(R.id.topSongs).row(position).click(R.id.download)

    /** The download manager's part for its last request: fetch the url, write it where asked, say it is complete. */
    private fun completeLast(): ByteArray {
        // Walks every row of the query and keeps the last id, which is taken as the newest
        // request.
        val id = downloadManager.query(DownloadManager.Query()).use {
            var last = 0L
            while (it.moveToNext()) last = it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID))
            last
        }
        val request = shadowOf(manager.getRequest(id))
        // Fetching the real bytes lets the test compare the saved file with what the server sends.
        val fetched = URL(request.uri.toString()).readBytes()
        File(request.destination.path!!).writeBytes(fetched)
        // The toast and the button change are only awaited after this broadcast.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        return fetched
    }

    @Test
    fun aSongIsDownloadedAndItsButtonHides() {
        val home = launch()
        home.waitForLists()
        home.download(0)
        waitUntil("the request") { manager.requestCount == 1 }
        val fetched = completeLast()
        waitUntil("the message") { ShadowToast.getTextOfLatestToast() == "Tum Ho Meri is Downloaded." }
        assertTrue(saved.readBytes().contentEquals(fetched))
        val button = home.list(R.id.topSongs).row(0).findViewById<View>(R.id.download)
        waitUntil("the button to hide") { button.visibility == View.GONE }
        // Only the downloaded row loses its button; row 1 keeps it.
        assertEquals(View.VISIBLE, home.list(R.id.topSongs).row(1).findViewById<View>(R.id.download).visibility)

        // A second song downloaded in turn is announced once, and the first is not announced again.
        home.download(1)
        waitUntil("the second request") { manager.requestCount == 2 }
        // Clearing the toasts first lets the count below prove that the second completion is
        // announced exactly once and the first is not repeated.
        ShadowToast.reset()
        completeLast()
        waitUntil("the second message") { ShadowToast.getTextOfLatestToast() == "Barsaat Mein is Downloaded." }
        idle()
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(next.exists())
    }

    @Test
    fun withoutPermissionItAsksFirst() {
        val home = launch(granted = false)
        home.waitForLists()
        home.download(0)
        // Without the permission, a tap on download must ask for write access to storage.
        waitUntil("the request for storage") {
            shadowOf(home).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true
        }
        idle()
        // No request is queued while the permission is still unanswered.
        assertEquals(0, manager.requestCount)
    }

    @Test
    fun refusesBadNamesSavedSongsAndASecondDownload() {
        val home = launch()
        home.waitForLists()
        val url = "${server.baseUrl}audio/silence.mp3"
        // A title that contains a path step is refused before any request is queued.
        downloadSong(home, url, "../Tum Ho Meri", 0, home, DownloadType.TOP)
        assertEquals("Invalid file name", ShadowToast.getTextOfLatestToast())
        saved.writeText("song")
        // With the file present, the same title is refused as already downloaded; neither call
        // queues a request.
        downloadSong(home, url, "Tum Ho Meri", 0, home, DownloadType.TOP)
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast())
        assertEquals(0, manager.requestCount)

        home.download(1)
        waitUntil("the request") { manager.requestCount == 1 }
        // A second tap while the first download is still queued is refused with a toast and adds
        // no request.
        home.download(2)
        waitUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "Downloading is in process..." }
        idle()
        assertEquals(1, manager.requestCount)
    }
}
