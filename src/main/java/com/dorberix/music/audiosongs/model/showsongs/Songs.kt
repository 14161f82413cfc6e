/*
 * Wraps the JSON "albums" array and exposes it as the details property.
 */
package com.dorberix.music.audiosongs.model.showsongs

import com.google.gson.annotations.SerializedName

data class Songs(
    @SerializedName("albums")
    val details: List<SongsDetails>
)
