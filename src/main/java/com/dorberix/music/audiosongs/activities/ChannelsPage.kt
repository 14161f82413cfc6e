/*
 * Displays a three-column grid of songs for one channel that arrives as a parcelable intent extra,
 * and lets the user play, search and download them. Song lists come from Api.loadAlbumsAndSongs:
 * first with one randomly picked character of R.string.random as the query, later with the search
 * box text, both scoped to channel.channelId. Results come back through
 * ApiResultInterface.onSuccess with CallType.NON and replace songsList, which the adapter
 * displays. A download first asks playSongs for the track's URL; the answer arrives through the
 * DownloadType overload of onSuccess, and the shared Constants.isDownloading flag allows one
 * download at a time, with songDownloaded clearing it.
 */
package com.dorberix.music.audiosongs.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.EndlessRecyclerViewScrollListener
import com.dorberix.music.audiosongs.adaptor.SongsListAdaptor
import com.dorberix.music.audiosongs.api.Api
import com.dorberix.music.audiosongs.api.ApiCall
import com.dorberix.music.audiosongs.api.ApiResultInterface
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.enum_.CallType
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.dorberix.music.audiosongs.enum_.PlayType
import com.dorberix.music.audiosongs.extensions.OnSongDownloaded
import com.dorberix.music.audiosongs.extensions.downloadSong
import com.dorberix.music.audiosongs.extensions.rateUsPlayStore
import com.dorberix.music.audiosongs.extensions.shareApplication
import com.dorberix.music.audiosongs.extensions.showBanner
import com.dorberix.music.audiosongs.extensions.showToast
import com.dorberix.music.audiosongs.model.channel.Channel
import com.dorberix.music.audiosongs.model.play.PlayMain
import com.dorberix.music.audiosongs.model.showsongs.SongsDetails
import com.dorberix.music.audiosongs.model.showsongs.SongsMain
import com.dorberix.music.audiosongs.player.MusicPlayer
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.Locale
import kotlin.random.Random

class ChannelsPage : AppCompatActivity(), ApiResultInterface, SongsListAdaptor.AudioItem,
    View.OnClickListener, OnSongDownloaded {
    /**
     * Assigned in getAdapter; onSuccess and songDownloaded need it set before any API answer is
     * handled.
     */
    private lateinit var songsAdaptor: SongsListAdaptor
    /**
     * Set only by initializationAndDataLoad, so searchSong and refresh depend on onCreate having
     * run that method first.
     */
    private lateinit var channel: Channel
    /**
     * Same list instance is handed to the adapter and to the player screen, so it is refilled in
     * place rather than reassigned.
     */
    private val songsList = ArrayList<SongsDetails>()
    /**
     * Order matters: the intent's channel and the first request are set up before the adapter
     * exists, and the search icon is wired last, once channel is assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_channels)
        showBanner(this, findViewById<FrameLayout>(R.id.adViewContainer))
        headerFooterSelector()
        initialization()
        initializationAndDataLoad()
        getAdapter()
        findViewById<ImageView>(R.id.searchIcon).setOnClickListener {
            searchSong()
        }

    }

    /**
     * Runs on every return to this screen, so the play bar reflects playback started or stopped
     * elsewhere.
     */
    override fun onResume() {
        super.onResume()
        ifPlayingSong()
    }

    /**
     * Shows the play bar with the current song's name and artwork only while MusicPlayer reports
     * playback; otherwise the bar is removed from layout.
     */
    private fun ifPlayingSong() {
        if (MusicPlayer.isPlay()) {
            findViewById<View>(R.id.playBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.playSongName).text = Playing.songsName
            // The artwork URL is lowercased with a fixed English locale before loading, so case
            // conversion does not vary with the device language.
            Picasso.get().load(Uri.parse(Playing.url!!.lowercase(Locale.ENGLISH)))
                .into(
                    findViewById<ImageView>(R.id.playSongImage),
                    object : Callback {
                        override fun onSuccess() {}
                        // Any image load failure falls back to the bundled music icon instead of
                        // leaving the previous image.
                        override fun onError(e: Exception?) {
                            findViewById<ImageView>(R.id.playSongImage).setImageDrawable(
                                ContextCompat.getDrawable(this@ChannelsPage, R.drawable.music_icon)
                            )
                        }
                    }
                )
        } else {
            findViewById<View>(R.id.playBar).visibility = View.GONE
        }
    }

    /**
     * Does nothing when the search box is empty; otherwise hides the keyboard, shows the loader
     * and requests songs matching the typed text within the current channel.
     */
    private fun searchSong() {

        if (findViewById<EditText>(R.id.songsFinder).text.isNotEmpty()) {
            //hide key
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            findViewById<ProgressBar>(R.id.loaderBar).visibility = View.VISIBLE
            Api.getInstance().loadAlbumsAndSongs(
                findViewById<EditText>(R.id.songsFinder).text.toString(),
                channel.channelId
            )
                ?.enqueue(
                    ApiCall.response(
                        CallType.NON, this
                    )
                )
        }
    }

    /**
     * Shows the loader up front, because the first request is sent right after, and routes all
     * toolbar, drawer and play-bar clicks to onClick.
     */
    private fun initialization() {
        findViewById<ProgressBar>(R.id.loaderBar).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.rateUsNav).setOnClickListener(this)
        findViewById<ImageView>(R.id.shareAppNav).setOnClickListener(this)
        findViewById<ImageView>(R.id.menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.refresh).setOnClickListener(this)
        findViewById<View>(R.id.playBar).setOnClickListener(this)
        findViewById<ImageView>(R.id.playPause).setOnClickListener(this)

    }

    /**
     * Reads the channel from the "channelData" extra, which must be present, then requests songs
     * using a single random character as the query. For example, if the resource string had 26
     * letters, rand is one of 0..25 and that letter becomes the search term.
     */
    private fun initializationAndDataLoad() {
        val random = getString(R.string.random)
        // Random.nextInt(n) returns 0..n-1, so every character of R.string.random can be picked.
        val rand = Random.nextInt(random.length)
        channel = intent.getParcelableExtra("channelData")!!
        Log.e("this_", random[rand].toString())
        Api.getInstance().loadAlbumsAndSongs(
            random[rand].toString(),
            channel.channelId
        )
            ?.enqueue(
                ApiCall.response(
                    CallType.NON, this
                )
            )
    }

    /**
     * Reuses songsList as the adapter's backing data and passes this activity as the item
     * listener, so taps reach openItem and download.
     */
    private fun getAdapter() {
        songsAdaptor = SongsListAdaptor(songsList, this, this)
        // Span count 3 gives three songs per row.
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.songsRecyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.songsRecyclerView).adapter = songsAdaptor

        val scrollListener: EndlessRecyclerViewScrollListener = object : EndlessRecyclerViewScrollListener(gridLayoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Log.e("log_", "$page $totalItemsCount $view this_")
            }
        }
        // Adds the scroll listener to RecyclerView
        findViewById<RecyclerView>(R.id.songsRecyclerView).addOnScrollListener(scrollListener)
    }

    /**
     * Marks the browse tab as selected, sets the header title and hides the header's rate button
     * for this screen.
     */
    private fun headerFooterSelector() {
        findViewById<ImageView>(R.id.browseImages).setImageDrawable(
            ContextCompat.getDrawable(
                this, R.drawable.home_selected
            )
        )
        findViewById<TextView>(R.id.browseText).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<TextView>(R.id.herderTitle).text = getString(R.string.channels)
        findViewById<ImageView>(R.id.rateUs).visibility = View.INVISIBLE
        findViewById<ConstraintLayout>(R.id.downloadImage).setOnClickListener {
            val downloadIntent = Intent(this, Downloads::class.java)
            // No-animation flag matches the zero transitions used in finish, so switching screens
            // has no animation either way.
            downloadIntent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(downloadIntent)
        }
    }

    /**
     * Any successful response hides the retry button and loader; only CallType.NON responses carry
     * a song list.
     */
    override fun onSuccess(response: Response<JsonObject>, type: CallType) {
        findViewById<ImageView>(R.id.refresh).visibility = View.GONE
        findViewById<ProgressBar>(R.id.loaderBar).visibility = View.GONE
        when (type) {
            CallType.NON -> {
                // The response body is turned back into JSON text and mapped onto SongsMain.
                val songsMain = Gson().fromJson(response.body().toString(), SongsMain::class.java)
                // Clearing before adding makes each search or refresh replace the grid rather than
                // append to it.
                songsList.clear()
                songsList.addAll(songsMain?.songs?.details!!)
                songsAdaptor.notifyDataSetChanged()

                // An empty result, such as a query with no matches, shows the no-songs image
                // instead of a blank grid.
                if (songsList.size > 0) {
                    findViewById<ImageView>(R.id.noSongs).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.noSongs).visibility = View.VISIBLE
                }
            }
            else -> {}
        }
    }

    /**
     * Takes the first playlist entry's URL and title from the playSongs answer, passing position
     * and type through so songDownloaded can refresh the right list.
     */
    override fun onSuccess(response: Response<JsonObject>, position: Int, type: DownloadType) {
        val playMain = Gson().fromJson(response.body().toString(), PlayMain::class.java)
        // When a download is already in progress, the new request is dropped and only a toast is
        // shown.
        if (!Constants.isDownloading) {
            // The download runs on the Default dispatcher, off the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                downloadSong(
                    this@ChannelsPage,
                    playMain!!.playlist[0].url,
                    playMain.playlist[0].songTitle,
                    position,
                    this@ChannelsPage,
                    type
                )
            }
        } else {
            // Toast is posted to the UI thread because this callback is not assumed to run there.
            runOnUiThread{
                showToast(this@ChannelsPage, "Downloading is in process...")
            }
        }
    }

    /**
     * Shows the retry button so the user can repeat the last request from onClick.
     */
    override fun onFail(message: String?) {
        showToast(this, "Fail to Load ${message}")
        Log.e("error_", message!!)
        findViewById<ImageView>(R.id.refresh).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.loaderBar).visibility = View.GONE
    }

    /**
     * Zero transitions suppress the exit animation for every way this activity closes.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)//0 for no animation
    }

    /**
     * Passes the whole list and the tapped index, so the player screen can move between songs from
     * this result set.
     */
    override fun openItem(position: Int) {
        val intent = Intent(this, Playing::class.java)
        intent.putExtra("songData", songsList)
        intent.putExtra("currentPosition", position)
        intent.putExtra("playType", PlayType.SEARCH)
        startActivity(intent)
    }

    /**
     * Requests the song's playable URL by id; the actual file download starts only when that
     * answer reaches onSuccess. The toast appears immediately, before the response.
     */
    override fun download(position: Int) {
        Api.getInstance().playSongs(songsList[position].id)?.enqueue(
            ApiCall.response(
                position, DownloadType.BROWSE, this
            )
        )
        showToast(this, "Downloading...")
    }

    override fun onClick(view: View?) {

        when (view?.id) {
            R.id.shareAppNav -> {
                shareApplication(this)
            }
            // Closes the drawer first so it is not left open when the user comes back from the
            // store.
            R.id.rateUsNav, R.id.rateUs -> {
                findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.START)
                rateUsPlayStore(this)
            }
            R.id.menu -> {
                findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
            }
            // Retries the typed search if there is text, otherwise loads a fresh random-letter
            // list.
            R.id.refresh -> {
                findViewById<ProgressBar>(R.id.loaderBar).visibility = View.VISIBLE
                if (findViewById<EditText>(R.id.songsFinder).text.isNotEmpty()) {
                    searchSong()
                } else {
                    initializationAndDataLoad()
                }
            }
            R.id.playBar -> {
                val intent = Intent(this, Playing::class.java)
                // Opens the player with isContinue set to false.
                intent.putExtra("isContinue", false)
                startActivity(intent)
            }
            // The icon is chosen from the state before toggling: while playing it switches to the
            // play icon, because playPauseSong then pauses.
            R.id.playPause -> {
                //Check is Play or Pause
                if (MusicPlayer.isPlay()) {
                    findViewById<ImageView>(R.id.playPause).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.play
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.playPause).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.pause
                        )
                    )
                }
                MusicPlayer.playPauseSong()
            }
        }
    }

    /**
     * Clears the global flag so the next download can start; only BROWSE downloads refresh this
     * grid.
     */
    override fun songDownloaded(name: String, position: Int, type: DownloadType) {
        Constants.isDownloading = false
        showToast(this, "$name is Downloaded.")
        when (type) {
            DownloadType.BROWSE -> {
                songsAdaptor.notifyDataSetChanged()
            }
            else -> {}
        }
    }
}
