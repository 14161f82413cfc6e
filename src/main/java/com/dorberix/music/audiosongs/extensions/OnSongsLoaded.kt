/*
 * The song scan calls this once, from a background thread, when it finishes.
 */
package com.dorberix.music.audiosongs.extensions

interface OnSongsLoaded {

    fun allSongsLoaded()

}
