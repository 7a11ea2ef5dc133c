// Stand-in for Google Mobile Ads native ads (not served): plain asset holders and a FrameLayout ad view.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * setNativeAd only stores the ad, without the click and impression tracking that the SDK wires to
 * the registered asset views.
 */
class NativeAd(
    val headline: String?,
    val body: String?,
    val starRating: Double?,
    val callToAction: String?,
    val icon: Image?,
) {
    /** True once [destroy] was called. */
    var destroyed = false
        private set

    fun destroy() {
        destroyed = true
    }

    abstract class Image {
        abstract val uri: Uri?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class NativeAdOptions private constructor() {
    class Builder {
        fun build(): NativeAdOptions = NativeAdOptions()
    }
}

class NativeAdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    constructor(context: Context) : this(context, null)

    var headlineView: View? = null
    var bodyView: View? = null
    var starRatingView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    private var boundAd: NativeAd? = null

    fun setNativeAd(ad: NativeAd) {
        boundAd = ad
    }

    fun getNativeAd(): NativeAd? = boundAd
}
