/*
 * Drives a music home screen that fills three horizontal lists (top songs, now-playing songs and
 * channels) from two network requests and shows a bar for the song currently playing. onCreate
 * sets up the views and adaptors first, then enqueues the home-page and channel requests. Both
 * answers return through onSuccess, keyed by CallType, which refills the shared backing lists in
 * place and notifies the adaptors. Taps come back through the adaptor callbacks and open the
 * player or channel screens. A download tap first fetches the song's play data, then runs
 * downloadSong in a coroutine, and songDownloaded clears Constants.isDownloading and redraws the
 * list the song came from.
 */
package com.dorberix.music.audiosongs.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.adaptor.ChannelAdaptor
import com.dorberix.music.audiosongs.adaptor.TopSongsAdaptor
import com.dorberix.music.audiosongs.ads.OnCloseAd
import com.dorberix.music.audiosongs.ads.SingletonAds
import com.dorberix.music.audiosongs.api.Api
import com.dorberix.music.audiosongs.api.ApiCall
import com.dorberix.music.audiosongs.api.ApiResultInterface
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.dialog.RateUsDialog
import com.dorberix.music.audiosongs.enum_.CallType
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.dorberix.music.audiosongs.enum_.PlayType
import com.dorberix.music.audiosongs.enum_.SongsType
import com.dorberix.music.audiosongs.extensions.OnSongDownloaded
import com.dorberix.music.audiosongs.extensions.checkIfAlreadyHavePermission
import com.dorberix.music.audiosongs.extensions.downloadSong
import com.dorberix.music.audiosongs.extensions.loadSongsFromStorage
import com.dorberix.music.audiosongs.extensions.rateUsPlayStore
import com.dorberix.music.audiosongs.extensions.requestForSpecificPermission
import com.dorberix.music.audiosongs.extensions.shareApplication
import com.dorberix.music.audiosongs.extensions.showBanner
import com.dorberix.music.audiosongs.extensions.showInterstitial
import com.dorberix.music.audiosongs.extensions.showToast
import com.dorberix.music.audiosongs.model.channel.Channels
import com.dorberix.music.audiosongs.model.channel.MainChannel
import com.dorberix.music.audiosongs.model.homepage.HomePageMain
import com.dorberix.music.audiosongs.model.homepage.Songs
import com.dorberix.music.audiosongs.model.play.PlayMain
import com.dorberix.music.audiosongs.player.MusicPlayer
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class HomeScreen : AppCompatActivity(), ApiResultInterface, ChannelAdaptor.ChannelItem, TopSongsAdaptor.AudioTopItem,
    View.OnClickListener, OnSongDownloaded {

    /**
     * Both song adaptors share one class. The SongsType each receives at creation is what it
     * reports back in openItem and download, which tells this activity which list a position
     * indexes.
     */
    private lateinit var topSongsAdaptor: TopSongsAdaptor
    private lateinit var nowPlaySongsAdaptor: TopSongsAdaptor
    private lateinit var channelAdaptor: ChannelAdaptor

    /**
     * These lists are handed to the adaptors by reference, so they are cleared and refilled in
     * place rather than reassigned; a new list object would leave an adaptor showing the old one.
     */
    private val topSongsList = ArrayList<Songs>()
    private val nowPlayList = ArrayList<Songs>()
    private val channelList = ArrayList<Channels>()

    /**
     * getAdapter must run before the requests are enqueued, because a response notifies the
     * adaptors and reading a lateinit field before assignment throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_screen)
        showInterstitial()
        // The permission check waits until the interstitial is closed, so the permission prompt is
        // not raised underneath the ad.
        SingletonAds.listener(object : OnCloseAd {
            override fun adClosed() {
                if (!checkIfAlreadyHavePermission(this@HomeScreen)) {
                    requestForSpecificPermission(this@HomeScreen)
                }
            }
        })
        showBanner(this, findViewById<FrameLayout>(R.id.adViewContainer))
        loadSongsFromStorage(null)
        footerSelector()
        getAdapter()
        initialization()
        Api.getInstance().loadHomePage()?.enqueue(ApiCall.response(CallType.HOME, this))
        Api.getInstance().loadChannels()?.enqueue(ApiCall.response(CallType.CHANNEL, this))
    }

    /**
     * This check runs on every resume so the play bar matches playback that was started or stopped
     * on another screen.
     */
    override fun onResume() {
        super.onResume()
        ifPlayingSong()
    }

    private fun ifPlayingSong() {
        if (MusicPlayer.isPlay()) {
            findViewById<View>(R.id.playBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.playSongName).text = Playing.songsName
            // Lowercasing with Locale.ENGLISH gives the same result on every device locale. If the
            // image fails to load, the error callback falls back to the bundled music icon;
            // success needs no extra work.
            Picasso.get()
                .load(Uri.parse(Playing.url!!.lowercase(Locale.ENGLISH)))
                .into(findViewById<ImageView>(R.id.playSongImage),object : Callback {
                    override fun onSuccess() {
                    }
                    override fun onError(e: Exception) {
                        findViewById<ImageView>(R.id.playSongImage).setImageDrawable(
                            ContextCompat.getDrawable(this@HomeScreen, R.drawable.music_icon)
                        )
                    }
                })
        } else {
            findViewById<View>(R.id.playBar).visibility = View.GONE
        }
    }

    /**
     * Every control here routes to the single onClick below, which dispatches on the view id. A
     * view added here needs a matching branch there, or its click does nothing.
     */
    private fun initialization() {
        findViewById<ImageView>(R.id.rateUsNav).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.rateUs).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.shareAppNav).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.menu).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.refreshChannel).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.refreshNow).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.refreshTop).setOnClickListener(this@HomeScreen)
        findViewById<View>(R.id.playBar).setOnClickListener(this@HomeScreen)
        findViewById<ImageView>(R.id.playPause).setOnClickListener(this@HomeScreen)
    }

    /**
     * Marks Browse as the current footer tab and makes the Downloads tab open the Downloads screen
     * without a transition animation.
     */
    private fun footerSelector() {
        findViewById<ImageView>(R.id.browseImages)
            .setImageDrawable(ContextCompat.getDrawable(this, R.drawable.home_selected))
        findViewById<TextView>(R.id.browseText).setTextColor(ContextCompat.getColor(this,R.color.white))
        findViewById<ConstraintLayout>(R.id.downloadImage).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@HomeScreen, Downloads::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                startActivity(intent)
            }
        })
    }

    private fun getAdapter() {
        topSongsAdaptor = TopSongsAdaptor(topSongsList, this, this, SongsType.TOP)
        nowPlaySongsAdaptor = TopSongsAdaptor(nowPlayList, this, this, SongsType.TRENDING)
        channelAdaptor = ChannelAdaptor(channelList,this, this)
        // All three lists scroll horizontally in normal, non-reversed order.
        findViewById<RecyclerView>(R.id.topSongs).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.nowPlaySongs).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.channels).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.topSongs).adapter = topSongsAdaptor
        findViewById<RecyclerView>(R.id.nowPlaySongs).adapter = nowPlaySongsAdaptor
        findViewById<RecyclerView>(R.id.channels).adapter = channelAdaptor
    }

    override fun onSuccess(response: Response<JsonObject>, type: CallType) {
        when (type) {
            CallType.HOME -> {
                // The refresh buttons are hidden only on success. onFail never touches them, so
                // after a failed load they keep whatever visibility they already had.
                findViewById<ImageView>(R.id.refreshNow).visibility = View.GONE
                findViewById<ImageView>(R.id.refreshTop).visibility = View.GONE
                // The JsonObject body is turned back into a string so Gson can map it onto the
                // HomePageMain model.
                val mainModel = Gson().fromJson(response.body().toString(), HomePageMain::class.java)
                // Assumes both sections are present in the response; a missing topSongs or
                // nowPlaying block throws here. A refresh answered after an earlier load replaces
                // what that load showed.
                topSongsList.clear()
                topSongsList.addAll(mainModel.topSongs!!.songs!!)
                nowPlayList.clear()
                nowPlayList.addAll(mainModel.nowPlaying!!.songs!!)
                nowPlaySongsAdaptor.notifyDataSetChanged()
                topSongsAdaptor.notifyDataSetChanged()
            }
            CallType.CHANNEL -> {
                findViewById<ImageView>(R.id.refreshChannel).visibility = View.GONE
                val mainModel = Gson().fromJson(response.body().toString(), MainChannel::class.java)
                // If the parsed model or its main list is null, the previous channels stay in
                // place, though the adaptor is still notified.
                mainModel?.main?.let {
                    channelList.clear()
                    channelList.addAll(it)
                }
                channelAdaptor.notifyDataSetChanged()
            }
            else -> {}
        }
    }

    /**
     * This overload answers the playSongs request made in download, and only the first playlist
     * entry's url and title are used. Position and type pass through to downloadSong so that
     * songDownloaded can refresh the right list. While Constants.isDownloading is set, the result
     * is dropped and a toast is posted to the main thread instead.
     */
    override fun onSuccess(response: Response<JsonObject>, position: Int, type: DownloadType) {
        val mainModel = Gson().fromJson(response.body().toString(), PlayMain::class.java)
        if (!Constants.isDownloading) {
            // The coroutine uses its own scope on the Default dispatcher, so it is not tied to
            // this activity's lifecycle.
            CoroutineScope(Dispatchers.Default).launch {
                downloadSong(this@HomeScreen, mainModel.playlist!![0].url, mainModel.playlist!![0].songTitle, position,this@HomeScreen, type)
            }
        }
        else{
            runOnUiThread(object :Runnable{
                override fun run() {
                    showToast(this@HomeScreen,"Downloading is in process...")
                }
            })
        }
    }

    /**
     * Every failed request reported through ApiResultInterface ends here, so the log entry and the
     * toast are the same whichever load or download lookup failed.
     */
    override fun onFail(message: String?) {
        Log.e("error_",message.toString())
        showToast(this, "Fail to Load")
    }

    /**
     * Only the first entry of the tapped item's channels list is passed to ChannelsPage.
     */
    override fun openItem(position: Int) {
        val intent = Intent(this,ChannelsPage::class.java)
        intent.putExtra("channelData",channelList[position].channels!![0])
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intent)
    }

    /**
     * The player receives the whole list plus the tapped index. For example, tapping the third top
     * song sends topSongsList with currentPosition 2. Any SongsType other than TOP or TRENDING
     * sends no song list.
     */
    override fun openItem(position: Int, songsType: SongsType) {
        val intent = Intent(this, Playing::class.java)
        when (songsType) {
            SongsType.TOP -> {
                intent.putExtra("songData", topSongsList)
            }
            SongsType.TRENDING -> {
                intent.putExtra("songData", nowPlayList)
            }
            else -> {}
        }
        intent.putExtra("playType", PlayType.HOME)
        intent.putExtra("currentPosition", position)
        startActivity(intent)
    }

    /**
     * This only requests the song's play data by id; the file download starts later, in the second
     * onSuccess. The "Downloading..." toast shows at once, before that request answers.
     */
    override fun download(position: Int, songsType: SongsType) {
        when(songsType){
            SongsType.TRENDING ->{
                Api.getInstance().playSongs(nowPlayList[position].id)?.enqueue(ApiCall.response(position,DownloadType.TRENDING,this))
            }
            SongsType.TOP ->{
                Api.getInstance().playSongs(topSongsList[position].id)?.enqueue(ApiCall.response(position,DownloadType.TOP,this))
            }
            else -> {}
        }
        showToast(this,"Downloading...")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Both rate buttons close the drawer first, so it is not left open behind the store
            // page.
            R.id.rateUsNav ,R.id.rateUs->{
                findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.START)
                rateUsPlayStore(this@HomeScreen)
            }
            R.id.shareAppNav ->{
                shareApplication(this@HomeScreen)
            }
            R.id.menu -> {
                findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
            }
            R.id.refreshChannel -> {
                Api.getInstance().loadChannels()?.enqueue(ApiCall.response(CallType.CHANNEL, this))
            }
            // Either section's refresh button reloads the whole home page, so both song lists are
            // replaced together.
            R.id.refreshNow,R.id.refreshTop -> {
                Api.getInstance().loadHomePage()?.enqueue(ApiCall.response(CallType.HOME, this))
            }
            // Opens the player with isContinue set to false and no song list attached.
            R.id.playBar -> {
                val intent = Intent(this, Playing::class.java)
                intent.putExtra("isContinue", false)
                startActivity(intent)
            }
            R.id.playPause -> {
                // The icon is chosen from the state before toggling. While a song is playing, the
                // next call pauses it, so the play icon is shown.
                if (MusicPlayer.isPlay()) findViewById<ImageView>(R.id.playPause).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play))
                else findViewById<ImageView>(R.id.playPause).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause))
                MusicPlayer.playPauseSong()
            }
        }
    }

    /**
     * Back never closes the screen directly. The rate dialog calls closeApp to finish, and its
     * transparent window background leaves only the dialog's own layout visible.
     */
    override fun onBackPressed() {
        val rateUsDialog = RateUsDialog(this,object : RateUsDialog.RateUs{
            override fun closeApp() {
                finish()
            }
        })
        rateUsDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rateUsDialog.show()
    }

    /**
     * The busy flag is cleared before the UI work is posted, so a new download can be accepted
     * immediately. Only the list named by the download's type is redrawn.
     */
    override fun songDownloaded(name: String, position: Int, type: DownloadType) {
        Constants.isDownloading = false
        runOnUiThread(object :Runnable{
            override fun run() {
                showToast(this@HomeScreen, "$name is Downloaded.")
                when(type){
                    DownloadType.TOP -> {
                        topSongsAdaptor.notifyDataSetChanged()
                    }
                    DownloadType.TRENDING -> {
                        nowPlaySongsAdaptor.notifyDataSetChanged()
                    }
                    else ->{}
                }
            }
        })
    }
}
