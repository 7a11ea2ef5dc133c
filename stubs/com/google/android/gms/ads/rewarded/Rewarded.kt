// Stand-in for Google Mobile Ads rewarded ads (not served): load and show answer on the main looper; no network.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.postMain

class RewardItem(val amount: Int, val type: String)

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

class RewardedAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    private var shown = false

    /** Shown, impression, reward of 1 "coins", dismissed; a second show fails to show instead. */
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        val again = shown
        shown = true
        postMain {
            val callback = fullScreenContentCallback
            if (again) {
                callback?.onAdFailedToShowFullScreenContent(AdError(1, "The ad has already been shown."))
            } else {
                callback?.onAdShowedFullScreenContent()
                callback?.onAdImpression()
                // Grants a fixed 1 "coins" reward with nothing watched; the real SDK takes the
                // amount and type from the ad unit's settings.
                listener.onUserEarnedReward(RewardItem(1, "coins"))
                callback?.onAdDismissedFullScreenContent()
            }
        }
    }

    companion object {
        /**
         * Ignores adUnitId and request, unlike the real SDK, which uses them to fetch an ad.
         */
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            val error = MobileAds.consumeLoadError()
            postMain { if (error != null) callback.onAdFailedToLoad(error) else callback.onAdLoaded(RewardedAd()) }
        }
    }
}
