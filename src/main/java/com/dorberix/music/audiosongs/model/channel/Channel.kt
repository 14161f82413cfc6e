/*
 * A channel entry as Gson reads it from the channels answer, made Parcelable so it can be passed
 * between Android components.
 */
package com.dorberix.music.audiosongs.model.channel

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * channelId is the code the search takes for this channel.
 */
data class Channel(
    @SerializedName("channel_id")
    val channelId: String,
    @SerializedName("channel_name")
    val channelName: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Channel> {
        override fun createFromParcel(parcel: Parcel): Channel {
            // Reads in the order writeToParcel writes, id then name; the !! throws if either was
            // written as null.
            return Channel(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Channel?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(channelId)
        parcel.writeString(channelName)
    }
}
