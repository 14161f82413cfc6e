package com.dorberix.music.audiosongs.api

import com.dorberix.music.audiosongs.enum_.CallType
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.google.gson.JsonObject
import retrofit2.Response

/**
 * Gets the answer of a call enqueued with ApiCall: the call type, or the list position and download
 * type it was sent with, come back unchanged.
 */
interface ApiResultInterface {
    fun onSuccess(response: Response<JsonObject>, type: CallType)
    fun onSuccess(response: Response<JsonObject>, position: Int, type: DownloadType)
    /**
     * message is nullable in the signature, though ApiCall always passes a string.
     */
    fun onFail(message: String?)
}
