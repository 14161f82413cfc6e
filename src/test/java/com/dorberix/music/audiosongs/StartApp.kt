package com.dorberix.music.audiosongs

import org.junit.Test

/**
 * The start command of the README (not one of the tests): the app started by its host from its
 * manifest against the API stand-in, its home lists left to load, then what they show printed.
 */
class StartApp : AppRunner() {
    @Test
    fun start() {
        // Storage starts ungranted, as in StartTest.
        val home = launch(granted = false)
        home.waitForLists()
        listOf("Top songs" to R.id.topSongs, "Trending" to R.id.nowPlaySongs, "Channels" to R.id.channels)
            .forEach { (name, id) ->
                val list = home.list(id)
                val names = (0 until list.adapter!!.itemCount).map {
                    list.row(it).text(if (id == R.id.channels) R.id.channelName else R.id.songName)
                }
                // One line per list: its name, then its row names joined by commas.
                println("$name: ${names.joinToString(", ")}")
            }
    }
}
