/*
 * downloadSong calls this two seconds after a download completes.
 */
package com.dorberix.music.audiosongs.extensions

import com.dorberix.music.audiosongs.enum_.DownloadType

interface OnSongDownloaded {

    fun songDownloaded(name: String, position: Int, type: DownloadType)

}
