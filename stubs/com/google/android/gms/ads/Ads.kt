// Stand-in for Google Mobile Ads (not served): loads answer on the main looper; no network.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardItem

/**
 * AdLoader ignores its ad unit, request and native options and delivers the same headline-and-body
 * ad, with no icon or rating, unless failNextLoad was called first. The SDK's AdListener also
 * offers click, open, close and impression callbacks, which are missing here.
 */
internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}

object MobileAds {
    private var loadError: LoadAdError? = null

    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        val status = InitializationStatus(mapOf("com.google.android.gms.ads.MobileAds" to AdapterStatus("stand-in ready", 0)))
        postMain { listener.onInitializationComplete(status) }
    }

    /** Test hook: the next load of any ad type fails with LoadAdError(code, message). */
    fun failNextLoad(code: Int, message: String) {
        loadError = LoadAdError(code, message)
    }

    internal fun consumeLoadError(): LoadAdError? = loadError.also { loadError = null }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdLoaded() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

class AdLoader private constructor(
    private val nativeListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    class Builder(context: Context, adUnitId: String) {
        private var nativeListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(l: NativeAd.OnNativeAdLoadedListener): Builder = apply { nativeListener = l }
        fun withAdListener(l: AdListener): Builder = apply { adListener = l }
        fun withNativeAdOptions(o: NativeAdOptions): Builder = this
        fun build(): AdLoader = AdLoader(nativeListener, adListener)
    }

    fun loadAd(request: AdRequest) {
        val error = MobileAds.consumeLoadError()
        postMain {
            if (error != null) {
                adListener?.onAdFailedToLoad(error)
            } else {
                nativeListener?.onNativeAdLoaded(NativeAd("Stand-in ad", "Served by the ad stand-in", null, "Open", null))
                adListener?.onAdLoaded()
            }
        }
    }
}
