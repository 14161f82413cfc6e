/*
 * Shows a list of channels in a RecyclerView, one row per Channels entry, and reports taps back to
 * the host through the ChannelItem callback. Each row's name, image and background all come from
 * the first channel name of its entry, and the adapter keeps no state beyond the list, context and
 * callback it was given.
 */
package com.dorberix.music.audiosongs.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.extensions.setBackgroundColor
import com.dorberix.music.audiosongs.extensions.setImage
import com.dorberix.music.audiosongs.model.channel.Channels
import java.util.ArrayList

class ChannelAdaptor(
    private val channelsList:ArrayList<Channels>,
    private val context: Context,
    private val channelItem: ChannelItem,
):RecyclerView.Adapter<ChannelAdaptor.MyViewHolder>(){

    inner class MyViewHolder(view: View):RecyclerView.ViewHolder(view)
    {
        val channelImage: ImageView =view.findViewById(R.id.channelImage)
        val channelName: TextView =view.findViewById(R.id.channelName)
        val backgroundChannelItem:ConstraintLayout = view.findViewById(R.id.backgroundChannelItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.channel_item,parent,false)
        return MyViewHolder(view)
    }

    /**
     * Every Channels entry must hold at least one channel, since only index 0 is read; an entry
     * with an empty channels list throws IndexOutOfBoundsException here.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.backgroundChannelItem.setOnClickListener {
            openChannel(position)
        }
        holder.channelName.text=channelsList[position].channels[0].channelName
        // The image and colour lookups take the name with spaces turned into underscores, so "Top
        // Hits" is looked up as "Top_Hits".
        context.setImage(channelsList[position].channels[0].channelName.replace(" ","_"),holder.channelImage)
        context.setBackgroundColor(
            channelsList[position].channels[0].channelName.replace(" ", "_"),
            holder.backgroundChannelItem
        )
    }

    private fun openChannel(position: Int) {
        channelItem.openItem(position)
    }

    override fun getItemCount(): Int {
        return channelsList.size
    }
    /**
     * Implemented by the host, which receives the adapter position and maps it back to the list it
     * passed in.
     */
    interface ChannelItem{
        fun openItem(position: Int)
    }

}
