/*
 * Enumerates the home, search and download play types, plus NON.
 */
package com.dorberix.music.audiosongs.enum_

enum class PlayType {
    HOME,
    SEARCH,
    DOWNLOAD,
    NON
}
