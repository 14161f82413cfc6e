/*
 * Enumerates the two song categories, TOP and TRENDING.
 */
package com.dorberix.music.audiosongs.enum_

enum class SongsType {
    TOP,
    TRENDING,
}
