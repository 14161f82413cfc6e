/*
 * Top-level response whose JSON "songs" object Gson reads into a Songs wrapper.
 */
package com.dorberix.music.audiosongs.model.showsongs

import com.google.gson.annotations.SerializedName

data class SongsMain(
    @SerializedName("songs")
    val songs: Songs
)
