// Stand-in for the Google Mobile Ads SDK's interstitial classes (com.google.android.gms.ads.AdListener
// and InterstitialAd), which can't be had here. An ad loads at once, and showing it acts as if the
// user closed it straight away.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * The SDK's AdListener also has load, failure and open callbacks.
 */
open class AdListener {
    open fun onAdClosed() {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded: Boolean = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    /**
     * Does nothing unless loaded. Otherwise the ad is used up (no longer loaded) and the listener's
     * onAdClosed() is posted to the main thread, as when the user closes the ad.
     */
    fun show() {
        if (!isLoaded) {
            return
        }
        isLoaded = false
        Handler(Looper.getMainLooper()).post {
            adListener?.onAdClosed()
        }
    }
}
