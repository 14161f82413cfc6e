package com.dorberix.music.audiosongs.model.homepage

import com.google.gson.annotations.SerializedName

/**
 * Gson root of the home page: the top songs and the trending ones.
 */
data class HomePageMain(
    @SerializedName("topSongs")
    val topSongs: HomePageSongs,
    @SerializedName("nowPlaying")
    val nowPlaying: HomePageSongs
)
