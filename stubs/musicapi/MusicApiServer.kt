// Stand-in for the app's remote music API server, which can't be reached here. It is a small local
// HTTP server for the tests that serves the same JSON paths, covers and audio, computing every
// answer from stubs/musicapi/data.json.
package musicapi

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Binds to 127.0.0.1:[port] (0 = any free port) when constructed; [start] reads the data and
 * starts serving. Requests are served concurrently.
 */
class MusicApiServer(port: Int = 0, private val dataDir: File = File("stubs/musicapi")) {

    private class Channel(val id: String, val name: String)

    private class Song(
        val id: String,
        val channel: String,
        val title: String,
        val track: String,
        val singers: String,
        val music: String,
        val cover: String,
        val duration: String,
        val audio: String,
        val plays: Int,
        val weekPlays: Int
    )

    private class Data(val channels: List<Channel>, val songs: List<Song>)

    private class BadRequest(message: String) : Exception(message)

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val executor: ExecutorService = Executors.newFixedThreadPool(8)

    @Volatile
    private var data: Data? = null

    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"

    fun start(): MusicApiServer {
        data = File(dataDir, "data.json").reader(Charsets.UTF_8).use {
            gson.fromJson(it, Data::class.java)
        }
        server.createContext("/") { exchange -> handle(exchange) }
        server.executor = executor
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val data = data!!
            val path = exchange.requestURI.path
            val query = parseQuery(exchange.requestURI.rawQuery)
            when {
                exchange.requestMethod != "GET" -> notFound(exchange)
                path == "/json/homepage-v3.asp" -> sendJson(exchange, 200, homepage(data, query["l"]))
                path == "/json/channels.asp" -> sendJson(exchange, 200, channels(data))
                path == "/json/search-v2.asp" -> sendJson(exchange, 200, search(data, query))
                path == "/json/playlist.asp" -> {
                    val song = data.songs.firstOrNull { it.id == query["id"] }
                    if (song == null) {
                        sendJson(exchange, 404, mapOf("error" to "unknown song id"))
                    } else {
                        sendJson(exchange, 200, playlist(song))
                    }
                }
                path.startsWith("/covers/") ->
                    sendFile(exchange, path, "covers", data.songs.map { it.cover }, "image/png")
                path.startsWith("/audio/") ->
                    sendFile(exchange, path, "audio", data.songs.map { it.audio }, "audio/mpeg")
                else -> notFound(exchange)
            }
        } catch (e: BadRequest) {
            sendJson(exchange, 400, mapOf("error" to e.message))
        } catch (e: IllegalArgumentException) {
            // A malformed %-escape in the query.
            sendJson(exchange, 400, mapOf("error" to "bad query"))
        } catch (e: Exception) {
            runCatching { sendJson(exchange, 500, mapOf("error" to e.toString())) }
        } finally {
            exchange.close()
        }
    }

    private fun homepage(data: Data, channel: String?): Map<String, Any> {
        val songs = data.songs.filter { channel == null || it.channel == channel }
        fun entry(song: Song) = mapOf(
            "id" to song.id,
            "image_url" to coverUrl(song),
            "title" to song.title,
            "track" to song.track
        )
        return mapOf(
            "topSongs" to mapOf("songs" to songs.sortedByDescending { it.plays }.take(5).map(::entry)),
            "nowPlaying" to mapOf("songs" to songs.sortedByDescending { it.weekPlays }.take(5).map(::entry))
        )
    }

    private fun channels(data: Data): Map<String, Any> {
        return mapOf("main" to data.channels.map {
            mapOf("channels" to listOf(mapOf("channel_id" to it.id, "channel_name" to it.name)))
        })
    }

    private fun search(data: Data, query: Map<String, String>): Map<String, Any> {
        val q = query["q"] ?: throw BadRequest("missing q")
        val channel = query["l"]
        val page = query["p"]?.let { it.toIntOrNull() ?: throw BadRequest("bad p") } ?: 1
        val count = query["c"]?.let { it.toIntOrNull() ?: throw BadRequest("bad c") } ?: 20
        if (page < 1 || count < 1) {
            throw BadRequest("p and c must be at least 1")
        }
        val matches = data.songs.filter {
            (channel == null || it.channel == channel) &&
                (it.title.contains(q, ignoreCase = true) || it.track.contains(q, ignoreCase = true))
        }
        val albums = matches.chunked(count).getOrElse(page - 1) { emptyList() }.map {
            mapOf(
                "id" to it.id,
                "image_url" to coverUrl(it),
                "singers" to it.singers,
                "title" to it.title,
                "track" to it.track
            )
        }
        return mapOf("songs" to mapOf("albums" to albums))
    }

    private fun playlist(song: Song): Map<String, Any> {
        return mapOf("playlist" to listOf(mapOf(
            "cd_img" to coverUrl(song),
            "duration" to song.duration,
            "music" to song.music,
            "singers" to song.singers,
            "song_id" to song.id.toInt(),
            "song_title" to song.track,
            "url" to "${baseUrl}audio/${song.audio}"
        )))
    }

    private fun coverUrl(song: Song) = "${baseUrl}covers/${song.cover}"

    /**
     * Serves a file of [folder] only at the lowercased form of its name as written in the data.
     */
    private fun sendFile(exchange: HttpExchange, path: String, folder: String, names: List<String>, type: String) {
        val name = names.firstOrNull { "/$folder/" + it.lowercase(Locale.ROOT) == path }
        val file = name?.let { File(dataDir, "$folder/$it") }
        if (file == null || !file.isFile) {
            notFound(exchange)
            return
        }
        val bytes = file.readBytes()
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun notFound(exchange: HttpExchange) {
        sendJson(exchange, 404, mapOf("error" to "not found"))
    }

    private fun sendJson(exchange: HttpExchange, status: Int, body: Any) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(rawQuery: String?): Map<String, String> {
        return rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
    }

    private fun decode(text: String): String = URLDecoder.decode(text, Charsets.UTF_8)
}
