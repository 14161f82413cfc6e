/*
 * Shows songs in a RecyclerView and colours each row with the dominant colour of its cover art.
 * Binding starts a coroutine that downloads a downsampled cover, falling back to a cyan square,
 * and hands the bitmap to Palette. Only when the palette arrives are the row's texts, cover image,
 * click listeners and download button set. Taps reach the host through AudioItem as positions into
 * songsList, and the download button is hidden for songs that an entry of Constants.songsList
 * already matches.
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
import com.dorberix.music.audiosongs.model.showsongs.SongsDetails
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.URL
import java.util.ArrayList
import java.util.Locale

class SongsListAdaptor(
    private val songsList: ArrayList<SongsDetails>,
    private val context:Activity,
    private val audioItem: AudioItem
) : RecyclerView.Adapter<SongsListAdaptor.MyViewHolder>() {

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val songImage: ImageView = view.findViewById(R.id.songImage)
        val songName: TextView = view.findViewById(R.id.singerName)
        val songTitle: TextView = view.findViewById(R.id.songName)
        val backgroundSongItem : ConstraintLayout = view.findViewById(R.id.backgroundSongItem)
        val download :ImageView = view.findViewById(R.id.download)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.song_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The cover download blocks, so it runs on a background dispatcher; the scope is not tied
        // to the row, so a recycled holder drops the result of work started for an earlier
        // position.
        CoroutineScope(Dispatchers.Default).launch {
            loadData(position, holder)
        }
    }

    private fun loadData(
        position: Int,
        holder: MyViewHolder
    ) {
        val options = BitmapFactory.Options()
        // The decoder rounds this down to a power of two, so 10 acts as 8: an 800x800 cover
        // decodes to 100x100, enough for colour sampling.
        options.inSampleSize = 10
        var bitmap: Bitmap? = null
        try {
            // The URL is lowercased with a fixed locale so the result does not depend on the
            // device language; the same lowercased string is used later for Picasso.
            bitmap = URL(songsList[position].imageUrl.lowercase(Locale.ENGLISH))
                .openConnection().getInputStream().use {
                    BitmapFactory.decodeStream(it, null, options)
                } ?: throw IOException("The cover is not an image")
        } catch (e: Exception) {
            // plain cyan placeholder when the cover can't be fetched or decoded
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.CYAN)
        }
        // The listener form of generate works off the calling thread and delivers the palette on
        // the main thread, which is why every view change sits inside onGenerated.
        Palette.from(bitmap!!).generate(
            object :
                Palette.PaletteAsyncListener {
                override fun onGenerated(palette: Palette?) {
                    // bindingAdapterPosition is NO_POSITION (-1) while the holder is unbound or
                    // awaiting a layout update, which also fails this test.
                    if (holder.bindingAdapterPosition != position) return

                    holder.backgroundSongItem.background =
                        ColorDrawable(
                            palette!!.getDominantColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.back
                                )
                            )
                        )
                    holder.songName.text = songsList[position].title
                    holder.songTitle.text = songsList[position].song
                    holder.songName.ellipsize = TextUtils.TruncateAt.MARQUEE
                    holder.songTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
                    holder.songName.isSelected = true
                    holder.songTitle.isSelected = true
                    Picasso.get().load(Uri.parse(songsList[position].imageUrl.lowercase(Locale.ENGLISH))).into(holder.songImage, object : Callback{
                        override fun onSuccess() {

                        }

                        // If Picasso cannot load the cover, the row shows the music icon while its
                        // colour still comes from the earlier decode or the cyan placeholder.
                        override fun onError(e: Exception?) {
                            holder.songImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.music_icon))
                        }

                    })
                    holder.backgroundSongItem.setOnClickListener {
                        audioItem.openItem(position)
                    }
                    // hide the download button for songs already downloaded
                    holder.download.visibility = View.VISIBLE
                    // A single match is enough to hide the button; the loop keeps going after a
                    // match, but later matches change nothing.
                    for (item in Constants.songsList){
                        if(item.compare(songsList[position].song)){
                            holder.download.visibility=View.GONE
                        }
                    }
                    holder.download.setOnClickListener {
                        // ignore repeated taps for a few seconds
                        holder.download.isClickable=false
                        // The re-enable runs on the main looper 3000 ms later, even if the holder
                        // has been rebound to another song by then.
                        Handler(Looper.getMainLooper()).postDelayed({
                           holder.download.isClickable=true
                        },3000)
                        audioItem.download(position)
                    }


                }

            })
    }

    override fun getItemCount(): Int {
        return songsList.size
    }
    /**
     * Both methods receive the position the row was bound with, an index into songsList.
     */
    interface AudioItem{
        fun openItem(position: Int)
        fun download(position: Int)

    }
}
