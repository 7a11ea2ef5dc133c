// Stand-in for Google Mobile Ads initialization types: a fixed adapter status map.
package com.google.android.gms.ads.initialization

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

class InitializationStatus(val adapterStatusMap: Map<String, AdapterStatus>)

class AdapterStatus(val description: String, val latency: Int)
