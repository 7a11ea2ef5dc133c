// Stand-in for Google Mobile Ads interstitial ads (not served): load and show answer on the main looper; no network.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.postMain

/**
 * show displays nothing and reports dismissal at once, whereas the SDK dismisses only after the
 * user closes the full-screen ad.
 */
abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class InterstitialAd {
    private var contentCallback: FullScreenContentCallback? = null

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        contentCallback = callback
    }

    /** Shown, impression, dismissed. */
    fun show(activity: Activity) {
        postMain {
            val callback = contentCallback
            callback?.onAdShowedFullScreenContent()
            callback?.onAdImpression()
            callback?.onAdDismissedFullScreenContent()
        }
    }

    companion object {
        fun load(activity: Activity, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            val error = MobileAds.consumeLoadError()
            postMain { if (error != null) callback.onAdFailedToLoad(error) else callback.onAdLoaded(InterstitialAd()) }
        }
    }
}
