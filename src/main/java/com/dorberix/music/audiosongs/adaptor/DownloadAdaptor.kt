/*
 * Lists downloaded songs in a RecyclerView and sends play and delete taps to the host through
 * DownloadItem, passing the row position. Binding sets the two text lines and the click listeners
 * from the DownloadModel at that position; the adapter keeps no state beyond the list, context and
 * callback it was given.
 */
package com.dorberix.music.audiosongs.adaptor

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.model.download.DownloadModel
import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList

class DownloadAdaptor(
    private val songsList:ArrayList<DownloadModel>,
    private val context: Context,
    private val downloadItem: DownloadItem
):RecyclerView.Adapter<DownloadAdaptor.MyViewHolder>(){

    inner class MyViewHolder (view:View):RecyclerView.ViewHolder(view){
        val songImage:CircleImageView =view.findViewById(R.id.songImage)
        val songDetail:TextView = view.findViewById(R.id.songDetail)
        val songTitle:TextView = view.findViewById(R.id.songTitle)
        val play:ImageView = view.findViewById(R.id.play)
        val delete:ImageView = view.findViewById(R.id.delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.download_item,parent,false)
        return MyViewHolder(view)
    }

    /**
     * Listeners are replaced on every bind, so a recycled holder reports only the position it was
     * last bound to.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.delete.setOnClickListener {
            downloadItem.deleteSong(position)
        }
        holder.play.setOnClickListener {
            downloadItem.playSong(position)
        }
        Log.e("loaded_",songsList[position].toString() )
         holder.songDetail.text=songsList[position].title
        holder.songTitle.text=songsList[position].name
        // Selecting the TextViews lets a marquee ellipsize, if the layout sets one, scroll long
        // names and titles.
        holder.songDetail.isSelected=true
        holder.songTitle.isSelected=true
    }

    override fun getItemCount(): Int {
        return songsList.size
    }
    /**
     * Positions are indices into the list passed to the constructor; the adapter shares that list,
     * so removals the host makes there appear once it notifies the adapter.
     */
    interface DownloadItem{
        fun deleteSong(position: Int)
        fun playSong(position: Int)
    }

}
