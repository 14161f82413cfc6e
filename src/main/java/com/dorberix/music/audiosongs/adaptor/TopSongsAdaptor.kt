/*
 * Shows a list of songs as rows whose background colour comes from each song's cover. Each bind
 * starts background work that downloads a small copy of the cover and runs Palette on it. The
 * row's text, image and click handlers are filled in only inside Palette's callback. Row taps and
 * download taps go to AudioTopItem with the row position and the adaptor's songsType. The download
 * button is hidden for songs that match an entry in Constants.songsList.
 */
package com.dorberix.music.audiosongs.adaptor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.enum_.SongsType
import com.dorberix.music.audiosongs.model.homepage.Songs
import com.squareup.picasso.Picasso

import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * songsList is read by position on every bind and click, and songsType is passed back unchanged in
 * each callback, so the host can tell which list the position belongs to.
 */
class TopSongsAdaptor(
    private val songsList: ArrayList<Songs>,
    private val context: Activity,
    private val audioItem: AudioTopItem,
    private val songsType: SongsType
) : RecyclerView.Adapter<TopSongsAdaptor.MyViewHolder>() {

    /**
     * The field songName holds the view with id singerName and shows Songs.song, while songTitle
     * holds id songName and shows Songs.title.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val songImage: ImageView = view.findViewById(R.id.songImage)
        val songName: TextView = view.findViewById(R.id.singerName)
        val songTitle: TextView = view.findViewById(R.id.songName)
        val backgroundSongItem: ConstraintLayout = view.findViewById(R.id.backgroundSongItem)
        val download: ImageView = view.findViewById(R.id.download)
    }

    /**
     * Both callbacks get only a position and the list type, so the host must look up the song in
     * its own copy of the same list.
     */
    interface AudioTopItem {
        fun openItem(position: Int, songsType: SongsType)
        fun download(position: Int, songsType: SongsType)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.song_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // loadColor makes a blocking network call, so it runs on Dispatchers.Default; until its
        // callback runs, a reused holder still shows its previous row's content.
        CoroutineScope(Dispatchers.Default).launch {
            loadColor(position, holder)
        }
    }

    // Downloads a downscaled copy of the cover image to derive the item's background colour.
    private fun loadColor(position: Int, holder: MyViewHolder) {
        val options = BitmapFactory.Options().apply {
            // With a sample size of 10, only every tenth pixel in each direction is decoded, so a
            // 1000x800 cover becomes 100x80, about a hundredth of the pixels, which is still
            // enough for a dominant colour.
            inSampleSize = 10
        }
        // The URL is lowercased before opening, and the same lowercased form is reused for Picasso
        // so both fetch the same address. A cover that can't be fetched or decoded gives a plain
        // cyan placeholder, as in SongsListAdaptor.
        val bitmap = try {
            URL(songsList[position].imageUrl.lowercase(Locale.ENGLISH)).openConnection().getInputStream()
                .use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: IOException) {
            null
        } ?: Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.CYAN) }

        // generate works asynchronously and delivers its result on the main thread, which is why
        // all view updates sit inside this callback.
        Palette.from(bitmap).generate { palette ->
            // A holder recycled for another position meanwhile keeps that row.
            if (holder.bindingAdapterPosition != position) return@generate
            holder.backgroundSongItem.background =
                ColorDrawable(palette!!.getDominantColor(ContextCompat.getColor(context, R.color.back)))
            holder.songName.text = songsList[position].song
            holder.songTitle.text = songsList[position].title
            holder.songName.ellipsize = TextUtils.TruncateAt.MARQUEE
            holder.songTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
            // A marquee only scrolls while its view is selected.
            holder.songName.isSelected = true
            holder.songTitle.isSelected = true
            Picasso.get().load(Uri.parse(songsList[position].imageUrl.lowercase(Locale.ENGLISH))).into(holder.songImage)



            holder.backgroundSongItem.setOnClickListener {
                audioItem.openItem(position, songsType)

            }
            holder.download.setOnClickListener {
                // The button stays disabled for 3000 ms so repeated taps don't start several
                // downloads; the main-looper handler re-enables it even if the row has been
                // rebound meanwhile.
                holder.download.isClickable = false
                Handler(Looper.getMainLooper()).postDelayed({
                    holder.download.isClickable = true
                }, 3000)
                audioItem.download(position, songsType)
            }
            // The loop stops at the first match, so the button is hidden if any entry matches;
            // with an empty Constants.songsList it stays visible.
            holder.download.visibility = View.VISIBLE
            for (item in Constants.songsList) {
                // compare is called on each stored entry with this row's song name.
                if (item.compare(songsList[position].song)) {
                    holder.download.visibility = View.GONE
                    break
                } else {
                    holder.download.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int {
        // Positions passed to bind and to the callbacks index into this same list.
        return songsList.size
    }
}
