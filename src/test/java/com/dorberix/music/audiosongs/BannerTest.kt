/*
 * Walks through the home screen, a channel page, the player and the downloads list. Each one must
 * hold an AdView with the banner unit id as the first child of its ad container. The player is
 * reached by tapping the first song in the grid, once its row shows a name.
 */
package com.dorberix.music.audiosongs

import android.app.Activity
import android.widget.FrameLayout
import com.dorberix.music.audiosongs.activities.ChannelsPage
import com.dorberix.music.audiosongs.activities.Downloads
import com.dorberix.music.audiosongs.activities.Playing
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Test

class BannerTest : AppRunner() {
    private fun Activity.hasBanner() {
        val banner = findViewById<FrameLayout>(R.id.adViewContainer).getChildAt(0) as AdView
        assertEquals(getString(R.string.admob_banner_id), banner.adUnitId)
    }

    @Test
    fun everyScreenHoldsABanner() {
        val home = launch()
        home.hasBanner()
        home.waitForLists()
        home.list(R.id.channels).row(0).performClick()
        val channel = follow<ChannelsPage>(home)
        channel.hasBanner()
        val grid = channel.list(R.id.songsRecyclerView)
        waitUntil("the songs") { grid.adapter!!.itemCount > 0 && grid.row(0).text(R.id.singerName).isNotEmpty() }
        grid.row(0).performClick()
        follow<Playing>(channel).hasBanner()
        home.window.decorView.click(R.id.downloadImage)
        follow<Downloads>(home).hasBanner()
    }
}
