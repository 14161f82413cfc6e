package com.dorberix.music.audiosongs.ads

/**
 * Hears the shared interstitial close.
 */
interface OnCloseAd {
    /**
     * Called before the next ad is requested; only the last listener set hears it.
     */
    fun adClosed()
}
