/*
 * Enumerates three download categories: TOP, TRENDING and BROWSE.
 */
package com.dorberix.music.audiosongs.enum_

enum class DownloadType {
    TOP,
    TRENDING,
    BROWSE
}
