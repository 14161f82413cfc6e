/*
 * Turns the screen's width into an anchored adaptive banner size for the current orientation,
 * using the width in density-independent pixels.
 */
package com.alvolor.sharevoice.speak.languages.audiofiles.sharing.ads

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.android.gms.ads.AdSize

class AdaptiveAds(private var context: Context) {
    fun getAdSize(): AdSize {

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        // Pixels are divided by density and truncated, e.g. 1080 px at density 2.75 gives 392.
        val adWidth = (widthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

}
