package com.dorberix.music.audiosongs

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorberix.music.audiosongs.activities.HomeScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class HomeTest : AppRunner() {
    private fun HomeScreen.list(id: Int) = findViewById<RecyclerView>(id)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun HomeScreen.waitForLists() = waitUntil("the home lists") {
        listOf(R.id.topSongs, R.id.nowPlaySongs).all { list(it).adapter!!.itemCount == 5 && list(it).row(0).text(R.id.songName).isNotEmpty() } &&
            list(R.id.channels).adapter!!.itemCount == 3
    }

    @Test
    fun listsFillFromTheApi() {
        val home = launch()
        home.waitForLists()
        val top = home.list(R.id.topSongs).row(0)
        assertEquals("Chandni Raat", top.text(R.id.songName))
        assertEquals("Tum Ho Meri", top.text(R.id.singerName))
        assertEquals("Prem Ki Dhun", home.list(R.id.nowPlaySongs).row(0).text(R.id.songName))
        val channel = home.list(R.id.channels).row(2)
        assertEquals("Hindi Retro", channel.text(R.id.channelName))
        assertEquals(R.drawable.hindi_retro, shadowOf(channel.findViewById<ImageView>(R.id.channelImage).drawable).createdFromResId)
        assertEquals(ContextCompat.getColor(app, R.color.hindi_retro), (channel.background as ColorDrawable).color)
        // The cover comes through Picasso and the row takes its colour from it.
        val cover = top.findViewById<ImageView>(R.id.songImage)
        waitUntil("the cover") { cover.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        assertNotEquals(ContextCompat.getColor(app, R.color.back), (top.background as ColorDrawable).color)
    }

    @Test
    fun failedLoadShowsItAndRefreshLoadsAgain() {
        lateinit var home: HomeScreen
        whileServerDown {
            home = launch()
            waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "Fail to Load" }
        }
        listOf(R.id.refreshTop, R.id.refreshNow, R.id.refreshChannel).forEach {
            assertEquals(View.VISIBLE, home.findViewById<View>(it).visibility)
        }
        home.findViewById<View>(R.id.refreshTop).performClick()
        home.findViewById<View>(R.id.refreshChannel).performClick()
        home.waitForLists()
        assertEquals(View.GONE, home.findViewById<View>(R.id.refreshNow).visibility)
    }
}
