/*
 * One group of channels inside the answer's main list.
 */
package com.dorberix.music.audiosongs.model.channel

import com.google.gson.annotations.SerializedName

data class Channels(
    @SerializedName("channels")
    val channels: List<Channel>
)
