// Stand-in for the Google Mobile Ads SDK's banner classes (com.google.android.gms.ads.AdSize and
// AdView), which can't be had here. There is no ad server: a banner loads nothing and shows nothing.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

/**
 * A banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * A plain anchored banner: the given width in dp and a fixed height of 50 dp.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            // The height is fixed here; the SDK sizes it to the device.
            return AdSize(width, 50)
        }
    }
}

/**
 * A banner view that stays empty.
 */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    private var adSize: AdSize? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(request: AdRequest) {
        // No ad server: nothing is loaded and the banner shows nothing.
    }
}
