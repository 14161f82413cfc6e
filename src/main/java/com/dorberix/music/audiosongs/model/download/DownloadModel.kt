package com.dorberix.music.audiosongs.model.download

import android.os.Parcel
import android.os.Parcelable

/**
 * A song file found in the download folder; title is its name without ".mp3".
 */
data class DownloadModel(
    val path: String,
    val name: String,
    val albumName: String,
    val title: String = name.removeSuffix(".mp3")
) : Parcelable {

    /**
     * downloadSong saves a song as "<song title>.mp3", so this file is that song's download.
     */
    fun compare(song: String): Boolean {
        // Exact match only: "Alpha.mp3" matches "Alpha" but not "alpha" or "Alpha.MP3".
        return name == "$song.mp3"
    }

    companion object CREATOR : Parcelable.Creator<DownloadModel> {
        override fun createFromParcel(parcel: Parcel): DownloadModel {
            // title is read back as written rather than derived again, so a title passed in
            // survives the parcel.
            return DownloadModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DownloadModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Order must match createFromParcel: path, name, album, title.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeString(albumName)
        parcel.writeString(title)
    }
}
