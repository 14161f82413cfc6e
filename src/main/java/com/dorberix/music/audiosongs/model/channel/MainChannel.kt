package com.dorberix.music.audiosongs.model.channel

import com.google.gson.annotations.SerializedName

/**
 * Gson root of the channels answer.
 */
data class MainChannel(
    @SerializedName("main")
    val main: List<Channels>
)
