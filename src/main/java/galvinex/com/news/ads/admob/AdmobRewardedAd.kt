/*
 * Loads and shows one AdMob rewarded ad. loadAd stores the context and listener, requests the ad
 * (a fixed test unit in test builds) and attaches a full-screen callback that reports shown,
 * closed and show failure; show displays the loaded ad from an Activity context, and earning a
 * reward reports a fixed amount. The held ad is cleared on dismiss or show failure so it is not
 * shown twice.
 */
package galvinex.com.news.ads.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ss.berris.impl.BuildFlavor
import com.ss.common.ads.IRewardedAd
import com.ss.common.ads.RewardedAdListener

class AdmobRewardedAd : IRewardedAd {

    private var context: Context? = null
    private var rewardedAd: RewardedAd? = null

    private var listener: RewardedAdListener? = null

    /**
     * Does nothing; all setup happens in loadAd.
     */
    override fun init(context: Context) {
    }

    override fun loadAd(context: Context, id: String, callback: RewardedAdListener?) {
        this.context = context
        this.listener = callback

        val adUnitId = if (BuildFlavor.isTestMode()) "ca-app-pub-3940256099942544/5224354917" else id
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                callback?.onFailedToLoad(loadAdError.code)
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardedAd?.fullScreenContentCallback = AdmobRewardedCallback(this@AdmobRewardedAd, callback)
                callback?.onLoaded()
            }

        })
    }

    override fun show(): Boolean {
        if (rewardedAd != null) {
            // Needs a prior successful loadAd with an Activity context; any other context fails
            // the cast.
            rewardedAd!!.show(context!! as Activity) { rewardItem -> onUserEarnedReward(rewardItem) }
            return true
        }
        return false
    }

    private fun onUserEarnedReward(rewardItem: RewardItem) {
        // Always reports 10, whatever amount the RewardItem carries.
        listener?.onRewarded(10)
    }

    /**
     * Holds the callback passed to loadAd rather than reading the listener field.
     */
    class AdmobRewardedCallback(private val ad: AdmobRewardedAd, private val callback: RewardedAdListener?) : FullScreenContentCallback() {
        override fun onAdClicked() {
        }

        override fun onAdDismissedFullScreenContent() {
            ad.rewardedAd = null
            callback?.onClosed()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // Cleared and reported as a failure, so the caller does not wait for a close.
            ad.rewardedAd = null
            callback?.onFailedToLoad(adError.code)
        }

        override fun onAdImpression() {
        }

        override fun onAdShowedFullScreenContent() {
            callback?.onShown()
        }
    }
}
