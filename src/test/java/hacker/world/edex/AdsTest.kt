/*
 * Checks the ad layer under Robolectric. It covers SDK setup and banner filling at start-up, the
 * interstitial, rewarded and native banner wrappers through load, show, failure and destroy, and
 * the AdFailureStore counters. Each wrapper test appends every return value and callback to the
 * shared log in order and compares the whole sequence at the end, so the test checks callback
 * order as well as results. Failure cases are set up with MobileAds.failNextLoad(3, "no fill"),
 * and the listeners then report that code or message.
 */
package hacker.world.edex

import android.widget.*
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.ss.common.ads.*
import com.unity3d.ads.UnityAds
import galvinex.com.news.ads.AdFailureStore
import galvinex.com.news.ads.admob.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.shadows.ShadowLog

class AdsTest : RobolectricTest() {
    val log = mutableListOf<Any>()

    @Test // start-up inits the SDKs, then fills the banner once
    fun startUpInitsSdksThenFillsTheBanner() {
        val home = startHome()
        // Expects AppLovin mediation set to max, and Unity Ads given its game id, test mode and
        // both consent metadata entries.
        assertEquals(listOf("max", home.getString(R.string.unity3d_game_id), true, mapOf("gdpr.consent" to true, "privacy.useroveragelimit" to true)),
            listOf(AppLovinSdk.getInstance(home).mediationProvider, UnityAds.gameId, UnityAds.testMode, UnityAds.metadataAtInit))
        assert(ShadowLog.getLogsForTag("AdSettings").any { "Adapter name: com.google.android.gms.ads.MobileAds" in it.msg })
        val b = home.getBannerView()!!
        val ad = b.getChildAt(0) as NativeAdView
        // The banner holds a single NativeAdView whose headline, body, rating of 5 and call to
        // action are filled.
        assertEquals(listOf(1, "Stand-in ad", "Served by the ad stand-in", 5f, "Open"),
            listOf(b.childCount, (ad.headlineView as TextView).text, (ad.bodyView as TextView).text,
                (ad.starRatingView as RatingBar).rating, (ad.callToActionView as TextView).text))
    }

    @Test
    fun interstitialLoadsShowsFailsAndDrops() {
        val ad = AdmobInterstitialAd()
        val l = object : IInterstitialAd.LoadCallback, IInterstitialAd.DisplayListener {
            override fun onLoaded(ad: IInterstitialAd) { log += "loaded" }
            override fun onFailed(msg: String) { log += msg }
            override fun onClicked(ad: IInterstitialAd) { log += "clicked" }
            override fun onClosed() { log += "closed" }
            override fun onDisplayed(ad: IInterstitialAd) { log += "displayed" }
        }
        ad.init(startHome(), "x")
        log += ad.show(l)
        ad.load(l); idle()
        log += ad.isLoaded()
        log += ad.show(l); idle()
        log += ad.isLoaded()
        ad.load(l); idle()
        ad.destroy()
        log += ad.isLoaded()
        MobileAds.failNextLoad(3, "no fill")
        ad.load(l); idle()
        // -1 and 1 are notLoadedCode and shownCode. Showing uses up the ad, destroy leaves a
        // loaded ad unloaded, and a failed load reports only its message.
        assertEquals(listOf(-1, "loaded", true, 1, "displayed", "closed", false, "loaded", false, "no fill"), log)
    }

    @Test
    fun rewardedReportsRewardCloseAndFailure() {
        val home = startHome()
        val ad = AdmobRewardedAd()
        val l = object : RewardedAdListener {
            override fun onFailedToLoad(code: Int) { log += "failed$code" }
            override fun onLoaded() { log += "loaded" }
            override fun onRewarded(amount: Int) { log += amount }
            override fun onClosed() { log += "closed" }
            override fun onShown() { log += "shown" }
        }
        log += ad.show()
        ad.loadAd(home, "x", l); idle()
        log += ad.show(); log += ad.show(); idle()
        log += ad.show()
        MobileAds.failNextLoad(3, "no fill")
        ad.loadAd(home, "x", l); idle()
        // show returns false before a load and true twice after it. The listener then gets shown,
        // a reward of 10, closed and failed1, after which show returns false, and a failed load
        // passes its code 3.
        assertEquals(listOf(false, "loaded", true, true, "shown", 10, "closed", "failed1", false, "failed3"), log)
    }

    @Test // no view before a load; a failure is reported; destroy drops a late ad
    fun nativeBannerFailsAndDropsLateAds() {
        val home = startHome()
        val b = AdmobNativeBanner()
        b.setListener(object : INativeBannerAd.Listener {
            override fun onLoaded(ad: INativeBannerAd) { log += "loaded" }
            override fun onFailed(ad: INativeBannerAd, msg: String) { log += msg }
        })
        b.init(home, "x")
        assertNull(b.createAdView(home) {})
        MobileAds.failNextLoad(3, "no fill")
        b.loadAd(); idle()
        // Calling destroy right after a second load means that load's result is never reported and
        // no view exists.
        b.loadAd(); b.destroy(); idle()
        assertNull(b.createAdView(home) {})
        assertEquals(listOf("no fill"), log)
    }

    @Test
    fun failureStoreCountsPerIdAndKeepsCounts() {
        val s = AdFailureStore(context)
        // getAndIncrementCount returns the count before incrementing, per id: a gives 0 and then
        // 1, and b starts at 0.
        assertEquals(listOf(0, 1, 0), listOf(s.getAndIncrementCount("a"), s.getAndIncrementCount("a"), s.getAndIncrementCount("b")))
        s.incrementFailedCount(); s.incrementFailedCount()
        assertEquals(2, AdFailureStore(context).getFailedCount())
        s.resetFailedCount()
        val t = AdFailureStore(context)
        // The reset clears only the failed count, and b's per-id count survives in a new instance.
        assertEquals(listOf(0, 1), listOf(t.getFailedCount(), t.getAndIncrementCount("b")))
    }
}
