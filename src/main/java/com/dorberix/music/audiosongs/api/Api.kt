package com.dorberix.music.audiosongs.api

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The music API. The base URL is the service's own unless the system property api.base.url names
 * another server.
 */
class Api private constructor() {

    /**
     * Paths are relative to the base URL, so any base set through api.base.url must end with a
     * slash.
     */
    private interface Service {
        @GET("json/homepage-v3.asp")
        fun homePage(@Query("l") language: String): Call<JsonObject>

        @GET("json/channels.asp")
        fun channels(): Call<JsonObject>

        @GET("json/search-v2.asp")
        fun search(
            @Query("q") query: String,
            @Query("l") channelId: String,
            @Query("p") page: Int,
            @Query("c") count: Int
        ): Call<JsonObject>

        @GET("json/playlist.asp")
        fun playlist(@Query("id") id: String): Call<JsonObject>
    }

    /**
     * The base URL is read only when this instance is built; setting api.base.url after the first
     * getInstance changes nothing.
     */
    private val service = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_SETTING, "https://devru-raaga-v1.p.rapidapi.com/")!!)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            // The same headers downloadSong sends with its requests.
            chain.proceed(
                chain.request().newBuilder()
                    .header("x-rapidapi-host", "devru-raaga-v1.p.rapidapi.com")
                    .header("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
                    .build()
            )
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        // The screens touch their views in the callbacks, so answers come on the main thread.
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(Service::class.java)

    fun loadHomePage(): Call<JsonObject> = service.homePage(LANGUAGE)

    fun loadChannels(): Call<JsonObject> = service.channels()

    // A channel's id is the language code that the search takes.
    fun loadAlbumsAndSongs(query: String, channelId: String): Call<JsonObject> =
        service.search(query, channelId, 1, PAGE_SIZE)

    fun playSongs(id: String): Call<JsonObject> = service.playlist(id)

    companion object {
        const val BASE_URL_SETTING = "api.base.url"
        // The home page is always asked for in this one language, whatever channel is chosen.
        private const val LANGUAGE = "hi"
        // Search always asks for page 1 with this many results; no later page is requested here.
        private const val PAGE_SIZE = 20
        private var instance: Api? = null

        // Built on the first call and reused after, so the base URL and client stay fixed from
        // then on.
        fun getInstance(): Api {
            return instance ?: Api().also { instance = it }
        }
    }
}
