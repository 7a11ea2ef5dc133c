/*
 * Defines the ad contracts the app codes against and adapts two of them. RewardedVideoAd turns an
 * IRewardedAd's RewardedAdListener events into RewardedVideoListener calls and keeps a flag for a
 * loaded video that is waiting. AdRegistry wraps an AdmobInterstitialAd in an AdUnit, so store
 * dialogs work with AdUnit and never see IInterstitialAd. For either kind, callers init, then
 * load, and show only after the load callback reports success.
 */
package com.ss.common.ads

import android.app.Activity
import android.content.Context
import android.view.View
import galvinex.com.news.ads.admob.AdmobInterstitialAd
import galvinex.com.news.ads.admob.AdmobRewardedAd

interface IInterstitialAd {
    interface LoadCallback {
        fun onLoaded(ad: IInterstitialAd)
        fun onFailed(msg: String)
    }

    interface DisplayListener {
        fun onClicked(ad: IInterstitialAd)
        fun onClosed()
        fun onDisplayed(ad: IInterstitialAd)
    }

    fun init(context: Context, id: String)
    fun load(callback: LoadCallback?)
    fun isLoaded(): Boolean
    /**
     * AdsTest expects -1, which is notLoadedCode(), before any load and 1, which is shownCode(),
     * right after a successful load.
     */
    fun show(listener: DisplayListener?): Int
    fun destroy()

    companion object {
        fun shownCode() = 1
        fun notLoadedCode() = -1
    }
}

interface INativeBannerAd {
    interface Listener {
        fun onLoaded(ad: INativeBannerAd)
        fun onFailed(ad: INativeBannerAd, msg: String)
    }

    fun init(context: Context, id: String)
    fun loadAd()
    fun setListener(l: Listener?)
    fun createAdView(context: Context, onImpression: () -> Unit): View?
    fun destroy()
}

interface RewardedAdListener {
    fun onFailedToLoad(code: Int)
    fun onLoaded()
    fun onRewarded(amount: Int)
    fun onClosed()
    fun onShown()
}

interface IRewardedAd {
    fun init(context: Context)
    fun loadAd(context: Context, id: String, callback: RewardedAdListener?)
    fun show(): Boolean
}

interface RewardedVideoListener {
    fun onRewarded(amount: Int)
    fun onRewardedVideoStarted()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewardedVideoCompleted()
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdLoaded()
}

/**
 * An interstitial as the store dialogs use it.
 */
interface AdUnit {
    interface Listener {
        fun onClosed()
        fun onShown(ad: AdUnit)
        fun onClicked(ad: AdUnit)
    }

    interface LoadListener {
        fun onError(msg: String)
        fun onLoaded(loaded: AdUnit)
    }

    fun init(activity: Activity, adId: String)
    fun load(listener: LoadListener)
    fun isLoaded(): Boolean
    fun display(listener: Listener): Int

    companion object {
        /**
         * Equals IInterstitialAd.shownCode(), which is 1, because display() passes show()'s code
         * through unchanged.
         */
        fun displayedCode() = IInterstitialAd.shownCode()
    }
}

/**
 * A rewarded video: an [IRewardedAd] told through [RewardedVideoListener]. It counts as loaded from
 * the load until it is shown.
 */
class RewardedVideoAd(private val ad: IRewardedAd) {
    /**
     * A failed load leaves this false, since load clears it before requesting and only onLoaded
     * sets it.
     */
    private var loaded = false

    fun isLoaded() = loaded

    fun load(context: Context, unitId: String, listener: RewardedVideoListener) {
        // Cleared before the request, so a reload made while an earlier ad is ready reports not
        // loaded until the new one arrives.
        loaded = false
        ad.init(context)
        ad.loadAd(context, unitId, object : RewardedAdListener {
            override fun onFailedToLoad(code: Int) = listener.onRewardedVideoAdFailedToLoad(code)

            override fun onLoaded() {
                loaded = true
                listener.onRewardedVideoAdLoaded()
            }

            override fun onShown() = listener.onRewardedVideoStarted()

            // Reports completion before the reward, so listeners get onRewardedVideoCompleted and
            // then onRewarded(amount) for the same event.
            override fun onRewarded(amount: Int) {
                listener.onRewardedVideoCompleted()
                listener.onRewarded(amount)
            }

            override fun onClosed() = listener.onRewardedVideoAdClosed()
        })
    }

    fun show(): Boolean {
        // Cleared even when show() returns false, so a failed show also needs a fresh load before
        // isLoaded is true again.
        loaded = false
        return ad.show()
    }
}

object AdManager {
    /**
     * Builds a new wrapper around a new AdmobRewardedAd on each call, so each caller's loaded flag
     * belongs to its own wrapper.
     */
    fun getRewardedVideoAd(): RewardedVideoAd = RewardedVideoAd(AdmobRewardedAd())
}

object AdRegistry {
    /**
     * Wraps a new AdmobInterstitialAd on each call, and the caller must init and load the returned
     * unit before display.
     */
    fun create(): AdUnit? = InterstitialAdUnit(AdmobInterstitialAd())

    /**
     * Forwards each call to the wrapped IInterstitialAd and rewraps its callbacks, so listeners
     * get this AdUnit as the ad argument instead of the inner ad.
     */
    private class InterstitialAdUnit(private val ad: IInterstitialAd) : AdUnit {
        override fun init(activity: Activity, adId: String) = ad.init(activity, adId)

        override fun load(listener: AdUnit.LoadListener) = ad.load(object : IInterstitialAd.LoadCallback {
            override fun onLoaded(ad: IInterstitialAd) = listener.onLoaded(this@InterstitialAdUnit)

            override fun onFailed(msg: String) = listener.onError(msg)
        })

        override fun isLoaded() = ad.isLoaded()

        // Returns the inner show()'s code unchanged, which callers compare with
        // AdUnit.displayedCode().
        override fun display(listener: AdUnit.Listener) = ad.show(object : IInterstitialAd.DisplayListener {
            override fun onClicked(ad: IInterstitialAd) = listener.onClicked(this@InterstitialAdUnit)

            override fun onClosed() = listener.onClosed()

            override fun onDisplayed(ad: IInterstitialAd) = listener.onShown(this@InterstitialAdUnit)
        })
    }
}
