/*
 * Shows the downloaded songs as a list and the shared play bar and menu drawer around it. onCreate
 * counts openings for the interstitial, shows a banner, wires clicks and the header, sets the
 * adapter over the still-empty songsList, then starts loading. allSongsLoaded later fills
 * songsList from Constants.songsList and rebuilds the adapter. The adapter calls back into
 * playSong and deleteSong by row position, and both index songsList, so the list and the rows must
 * stay in step. onResume syncs the play bar with MusicPlayer each time the screen returns.
 */
package com.dorberix.music.audiosongs.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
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

import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.adaptor.DownloadAdaptor
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.dialog.DeleteDialog
import com.dorberix.music.audiosongs.enum_.PlayType
import com.dorberix.music.audiosongs.extensions.OnSongsLoaded
import com.dorberix.music.audiosongs.extensions.showBanner
import com.dorberix.music.audiosongs.extensions.showInterstitial
import com.dorberix.music.audiosongs.extensions.loadSongsFromStorage
import com.dorberix.music.audiosongs.extensions.shareApplication
import com.dorberix.music.audiosongs.extensions.rateUsPlayStore
import com.dorberix.music.audiosongs.extensions.showToast
import com.dorberix.music.audiosongs.model.download.DownloadModel
import com.dorberix.music.audiosongs.player.MusicPlayer
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File
import java.util.Locale

class Downloads : AppCompatActivity(), OnSongsLoaded, DownloadAdaptor.DownloadItem, View.OnClickListener {

    private lateinit var downloadAdaptor: DownloadAdaptor
    /**
     * One list object is given to every DownloadAdaptor built here, sent whole to Playing and
     * shrunk by deleteSong, so a row position is always an index into it.
     */
    val songsList = arrayListOf<DownloadModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)

        // Interstitial is shown on every second opening of this screen
        Constants.downloadAdCount++
        if (Constants.downloadAdCount % 2 == 0) {
            showInterstitial()
        }

        showBanner(this, findViewById<FrameLayout>(R.id.adViewContainer))



        initialization()

        headerFooterSelector()

        // The adapter is set up first with an empty list, so the RecyclerView has one while songs
        // load.
        getAdapter()

        loadSongs()

    }

    private fun loadSongs() {
        // The activity passes itself, and the loaded songs are read in allSongsLoaded from
        // Constants.songsList rather than taken from this call.
        loadSongsFromStorage(this)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume rather than once, so playback started or stopped on another screen,
        // such as Playing, shows here on return.
        ifPlayingSong()
    }

    private fun ifPlayingSong() {
        if (MusicPlayer.isPlay()) {
            findViewById<View>(R.id.playBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.playSongName).text = Playing.songsName
            // The artwork URL is lowercased before parsing; if loading fails, onError puts
            // music_icon in its place, and onSuccess needs no work.
            Picasso.get()
                .load(Uri.parse(Playing.url.lowercase(Locale.ENGLISH)))
                .into(findViewById<ImageView>(R.id.playSongImage), object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {
                        findViewById<ImageView>(R.id.playSongImage).setImageDrawable(
                            ContextCompat.getDrawable(
                                this@Downloads,
                                R.drawable.music_icon
                            )
                        )
                    }
                })
        } else {
            findViewById<View>(R.id.playBar).visibility = View.GONE
        }

    }

    private fun headerFooterSelector() {
        findViewById<ImageView>(R.id.downloadImages).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.download_selected
            )
        )
        findViewById<TextView>(R.id.downloadText).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        findViewById<TextView>(R.id.herderTitle).text = getString(R.string.downloads)
        findViewById<ImageView>(R.id.rateUs).visibility = View.INVISIBLE


        // Tapping browseImage closes this screen, returning to the one that opened it, with no
        // animation because of the finish override.
        findViewById<ConstraintLayout>(R.id.browseImage).setOnClickListener { finish() }
    }

    private fun initialization() {
        findViewById<ImageView>(R.id.rateUsNav).setOnClickListener(this)
        findViewById<ImageView>(R.id.shareAppNav).setOnClickListener(this)
        findViewById<View>(R.id.playBar).setOnClickListener(this)
        findViewById<ImageView>(R.id.playPause).setOnClickListener(this)
        findViewById<ImageView>(R.id.menu).setOnClickListener(this)
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations removes the exit transition for every finish call,
        // including the one from browseImage.
        overridePendingTransition(0, 0)
    }

    override fun allSongsLoaded() {

        // Appends to the list without clearing it first, so a second callback adds every song
        // again. The adapter built in onCreate is replaced here because the songs finish loading
        // after the first, empty list was shown.
        songsList.addAll(Constants.songsList)
        // The adapter is rebuilt on the UI thread because the RecyclerView may only be touched
        // there, while this callback need not run on it.
        runOnUiThread {
            getAdapter()
        }
    }

    private fun getAdapter() {
        // Each call makes a fresh adapter and layout manager over the same songsList; onCreate and
        // allSongsLoaded both use it.
        downloadAdaptor = DownloadAdaptor(songsList, this, this)
        findViewById<RecyclerView>(R.id.downloadRecyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.downloadRecyclerView).adapter = downloadAdaptor
    }

    override fun playSong(position: Int) {
        val intent = Intent(this, Playing::class.java)
        // Playing gets the play type, the tapped index and the whole list, so tapping the third
        // row sends currentPosition 2 together with every song.
        intent.putExtra("playType", PlayType.DOWNLOAD)
        intent.putExtra("currentPosition", position)
        intent.putExtra("songData", songsList)
        startActivity(intent)

    }

    override fun deleteSong(position: Int) {
        // The position is captured when the dialog opens and used only when delete is confirmed.
        // The file is removed if present, and the result of delete is not checked, so the toast
        // and list removal follow either way.
        val deleteDialog = DeleteDialog(this, object : DeleteDialog.Delete {
            override fun delete() {
                val file = File(songsList[position].path)
                if (file.exists()){
                    file.delete()
                }
                showToast(this@Downloads, "Song Deleted")
                songsList.removeAt(position)
                runOnUiThread {
                    // A full refresh redraws every row, so items after the removed index move up
                    // one place.
                    downloadAdaptor.notifyDataSetChanged()
                }
            }

        })
        deleteDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        deleteDialog.show()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.menu -> {
                findViewById<DrawerLayout>(R.id.drawer).openDrawer(GravityCompat.START)
            }

            R.id.playBar -> {
                val intent = Intent(this, Playing::class.java)
                // The play bar opens Playing with isContinue false and no song list or position,
                // unlike playSong.
                intent.putExtra("isContinue",false)
                startActivity(intent)
            }

            R.id.playPause -> {
                // The icon is chosen from the state before the toggle below: while playing it
                // switches to play, since playPauseSong then pauses.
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

            R.id.shareAppNav -> {
                shareApplication(this)
            }

            R.id.rateUs, R.id.rateUsNav -> {
                // The drawer is closed before the store page opens, so it is shut when the user
                // comes back.
                findViewById<DrawerLayout>(R.id.drawer).closeDrawer(GravityCompat.START)
                rateUsPlayStore(this)
            }
        }
    }
}
