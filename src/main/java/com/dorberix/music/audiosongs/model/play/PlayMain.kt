/*
 * Gson maps the JSON "playlist" array into a list of Playlist entries.
 */
package com.dorberix.music.audiosongs.model.play

import com.google.gson.annotations.SerializedName

data class PlayMain(
    @SerializedName("playlist")
    val playlist: List<Playlist>
)
