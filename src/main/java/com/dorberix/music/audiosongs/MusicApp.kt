/*
 * Prepares the shared interstitial once, as the app process starts.
 */
package com.dorberix.music.audiosongs

import android.app.Application
import com.dorberix.music.audiosongs.ads.SingletonAds

class MusicApp : Application() {
    override fun onCreate() {
        super.onCreate()
        SingletonAds.init(this)
    }
}
