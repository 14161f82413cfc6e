package com.dorberix.music.audiosongs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorberix.music.audiosongs.activities.HomeScreen
import com.dorberix.music.audiosongs.api.Api
import com.dorberix.music.audiosongs.constants.Constants
import com.squareup.picasso.PicassoProvider
import musicapi.MusicApiServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * Runs the app as its host does: the API stand-in on 127.0.0.1 with Api pointed at it, the app
 * started from its manifest, and the host's own parts (Picasso's provider, media info) played here.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppRunner {
    companion object {
        var server: MusicApiServer = MusicApiServer().start()
            .also { System.setProperty(Api.BASE_URL_SETTING, it.baseUrl) }
        val downloads = File("/storage/emulated/0/download")
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(185_000, 0) }
        // A new process starts with nothing downloading.
        Constants.isDownloading = false
    }

    fun launch(): HomeScreen = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the screen [from] asked for last. */
    fun <T : Activity> follow(from: Activity): T = start(shadowOf(from).nextStartedActivity)

    fun idle(millis: Long = 300) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
        }
    }

    /** Runs [block] while the API server is down, then brings it back on the same address. */
    fun whileServerDown(block: () -> Unit) {
        server.stop()
        try {
            block()
        } finally {
            server = MusicApiServer(URI(server.baseUrl).port).start()
        }
    }

    fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView
}
