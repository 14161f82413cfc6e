/*
 * Runs the now-playing screen: it takes a song list, a list type and an index from the launching
 * intent, shows that track's text and cover, and starts its sound through MusicPlayer. The
 * companion object keeps the list, type, index and track text across instances, so a reopened
 * screen can tell whether it shows the same track and leave playback running. Search and home
 * tracks need an API call whose onSuccess hands the returned stream url to MusicPlayer, while
 * downloaded tracks play from their path at once. MusicPlayer reports back through play, pause and
 * refreshTime, which redraw the button, seek bar and time labels, and releasing the seek bar seeks
 * the player.
 */
package com.dorberix.music.audiosongs.activities

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.api.Api
import com.dorberix.music.audiosongs.api.ApiCall
import com.dorberix.music.audiosongs.api.ApiResultInterface
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.enum_.CallType
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.dorberix.music.audiosongs.enum_.PlayType
import com.dorberix.music.audiosongs.extensions.showBanner
import com.dorberix.music.audiosongs.extensions.showInterstitial
import com.dorberix.music.audiosongs.extensions.showToast
import com.dorberix.music.audiosongs.model.download.DownloadModel
import com.dorberix.music.audiosongs.model.homepage.Songs
import com.dorberix.music.audiosongs.model.play.PlayMain
import com.dorberix.music.audiosongs.model.showsongs.SongsDetails
import com.dorberix.music.audiosongs.player.MusicPlayer
import com.dorberix.music.audiosongs.player.PlayerInterface
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Locale

import retrofit2.Response

class Playing : AppCompatActivity(), ApiResultInterface, PlayerInterface,SeekBar.OnSeekBarChangeListener {

    /**
     * Per instance and true by default; onCreate clears it when the intent names the track already
     * playing, so playSong then only redraws the screen. Next and previous set it back to true.
     */
    private var isNewPlay = true

    /**
     * Companion fields live as long as the process, not the activity, so a later Playing instance
     * sees the list, index and text the last one left; onCreate compares against them before
     * overwriting.
     */
    companion object {
        private var position = 0
        private var totalTime = 0
        /**
         * Size of the list last loaded by initializationAndDataLoad; the next button uses it as
         * the upper bound.
         */
        private var currentSize = 0
        /**
         * Cover image address for search and home tracks, but the stored file path for downloads,
         * where it is both played and handed to Picasso.
         */
        lateinit var url: String
        lateinit var songsTitle: String
        lateinit var songsName: String

        private  var browseSongs = ArrayList<SongsDetails>()
        private var homePageSongs = ArrayList<Songs>()
        private var downloadedSongs = ArrayList<DownloadModel>()
        private var playType: PlayType? = PlayType.NON
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playing)

        showBanner(this, findViewById<FrameLayout>(R.id.adViewContainer))

        // Falls back to NON when absent; the cast in the continuing branch throws if the extra
        // holds a value that is not a PlayType.
        val mPlayType = intent.getSerializableExtra("playType") ?: PlayType.NON
        val mPosition = intent.getIntExtra("currentPosition", 0)
        // Defaults to true; false only redraws the stored track and needs songsTitle, songsName
        // and url set by an earlier playSong in this process, or the lateinit reads throw.
        val continuePlaying = intent.getBooleanExtra("isContinue", true)

        MusicPlayer.init(this)

        // Same track reopened: keep the current playback instead of restarting it; another list
        // of the same type holds another track at that index.
        if ((playType ?: PlayType.NON) == mPlayType && mPosition == position &&
            intent.getParcelableArrayListExtra<Parcelable>("songData") ==
            when (playType) {
                PlayType.SEARCH -> browseSongs
                PlayType.HOME -> homePageSongs
                else -> downloadedSongs
            }
        ) {
            // This check runs before playType and position are overwritten below, so it compares
            // against the previous screen's values; a null stored type is compared with the
            // downloaded list.
            this.isNewPlay = false
        }


        if (continuePlaying) {
            playType = mPlayType as PlayType
            position = mPosition
            initializationAndDataLoad()
            // The shared counter rises on each continuing open and an interstitial shows on even
            // counts, so opens 2, 4 and 6 show one.
            Constants.adCount = Constants.adCount + 1
            if(Constants.adCount%2==0){
                showInterstitial()
            }

        } else {
            loadScreenData(songsTitle)
        }
        // Syncs the button icon with a player that is already running, for example when the same
        // track was reopened.
        if (MusicPlayer.isPlay()) {
            play()
        }

        findViewById<ImageView>(R.id.playMusic).setOnClickListener {
            MusicPlayer.playPauseSong()
        }

        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.nextMusic).setOnClickListener {
            this.isNewPlay = true

            position = (position + 1)

            // Past the end the index steps back, so the last track restarts: with 5 tracks,
            // position 4 becomes 5, fails 5 < 5, returns to 4 and replays track 4.
            if (position<currentSize){
                playSong(position)
            }else{
                position -= 1
                playSong(position)
            }
        }
        findViewById<ImageView>(R.id.previousMusic).setOnClickListener {
            this.isNewPlay = true

            position = position -1
            // At the first track the index goes to -1 and back to 0, so track 0 restarts instead
            // of wrapping to the end.
            if (position>-1){
                playSong(position)
            }else{
                position +=1
                playSong(position)
            }
        }

    }


    /**
     * Sets the url, title and name for the index, then starts playback only when isNewPlay is set.
     * Search and home tracks are fetched from the API, so the sound starts in onSuccess;
     * downloaded tracks play straight from their stored path. The index must be below the size of
     * the list for playType or the list access throws.
     */
    private fun playSong(position: Int) {
        when (playType) {
            PlayType.SEARCH -> {
                val id = browseSongs[position].id
                url = browseSongs[position].imageUrl
                songsName = browseSongs[position].title
                songsTitle = browseSongs[position].song
                if (isNewPlay)
                Api.getInstance().playSongs(id)?.enqueue(ApiCall.response(CallType.NON, this))
            }
            PlayType.HOME -> {
                val id = homePageSongs[position].id
                url = homePageSongs[position].imageUrl
                songsName = homePageSongs[position].title
                songsTitle = homePageSongs[position].song
                if (isNewPlay)
                Api.getInstance().playSongs(id)?.enqueue(ApiCall.response(CallType.NON, this))
            }
            PlayType.DOWNLOAD -> {
                url = downloadedSongs[position].path
                songsName = downloadedSongs[position].title
                songsTitle = downloadedSongs[position].name
                if (isNewPlay) {

                    MusicPlayer.init(this)
                    MusicPlayer.playSong(url)
                }
            }
            else -> {
                // NON has no list, so placeholder text is shown and url keeps whatever value it
                // held before.
                songsName = "NO Name"
                songsTitle = "NO Title"
            }
        }
        loadScreenData(songsTitle)
    }

    /**
     * Fills the two text views and the cover from the given text and the companion fields; the
     * songName view gets the passed value and the songTitle view gets songsName. Marquee
     * ellipsizing only scrolls while a view is selected, hence the isSelected lines.
     */
    private fun loadScreenData(songsTitle: String) {
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
        findViewById<TextView>(R.id.songName).text = songsTitle
        findViewById<TextView>(R.id.songTitle).text = songsName
        findViewById<TextView>(R.id.songTitle).ellipsize = TextUtils.TruncateAt.MARQUEE
        findViewById<TextView>(R.id.songName).ellipsize = TextUtils.TruncateAt.MARQUEE
        findViewById<TextView>(R.id.songName).isSelected = true
        findViewById<TextView>(R.id.songTitle).isSelected = true
        // The address is lowercased before parsing; any load error, including a path that does not
        // resolve, swaps in the bundled music_icon.
        Picasso.get().load(Uri.parse(url.lowercase(Locale.ENGLISH)))
            .into(findViewById<CircleImageView>(R.id.songImage), object : Callback {
                override fun onSuccess() {

                }

                override fun onError(e: Exception) {
                    findViewById<CircleImageView>(R.id.songImage)
                        .setImageDrawable(
                            ContextCompat.getDrawable(
                                this@Playing,
                                R.drawable.music_icon
                            )
                        )
                }
            })
    }

    /**
     * Replaces the companion list for the current type with the intent's list and records its size
     * before playing; a missing songData extra makes the !! throw. NON loads nothing and leaves
     * the screen as it is.
     */
    private fun initializationAndDataLoad() {
        when (playType) {
            PlayType.SEARCH -> {
                browseSongs = intent.getParcelableArrayListExtra("songData")!!
                currentSize = browseSongs.size
                playSong(position)
                }
            PlayType.HOME -> {
                homePageSongs = intent.getParcelableArrayListExtra("songData")!!
                currentSize = homePageSongs.size
                playSong(position)
            }
            PlayType.DOWNLOAD -> {
                downloadedSongs = intent.getParcelableArrayListExtra("songData")!!
                Log.e("this_", "${downloadedSongs.size} size")
                currentSize = downloadedSongs.size
                playSong(position)
            }

            else -> {

            }
        }
    }


    /**
     * Handles the playSongs reply for search and home tracks: the body is turned back into JSON
     * text, parsed into PlayMain, and the url of the first playlist entry is played. The body must
     * be present and the playlist non-empty, or the parse or the index step throws.
     */
    override fun onSuccess(response: Response<JsonObject>, type: CallType) {
        val playMainModel: PlayMain = Gson().fromJson(response.body().toString(), PlayMain::class.java)

        Log.e ("this_" , response.body().toString())

        val path = playMainModel.playlist[0].url
        MusicPlayer.init(this)
        MusicPlayer.playSong(path)

    }

    /**
     * Only a toast; the screen keeps the text and cover of the track that failed to start.
     */
    override fun onFail(message: String?) {
        showToast(this, "Fail to Play")
    }

    /**
     * runOnUiThread lets MusicPlayer call this from any thread; the button then shows the pause
     * icon while sound plays.
     */
    override fun play() {
        runOnUiThread {
            findViewById<ImageView>(R.id.playMusic).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.pause
                )
            )
        }
    }

    /**
     * Mirror of play: shows the play icon so the next tap on the button resumes.
     */
    override fun pause() {
        runOnUiThread {
            findViewById<ImageView>(R.id.playMusic).setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.play
                )
            )
        }
    }

    /**
     * Seek bar max and progress take the player's own total and current units, so
     * onStopTrackingTouch can pass progress straight to seek. Seconds pad to two digits and
     * minutes do not: 3 and 7 give 3:07, 12 and 45 give 12:45.
     */
    override fun refreshTime(
        minutesCurrent: Int,
        secondsCurrent: Int,
        current: Int,
        total: Int,
        minutesTotal: Int,
        secondsTotal: Int
    ) {
        Log.e("time_", "$minutesCurrent $secondsCurrent $current total $minutesTotal $secondsTotal $totalTime")
        totalTime = total
        findViewById<SeekBar>(R.id.seekBar).max = total
        findViewById<SeekBar>(R.id.seekBar).progress = current
        val currentTime = "$minutesCurrent:${String.format("%02d", secondsCurrent)}"
        val totalDurationString = "$minutesTotal:${String.format("%02d", secondsTotal)}"
        findViewById<TextView>(R.id.totalTimeView).text = totalDurationString
        findViewById<TextView>(R.id.currentTimeView).text = currentTime
    }




    /**
     * Left empty so dragging does not seek on every step; seeking waits for the release handled
     * below.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

        // Seeks once, when the user lets go, to the position where the thumb was dropped.
        MusicPlayer.seek(seekBar!!.progress)
    }


    override fun onSuccess(response: Response<JsonObject>, position: Int, type: DownloadType) {
    }
}
