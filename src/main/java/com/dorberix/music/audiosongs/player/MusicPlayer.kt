package com.dorberix.music.audiosongs.player

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper

/**
 * Single shared player for the whole process, so every caller sees the same playback state and
 * listener.
 */
object MusicPlayer {
    private var player: MediaPlayer? = MediaPlayer()
    private var playerInterface: PlayerInterface? = null
    // The one timer of showTime; its pending tick is dropped before another is scheduled.
    private val timer = Handler(Looper.getMainLooper())

    private fun getInstance(): MediaPlayer? {
        return player
    }

    fun init(playerInterface: PlayerInterface?) {
        getInstance()?.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(
                    AudioAttributes.CONTENT_TYPE_MUSIC
                )
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()
        )
        MusicPlayer.playerInterface = playerInterface
    }

    fun isPlay(): Boolean {
        return if (getInstance() == null) {
            false
        } else getInstance()!!.isPlaying()
    }

    fun playSong(url: String) {
        // Reset first so a new data source can be set while a previous track is loaded or playing;
        // the previous track's time updates stop until this one is prepared.
        timer.removeCallbacksAndMessages(null)
        getInstance()?.reset()
        getInstance()?.setDataSource(url)
        getInstance()?.prepareAsync()
        // The prepared callback is delivered later on a looper, so setting it after prepareAsync
        // still catches preparation.
        getInstance()?.setOnPreparedListener { mediaPlayer ->
            mediaPlayer.start()
            if (playerInterface != null) {
                playerInterface!!.play()
            }
            // This flag decides whether the timer in showTime keeps rescheduling itself.
            isPlaying = true
            showTime()
        }
    }

    fun playPauseSong() {
        if (getInstance()!!.isPlaying()) {
            getInstance()?.pause()
            if (playerInterface != null) {
                playerInterface!!.pause()
            }
            isPlaying = false
            // Pausing still sends one last time update a second later, then the loop stops because
            // the flag is false.
            showTime()
            return
        }
        getInstance()?.start()
        if (playerInterface != null) {
            playerInterface!!.play()
        }
        isPlaying = true
        showTime()
    }

    private var isPlaying = false

    // Reports the playback time after one second and keeps repeating while playing; a new call
    // replaces the pending report, so only one loop runs.
    private fun showTime() {
        // The callback runs on the main thread, where the listener updates its views.
        timer.removeCallbacksAndMessages(null)
        timer.postDelayed({
            val current = getInstance()!!.currentPosition
            val total = getInstance()!!.duration
            // Positions are in milliseconds, e.g. 125000 gives 2 minutes and 5 seconds.
            val minutesCurrent = current / 1000 / 60
            val secondsCurrent = current / 1000 % 60
            val minutesTotal = total / 1000 / 60
            val secondsTotal = total / 1000 % 60
            if (playerInterface != null) {
                playerInterface!!.refreshTime(
                    minutesCurrent,
                    secondsCurrent,
                    current,
                    total,
                    minutesTotal,
                    secondsTotal
                )
            }
            if (isPlaying) {
                showTime()
            }
        }, 1000)
    }

    fun seek(seek: Int) {
        getInstance()?.seekTo(seek)
    }
}
