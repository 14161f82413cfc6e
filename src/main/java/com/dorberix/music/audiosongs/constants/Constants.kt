/*
 * Holds shared string keys plus mutable process-wide state in a companion object: a downloading
 * flag, two ad counters and a DownloadModel list.
 */
package com.dorberix.music.audiosongs.constants

import com.dorberix.music.audiosongs.model.download.DownloadModel

class Constants {
    companion object {
        const val channelData = "channelData"
        const val songData = "songData"
        const val playType = "playType"
        const val isContinue = "isContinue"
        const val currentPosition = "currentPosition"
        var isDownloading = false
        var adCount = 0
        var downloadAdCount = 0
        val songsList = arrayListOf<DownloadModel>()
    }
}
