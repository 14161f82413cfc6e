/*
 * A home page song as Gson reads it: the JSON field track fills song, and image_url fills
 * imageUrl. Being Parcelable lets it be written into a Parcel and read back field by field.
 */
package com.dorberix.music.audiosongs.model.homepage

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Songs(
    @SerializedName("id")
    val id: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("track")
    val song: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Songs> {
        override fun createFromParcel(parcel: Parcel): Songs {
            // The fields are read in the same order writeToParcel writes them: id, imageUrl,
            // title, song. Changing one order without the other swaps values silently.
            return Songs(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Songs?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(imageUrl)
        parcel.writeString(title)
        parcel.writeString(song)
    }
}
