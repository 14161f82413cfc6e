/*
 * Listener for playback start, pause and time updates, given both in milliseconds and as minutes
 * and seconds.
 */
package com.dorberix.music.audiosongs.player

interface PlayerInterface {
    fun play()
    fun pause()
    fun refreshTime(
        minutesCurrent: Int,
        secondsCurrent: Int,
        current: Int,
        total: Int,
        minutesTotal: Int,
        secondsTotal: Int
    )
}
