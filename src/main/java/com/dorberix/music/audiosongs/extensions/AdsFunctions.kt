/*
 * Provides top-level ad helpers: showBanner builds an AdMob banner sized by AdaptiveAds, adds it
 * to the given layout, registers a test device and starts loading; showInterstitial shows the
 * shared SingletonAds ad only once it reports loaded.
 */
package com.dorberix.music.audiosongs.extensions

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.ads.SingletonAds
import com.alvolor.sharevoice.speak.languages.audiofiles.sharing.ads.AdaptiveAds

//banner ads
fun showBanner(context: Context, bannerLayout: FrameLayout) = with(context) {
    val ads = AdaptiveAds(this)
    val adView = AdView(this)
    adView.adUnitId = this.getString(R.string.admob_banner_id)
    bannerLayout.addView(adView)
    val testDeviceIds: MutableList<String> = ArrayList()
    testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB")
    val configuration =
        RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
    // Set globally before loadAd so the request below uses it.
    MobileAds.setRequestConfiguration(configuration)

    // The size has to be set before loadAd runs.
    adView.setAdSize(ads.getAdSize())

    // Start loading the ad in the background.
    val adRequest = AdRequest.Builder().build()
    adView.loadAd(adRequest)
}

//interstitial ad
fun showInterstitial() {
    // When nothing is loaded the call does nothing; the !! throws if the singleton is null.
    if (SingletonAds.getInstance()!!.isLoaded) {
        SingletonAds.getInstance()!!.show()
    }
}
