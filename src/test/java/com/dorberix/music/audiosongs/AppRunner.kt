package com.dorberix.music.audiosongs

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorberix.music.audiosongs.activities.HomeScreen
import com.dorberix.music.audiosongs.activities.Playing
import com.dorberix.music.audiosongs.api.Api
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.enum_.PlayType
import com.dorberix.music.audiosongs.player.MusicPlayer
import com.squareup.picasso.PicassoProvider
import musicapi.MusicApiServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.net.URI
import java.time.Duration

/**
 * Runs the app as its host does: the API stand-in on 127.0.0.1 with Api pointed at it, the app
 * started from its manifest, and the host's own parts (Picasso's provider, media info) played here.
 * The screen is large enough for every row of the lists to be laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w720dp-h1280dp")
abstract class AppRunner {
    companion object {
        /**
         * The property is set before the app first builds its Api, since Api reads the base URL
         * only then.
         */
        var server: MusicApiServer = MusicApiServer().start()
            .also { System.setProperty(Api.BASE_URL_SETTING, it.baseUrl) }
        /**
         * The folder the tests write songs into before the app scans it.
         */
        val downloads = File("/storage/emulated/0/download")
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Put into MusicPlayer for each test so playsFrom can read the source it was given.
     */
    val player = MediaPlayer()

    @Before
    fun host() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Every media source reports 185 seconds long and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(185_000, 0) }
        // Each test starts as a new process would: nothing played, downloaded or counted yet.
        MusicPlayer::class.java.getDeclaredField("player").apply { isAccessible = true }.set(null, player)
        Playing::class.java.getDeclaredField("playType").apply { isAccessible = true }.set(null, PlayType.NON)
        Constants.isDownloading = false
        Constants.adCount = 0
        Constants.downloadAdCount = 0
        // Made again for each test, since tests delete files and folders within it.
        downloads.mkdirs()
    }

    /** Starts the app from its launcher, with the storage permission given unless [granted] is false. */
    fun launch(granted: Boolean = true): HomeScreen {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        return start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens the screen [from] asked for last; the intent travels in a Parcel, as through the system. */
    fun <T : Activity> follow(from: Activity): T {
        val parcel = Parcel.obtain()
        // Writing and reading back fails on any extra that cannot travel in a Parcel, as a real
        // start would.
        shadowOf(from).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // Without the app's loader the app's own Parcelable extras could not be read back.
        intent.setExtrasClassLoader(app.classLoader)
        return start(intent)
    }

    fun idle(millis: Long = 300) {
        // Steps of 50 ms: 300 ms gives six steps; the sleep gives network threads real time to
        // deliver between steps.
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    fun waitUntil(what: String, condition: () -> Boolean) {
        // Ten seconds of wall-clock time, not looper time.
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
            // Same port, so the base URL the Api already holds still reaches the server.
            server = MusicApiServer(URI(server.baseUrl).port).start()
        }
    }

    fun Activity.list(id: Int): RecyclerView = findViewById(id)

    fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun View.click(id: Int) = findViewById<View>(id).performClick()

    fun HomeScreen.waitForLists() = waitUntil("the home lists") {
        listOf(R.id.topSongs, R.id.nowPlaySongs).all {
            // Five rows in each song list with the last one bound, and three channels.
            list(it).adapter!!.itemCount == 5 && list(it).row(4).text(R.id.songName).isNotEmpty()
        } && list(R.id.channels).adapter!!.itemCount == 3
    }

    fun playsFrom(source: String) = shadowOf(player).dataSource == DataSource.toDataSource(source)
}
