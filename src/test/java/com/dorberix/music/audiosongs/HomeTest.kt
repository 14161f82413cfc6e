/*
 * Exercises the home screen. The top, trending and channel lists fill from the API, and covers
 * come through Picasso and colour their rows. Failed loads show refresh buttons, and refresh taps
 * made during the first load must not duplicate rows. Rows still fill when covers cannot be
 * fetched. The drawer opens the store page to rate and shares a link to it. Back shows a rating
 * dialog, and either answer finishes the screen.
 */
package com.dorberix.music.audiosongs

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.dorberix.music.audiosongs.activities.HomeScreen
import com.dorberix.music.audiosongs.dialog.RateUsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class HomeTest : AppRunner() {
    /**
     * The app's store page, expected both from rating and from sharing.
     */
    private val storePage = "https://play.google.com/store/apps/details?id=com.dorberix.music.audiosongs"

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
        // The channel image comes from a local drawable resource, and the row background from a
        // matching colour.
        assertEquals(R.drawable.hindi_retro, shadowOf(channel.findViewById<ImageView>(R.id.channelImage).drawable).createdFromResId)
        assertEquals(ContextCompat.getColor(app, R.color.hindi_retro), (channel.background as ColorDrawable).color)
        // The cover comes through Picasso and the row takes its colour from it.
        val cover = top.findViewById<ImageView>(R.id.songImage)
        waitUntil("the cover") { cover.drawable?.javaClass?.simpleName == "PicassoDrawable" }
        // Once Picasso's drawable is in place, the row background must no longer be the plain back
        // colour.
        assertNotEquals(ContextCompat.getColor(app, R.color.back), (top.background as ColorDrawable).color)
    }

    @Test
    fun failedLoadShowsItAndRefreshLoadsAgain() {
        lateinit var home: HomeScreen
        whileServerDown {
            home = launch()
            // All three loads fail while the server is down, so each list shows its refresh
            // button.
            waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "Fail to Load" }
        }
        listOf(R.id.refreshTop, R.id.refreshNow, R.id.refreshChannel).forEach {
            assertEquals(View.VISIBLE, home.findViewById<View>(it).visibility)
        }
        // Only the top and channel refreshes are tapped, yet refreshNow must hide as well, so the
        // top refresh reloads the trending list too.
        home.findViewById<View>(R.id.refreshTop).performClick()
        home.findViewById<View>(R.id.refreshChannel).performClick()
        home.waitForLists()
        assertEquals(View.GONE, home.findViewById<View>(R.id.refreshNow).visibility)
    }

    @Test
    fun refreshTappedDuringTheFirstLoadShowsEachItemOnce() {
        val home = launch()
        home.findViewById<View>(R.id.refreshTop).performClick()
        home.findViewById<View>(R.id.refreshChannel).performClick()
        // Taps made during the first load must not add rows: the lists still hold 5, 5 and 3
        // items.
        idle(1000)
        home.waitForLists()
        assertEquals(listOf(5, 5, 3), listOf(R.id.topSongs, R.id.nowPlaySongs, R.id.channels).map { home.list(it).adapter!!.itemCount })
    }

    /**
     * On a narrow screen, row 4 is not laid out at first, as the assertion below confirms.
     */
    @Test
    @Config(qualifiers = "w320dp-h1280dp")
    fun rowsFillWhenTheirCoversCannotBeFetched() {
        val home = launch()
        val top = home.list(R.id.topSongs)
        waitUntil("the first row") { top.adapter!!.itemCount == 5 && top.row(0).text(R.id.songName).isNotEmpty() }
        assertNull(top.findViewHolderForAdapterPosition(4))
        // The cover fetch fails while the server is down, yet the scrolled-to row must still show
        // its title.
        whileServerDown {
            top.scrollToPosition(4)
            waitUntil("the last row") { top.findViewHolderForAdapterPosition(4)?.itemView?.text(R.id.songName) == "Prem Ki Dhun" }
        }
    }

    @Test
    fun drawerRatesAndShares() {
        val home = launch()
        val root = home.window.decorView
        root.click(R.id.menu)
        // The drawer slides in as frames are drawn, which is the host's part.
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        repeat(20) {
            root.draw(frame)
            idle(50)
        }
        assertTrue(home.findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(GravityCompat.START))
        root.click(R.id.rateUsNav)
        // Rating opens the store page with ACTION_VIEW.
        val rate = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(storePage, rate.dataString)
        root.click(R.id.shareAppNav)
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the shareApp string, a space, then the store page.
        assertEquals(app.getString(R.string.shareApp) + " " + storePage, share.getStringExtra(Intent.EXTRA_TEXT))
    }

    private fun backDialog(home: HomeScreen): View {
        // Back shows the RateUsDialog and leaves the screen running until an answer is given.
        home.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is RateUsDialog && dialog.isShowing)
        assertFalse(home.isFinishing)
        return dialog.window!!.decorView
    }

    @Test
    fun backAsksForARatingThenCloses() {
        val home = launch()
        // Yes opens the store page and finishes the screen.
        backDialog(home).click(R.id.yesIcon)
        assertEquals(storePage, shadowOf(home).nextStartedActivity.dataString)
        assertTrue(home.isFinishing)

        val again = launch()
        // No finishes the screen without starting anything.
        backDialog(again).click(R.id.noIcon)
        assertNull(shadowOf(again).nextStartedActivity)
        assertTrue(again.isFinishing)
    }
}
