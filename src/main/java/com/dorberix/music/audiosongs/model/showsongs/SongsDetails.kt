/*
 * Describes one album entry parsed by Gson and makes it Parcelable so it can be passed inside an
 * Android Bundle or Intent. writeToParcel writes the five strings in field order, and CREATOR
 * reads them back in that same order.
 */
package com.dorberix.music.audiosongs.model.showsongs

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SongsDetails(
    @SerializedName("id")
    val id: String,
    @SerializedName("image_url")
    val imageUrl: String,
    @SerializedName("singers")
    val singers: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("track")
    val song: String
):Parcelable{
    companion object CREATOR : Parcelable.Creator<SongsDetails> {
        override fun createFromParcel(parcel: Parcel): SongsDetails {
            // Each read must match the order used in writeToParcel, and a null string throws at
            // the !! check.
            return SongsDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SongsDetails?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(imageUrl)
        parcel.writeString(singers)
        parcel.writeString(title)
        parcel.writeString(song)
    }

}
