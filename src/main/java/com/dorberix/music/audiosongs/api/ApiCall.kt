/*
 * Turns a screen's ApiResultInterface into a Retrofit callback. A response with a successful HTTP
 * status goes to the onSuccess overload that matches how the callback was built, along with the
 * call type, or the position and download type, given when it was enqueued. Any other status, or a
 * call that fails outright, goes to onFail.
 */
package com.dorberix.music.audiosongs.api

import com.dorberix.music.audiosongs.enum_.CallType
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Builds the callbacks the screens enqueue; an HTTP error or a failed call reaches onFail with a
 * message that is never null.
 */
object ApiCall {
    fun response(type: CallType, result: ApiResultInterface): Callback<JsonObject> =
        callback(result) { result.onSuccess(it, type) }

    fun response(position: Int, type: DownloadType, result: ApiResultInterface): Callback<JsonObject> =
        callback(result) { result.onSuccess(it, position, type) }

    /**
     * Both response overloads share this; only the success lambda differs, and it picks which
     * onSuccess runs.
     */
    private fun callback(result: ApiResultInterface, success: (Response<JsonObject>) -> Unit) =
        object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    success(response)
                } else {
                    // For example, status 404 with message Not Found reaches onFail as "404 Not
                    // Found", and the body is never read.
                    result.onFail("${response.code()} ${response.message()}")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                result.onFail(t.message ?: t.toString())
            }
        }
}
