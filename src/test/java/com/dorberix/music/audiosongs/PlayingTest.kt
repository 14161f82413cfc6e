/*
 * Drives the Playing screen from the home lists against the local API server. It covers showing
 * the tapped song with its cover, times and seek bar, and toggling play and pause. It also covers
 * seeking, next and previous (including at both ends of the list), and that pausing and resuming
 * leaves a single one-second timer. It checks that the same index in another list plays that
 * list's own song, and that the interstitial closes on every second song opened. The helper play()
 * taps a Top songs row, follows to Playing and waits for playback, so each later step starts with
 * a song already playing.
 */
package com.dorberix.music.audiosongs

import android.widget.ImageView
import android.widget.SeekBar
import com.dorberix.music.audiosongs.activities.HomeScreen
import com.dorberix.music.audiosongs.activities.Playing
import com.dorberix.music.audiosongs.ads.OnCloseAd
import com.dorberix.music.audiosongs.ads.SingletonAds
import com.dorberix.music.audiosongs.player.MusicPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

class PlayingTest : AppRunner() {
    /**
     * The audio URL that the test expects the player to load; it is built from the server's base
     * URL, which is only known once the server has bound its port.
     */
    private val silence get() = "${server.baseUrl}audio/silence.mp3"

    private fun HomeScreen.play(position: Int): Playing {
        list(R.id.topSongs).row(position).performClick()
        val playing = follow<Playing>(this)
        waitUntil("the song to play") { MusicPlayer.isPlay() }
        return playing
    }

    private fun Playing.shows(track: String, title: String) {
        val root = window.decorView
        assertEquals(track, root.text(R.id.songName))
        assertEquals(title, root.text(R.id.songTitle))
    }

    @Test
    fun playsTheTappedSong() {
        val home = launch()
        home.waitForLists()
        val playing = home.play(1)
        val root = playing.window.decorView
        assertTrue(playsFrom(silence))
        playing.shows("Barsaat Mein", "Baadal")
        val cover = playing.findViewById<ImageView>(R.id.songImage)
        waitUntil("the cover") { cover.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        // About two seconds of playback pass. Worked example: progress 2100 is shown as "0:02",
        // and the 185000 ms maximum is 3:05.
        idle(2100)
        assertEquals("3:05", root.text(R.id.totalTimeView))
        val seekBar = playing.findViewById<SeekBar>(R.id.seekBar)
        assertEquals(185_000, seekBar.max)
        // This is a range rather than an exact value, because the timer updates once a second and
        // the idle time is not aligned to it.
        assertTrue(seekBar.progress in 1_000..2_999)
        assertEquals("0:0${seekBar.progress / 1000}", root.text(R.id.currentTimeView))

        root.click(R.id.playMusic)
        assertFalse(MusicPlayer.isPlay())
        assertEquals(R.drawable.play, shadowOf(playing.findViewById<ImageView>(R.id.playMusic).drawable).createdFromResId)
        root.click(R.id.playMusic)
        assertTrue(MusicPlayer.isPlay())
        assertEquals(R.drawable.pause, shadowOf(playing.findViewById<ImageView>(R.id.playMusic).drawable).createdFromResId)

        // Setting progress and then calling onStopTrackingTouch imitates the user releasing the
        // thumb at 60 s; the player is then expected to be within the next second.
        seekBar.progress = 60_000
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
        idle(100)
        assertTrue(player.currentPosition in 60_000..60_999)

        // Starting from row 1, next moves to row 2. Two previous taps go back to row 0, whose song
        // is "Tum Ho Meri".
        root.click(R.id.nextMusic)
        playing.shows("Dil Ka Safar", "Neela Sagar")
        root.click(R.id.previousMusic)
        root.click(R.id.previousMusic)
        playing.shows("Tum Ho Meri", "Chandni Raat")

        root.click(R.id.back)
        assertTrue(playing.isFinishing)
    }

    @Test
    fun nextAndPreviousStayAtTheEnds() {
        val home = launch()
        home.waitForLists()
        val last = home.play(4)
        last.window.decorView.click(R.id.nextMusic)
        last.shows("Sunehri Dhoop", "Prem Ki Dhun")
        val first = home.play(0)
        first.window.decorView.click(R.id.previousMusic)
        first.shows("Tum Ho Meri", "Chandni Raat")
        waitUntil("the first song") { MusicPlayer.isPlay() }
    }

    @Test
    fun pausingAndResumingKeepsOneTimer() {
        val home = launch()
        home.waitForLists()
        val root = home.play(0).window.decorView
        idle(500)
        root.click(R.id.playMusic)
        root.click(R.id.playMusic)
        ShadowLog.reset()
        idle(3000)
        // One time update a second.
        assertEquals(3, ShadowLog.getLogsForTag("time_").size)
    }

    @Test
    fun anotherListAtTheSameIndexPlaysItsSong() {
        val home = launch()
        home.waitForLists()
        home.play(0).window.decorView.click(R.id.playMusic)
        assertFalse(MusicPlayer.isPlay())
        home.list(R.id.nowPlaySongs).row(0).performClick()
        follow<Playing>(home).shows("Sunehri Dhoop", "Prem Ki Dhun")
        waitUntil("the trending song to play") { MusicPlayer.isPlay() }
    }

    @Test
    fun everySecondLaunchShowsTheInterstitial() {
        val home = launch()
        home.waitForLists()
        var closed = 0
        SingletonAds.listener(object : OnCloseAd {
            override fun adClosed() {
                closed++
            }
        })
        home.play(0)
        assertEquals(0, closed)
        home.play(1)
        assertEquals(1, closed)
        home.play(2)
        assertEquals(1, closed)
    }
}
