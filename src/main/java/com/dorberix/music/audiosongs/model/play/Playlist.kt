/*
 * Holds one track from the "playlist" array, with Gson filling each field from the snake_case JSON
 * key in its annotation; songId is the only numeric field.
 */
package com.dorberix.music.audiosongs.model.play

import com.google.gson.annotations.SerializedName

data class Playlist(
    @SerializedName("cd_img")
    val cdImg: String,
    @SerializedName("duration")
    val duration: String,
    @SerializedName("music")
    val music: String,
    @SerializedName("singers")
    val singers: String,
    @SerializedName("song_id")
    val songId: Int,
    @SerializedName("song_title")
    val songTitle: String,
    @SerializedName("url")
    val url: String
)
