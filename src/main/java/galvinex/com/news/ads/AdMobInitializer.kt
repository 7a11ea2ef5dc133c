/*
 * Starts the Mobile Ads SDK and logs each adapter's status once it reports, then hands off to
 * AdSdkInitializer, which owns the completion callback.
 */
package galvinex.com.news.ads

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.ss.common.Logger

object AdMobInitializer {

    private fun logAdapterStatus(s: InitializationStatus) {
        for (adapter in s.adapterStatusMap.keys) {
            // The key comes from the same map's key set, so the lookup finds a value.
            val status = s.adapterStatusMap[adapter]!!
            Logger.d("AdSettings",
                String.format(
                    "openAd, Adapter name: %s, Description: %s, Latency: %d", adapter,
                    status.description, status.latency
                ))
        }
    }

    fun init(context: Context, then: () -> Unit) {
        MobileAds.initialize(context) {
            logAdapterStatus(it)
        }

        // then is not awaited here; it runs when AdSdkInitializer reports AppLovin ready.
        AdSdkInitializer.init(context, then)
    }
}
