/*
 * Loads an AdMob native ad and builds a small template view for it. init builds an AdLoader whose
 * callbacks store the ad and notify the listener, loadAd starts a request, and createAdView binds
 * the stored ad's headline, body, rating, call to action and icon into an inflated NativeAdView.
 * The destroyed flag makes ads that arrive after destroy get destroyed at once instead of kept.
 */
package galvinex.com.news.ads.admob

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.common.ads.INativeBannerAd
import galvinex.com.news.ads.R

class AdmobNativeBanner : INativeBannerAd {
    private var listener: INativeBannerAd.Listener? = null
    private var adLoader: AdLoader? = null
    private var nativeAd: NativeAd? = null
    /**
     * Once true it stays true; the instance does not accept ads again.
     */
    private var destroyed = false

    private fun log(s: String) {
        Logger.d("AdmobNativeBanner", s)
    }

    override fun init(context: Context, id: String) {
        log("init: $id")
        adLoader = AdLoader.Builder(context, id)
            .forNativeAd { ad: NativeAd ->
                if (destroyed) {
                    ad.destroy()
                    return@forNativeAd
                }

                log("ad loaded")
                nativeAd = ad
                // The listener may be unset when the ad arrives; the stored ad then stays
                // available for a later createAdView.
                listener?.onLoaded(this)

            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    log("ad loaded failed: ${loadAdError.message}")
                    listener?.onFailed(this@AdmobNativeBanner, loadAdError.message)
                }
            })
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()
    }

    override fun loadAd() {
        log("load ad")
        // Requires init first; adLoader is null before it and the non-null assertion throws.
        adLoader!!.loadAd(AdRequest.Builder().build())
    }

    override fun setListener(l: INativeBannerAd.Listener?) {
        listener = l
    }

    override fun createAdView(context: Context, onImpression: () -> Unit): View? {
        log("display")

        // Returns null until an ad has loaded, so callers must handle a missing view.
        val ad = nativeAd ?: return null
        val view = LayoutInflater.from(context).inflate(R.layout.gnt_small_template_view, null) as NativeAdView

        val title = view.findViewById<TextView>(R.id.primary)
        title.text = ad.headline
        view.headlineView = title

        val info = view.findViewById<TextView>(R.id.secondary)
        info.text = ad.body
        view.bodyView = info

        val rate = view.findViewById<RatingBar>(R.id.rating_bar)
        // With no star rating the bar shows 5 stars.
        rate.rating = ad.starRating?.toFloat() ?: 5f
        view.starRatingView = rate

        val action = view.findViewById<TextView>(R.id.cta)
        action.text = ad.callToAction
        view.callToActionView = action

        val icon = view.findViewById<ImageView>(R.id.icon)
        // The string is null when the ad has no icon.
        val uri = ad.icon?.uri?.toString()
        log("icon -> $uri")

        WrapImageLoader.getInstance().displayImage(uri, icon)
        view.iconView = icon

        // Called last, once every asset view has been assigned, so the ad is bound to the full
        // set.
        view.setNativeAd(ad)
        return view
    }

    /**
     * The flag is set first, so ads delivered after this are rejected by the check in init.
     */
    override fun destroy() {
        destroyed = true
        nativeAd?.destroy()
    }
}
