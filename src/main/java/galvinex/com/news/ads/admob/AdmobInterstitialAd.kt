/*
 * Wraps an AdMob interstitial behind the IInterstitialAd contract: init stores the context and
 * unit id, load requests an ad and keeps it, show displays it once and clears it, and a nested
 * FullScreenContentCallback forwards click, close, impression and show-failure events to the
 * listener given to show. The context must be an Activity, since load and show cast it. Test
 * builds swap in a fixed test unit id.
 */
package galvinex.com.news.ads.admob

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ss.berris.impl.BuildFlavor
import com.ss.common.Logger
import com.ss.common.ads.IInterstitialAd
import config.FeatureFlags

class AdmobInterstitialAd : IInterstitialAd {
    private val adRequest: AdRequest = AdRequest.Builder().build()

    private var listener: IInterstitialAd.DisplayListener? = null

    /**
     * Set true on both success and failure, so it marks that a load finished, not that an ad is
     * ready.
     */
    private var loaded: Boolean = false
    private var context: Context? = null
    var interstitialAd: InterstitialAd? = null
    val tag = "AdmobInterstitialAd"
    private var adUnitId = ""

    /**
     * Each instance pushes the interstitial display and load configs into a new FeatureFlags
     * object on construction.
     */
    init {
        FeatureFlags().setInterstitialDisplayConfig(FeatureFlags.interstitialDisplayConfig())
        FeatureFlags().setInterstitialLoadConfig(FeatureFlags.interstitialLoadConfig())
    }

    override fun init(context: Context, id: String) {
        this.context = context
        adUnitId = if (BuildFlavor.isTestMode()) "ca-app-pub-3940256099942544/1033173712" else id

        Logger.d(tag, "init: $id")
    }

    /**
     * load must follow init; with no context the cast to Activity throws.
     */
    override fun load(callback: IInterstitialAd.LoadCallback?) {
        Logger.d(tag, "load ad id: $adUnitId")
        InterstitialAd.load(
            context as Activity,
            adUnitId,
            adRequest,
            object : com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    // Attached to each loaded ad, so its events reach whatever listener the latest
                    // show stored.
                    interstitialAd?.setFullScreenContentCallback(AdmobInterstitialCallback(this@AdmobInterstitialAd))
                    loaded = true

                    Logger.d(tag, "onAdLoaded")
                    callback?.onLoaded(this@AdmobInterstitialAd)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loaded = true
                    Logger.d(tag, "failed: ${loadAdError.message}")
                    callback?.onFailed(loadAdError.message)
                }
            })
    }

    /**
     * Based on interstitialAd, not on loaded. So it is false after a failed load, after show
     * and after destroy.
     */
    override fun isLoaded(): Boolean {
        return interstitialAd != null
    }

    override fun show(listener: IInterstitialAd.DisplayListener?): Int {
        Logger.d(tag, "show")
        // Stored before showing, because the nested callback reads it from this object when events
        // arrive.
        this.listener = listener
        interstitialAd?.run {
            show(context as Activity)
            // An ad shows once; the next show needs a new load.
            interstitialAd = null
            return IInterstitialAd.shownCode()
        }

        Logger.d(tag, "not loaded")
        return IInterstitialAd.notLoadedCode()
    }

    override fun destroy() {
        interstitialAd = null
    }

    class AdmobInterstitialCallback(private val ad: AdmobInterstitialAd) :
        FullScreenContentCallback() {
        override fun onAdClicked() {
            Logger.d(ad.tag, "onAdClicked")
            // Reads listener from the outer object at event time, so a later show that replaces it
            // redirects events of an ad still on screen.
            ad.listener?.onClicked(ad)
        }

        override fun onAdDismissedFullScreenContent() {
            Logger.d(ad.tag, "onAdClosed")
            ad.listener?.onClosed()
        }

        // An ad that fails to show closes at once, so the caller does not wait for a close.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            ad.listener?.onClosed()
        }

        override fun onAdImpression() {
            Logger.d(ad.tag, "onInterstitialDisplayed")
            ad.listener?.onDisplayed(ad)
        }
    }
}
