/*
 * Checks the play bar that appears once a song has played. Before any song has played, the bar is
 * hidden. After a trending song plays, the bar shows that song's name and cover on the home
 * screen, on ChannelsPage and on Downloads. Its play/pause button switches MusicPlayer and the
 * icon. Tapping the bar opens Playing on the same song and leaves the player's data source
 * unchanged.
 */
package com.dorberix.music.audiosongs

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.dorberix.music.audiosongs.activities.ChannelsPage
import com.dorberix.music.audiosongs.activities.Downloads
import com.dorberix.music.audiosongs.activities.Playing
import com.dorberix.music.audiosongs.player.MusicPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PlayBarTest : AppRunner() {
    /**
     * Passes only once the cover's drawable is a class named PicassoDrawable, so a null drawable
     * or any other drawable keeps the wait going.
     */
    private fun Activity.barShows(name: String) {
        val bar = findViewById<View>(R.id.playBar)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(name, bar.text(R.id.playSongName))
        val cover = findViewById<ImageView>(R.id.playSongImage)
        waitUntil("the cover") { cover.drawable?.javaClass?.simpleName == "PicassoDrawable" }
    }

    /**
     * Robolectric records the resource id a drawable was created from, so the icon can be compared
     * directly with R.drawable.play or R.drawable.pause.
     */
    private fun Activity.playPauseIcon() = shadowOf(findViewById<ImageView>(R.id.playPause).drawable).createdFromResId

    @Test
    fun barFollowsThePlayingSong() {
        val first = launch()
        first.waitForLists()
        assertEquals(View.GONE, first.findViewById<View>(R.id.playBar).visibility)
        first.list(R.id.nowPlaySongs).row(0).performClick()
        follow<Playing>(first).finish()
        waitUntil("the song to play") { MusicPlayer.isPlay() }

        // A second home screen is launched so the bar is checked on a screen created after
        // playback started; "Prem Ki Dhun" is the title of trending row 0.
        val home = launch()
        home.waitForLists()
        home.barShows("Prem Ki Dhun")
        home.list(R.id.channels).row(0).performClick()
        follow<ChannelsPage>(home).barShows("Prem Ki Dhun")
        home.window.decorView.click(R.id.downloadImage)
        follow<Downloads>(home).barShows("Prem Ki Dhun")

        home.window.decorView.click(R.id.playPause)
        assertFalse(MusicPlayer.isPlay())
        assertEquals(R.drawable.play, home.playPauseIcon())
        home.window.decorView.click(R.id.playPause)
        assertTrue(MusicPlayer.isPlay())
        assertEquals(R.drawable.pause, home.playPauseIcon())

        // The data source is captured before opening Playing from the bar; the last assertion
        // expects the same one, so the current song is not replaced by another.
        val source = shadowOf(player).dataSource
        home.window.decorView.click(R.id.playBar)
        val playing = follow<Playing>(home)
        assertEquals("Prem Ki Dhun", playing.window.decorView.text(R.id.songTitle))
        idle()
        assertTrue(MusicPlayer.isPlay())
        assertEquals(source, shadowOf(player).dataSource)
    }
}
