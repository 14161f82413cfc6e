// Stand-in for the Google Mobile Ads SDK's request classes (com.google.android.gms.ads.AdRequest,
// RequestConfiguration and MobileAds), which can't be had here.
package com.google.android.gms.ads

/**
 * An ad request; it carries nothing.
 */
class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }
}

/**
 * Settings applied to every ad request of the process.
 */
class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()

        fun setTestDeviceIds(ids: List<String>): Builder {
            testDeviceIds = ids.toList()
            return this
        }

        fun build(): RequestConfiguration {
            return RequestConfiguration(testDeviceIds)
        }
    }
}

object MobileAds {
    private var configuration: RequestConfiguration? = null

    /**
     * Just keeps the configuration; there is no ad server to send it to.
     */
    fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }
}
