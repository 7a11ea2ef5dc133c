/*
 * Starts three ad SDKs in one pass: Mobile Ads, AppLovin with the max mediation provider, and
 * Unity Ads with privacy metadata committed first. The calls are not chained; each SDK reports
 * back on its own, and the caller's then callback runs only from AppLovin's completion, so it does
 * not wait for Mobile Ads or Unity. Unity results are only logged.
 */
package galvinex.com.news.ads

import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.ss.berris.impl.BuildFlavor
import com.ss.common.Logger
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData

object AdSdkInitializer {

    private class UnityInitListener(private val gameId: String) : IUnityAdsInitializationListener {
        override fun onInitializationComplete() {
            Logger.d("AdSettings", "unity3d init succeed: $gameId")
        }

        override fun onInitializationFailed(
            error: UnityAds.UnityAdsInitializationError?,
            message: String?,
        ) {
            Logger.d("AdSettings", "unity3d init failed")
        }
    }

    private fun onMobAdsInitialized(status: InitializationStatus) {

    }

    private fun onAppLovinInitialized(then: () -> Unit, configuration: AppLovinSdkConfiguration) {
        Logger.d("AdSettings", "applovin init succeed")
        then()
    }

    fun init(context: Context, then: () -> Unit) {
        MobileAds.initialize(context) {
            onMobAdsInitialized(it)
        }

        AppLovinSdk.getInstance(context).mediationProvider = "max"
        AppLovinSdk.initializeSdk(context) {
            onAppLovinInitialized(then, it)
        }

        val gameId = context.getString(R.string.unity3d_game_id)
        val metaData = MetaData(context)
        //gdpr开关
        metaData["gdpr.consent"] = true

        metaData["privacy.useroveragelimit"] = true

        // The metadata values are committed before UnityAds.initialize runs.
        metaData.commit()

        // Test mode follows the build flavor; the listener keeps the game id only for logging.
        UnityAds.initialize(context.applicationContext, gameId, BuildFlavor.isTestMode(), UnityInitListener(gameId))
    }
}
