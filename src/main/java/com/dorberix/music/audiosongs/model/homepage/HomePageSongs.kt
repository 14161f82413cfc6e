/*
 * The song list of one home page section, top or trending.
 */
package com.dorberix.music.audiosongs.model.homepage

import com.google.gson.annotations.SerializedName

data class HomePageSongs(
    @SerializedName("songs")
    val songs: List<Songs>
)
