package com.dorberix.music.audiosongs.ads

import android.content.Context
import com.dorberix.music.audiosongs.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The one interstitial of the app, set up by the Application before any screen opens; once closed
 * it loads again for the next showing.
 */
object SingletonAds {
    private var interstitialAd: InterstitialAd? = null
    /**
     * Only one listener is kept; setting another replaces the one before.
     */
    private var onCloseAd: OnCloseAd? = null

    fun init(context: Context) {
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = context.getString(R.string.admob_interstitial_id)
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    // The listener hears the close first, then a fresh request is made so the next
                    // showing has an ad of its own.
                    onCloseAd?.adClosed()
                    loadAd(AdRequest.Builder().build())
                }
            }
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Null until init has run.
     */
    fun getInstance(): InterstitialAd? {
        return interstitialAd
    }

    fun listener(onCloseAd: OnCloseAd) {
        this.onCloseAd = onCloseAd
    }
}
