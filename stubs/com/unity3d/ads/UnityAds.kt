// Stand-in for Unity Ads: initialization answers on the main looper; no network.
package com.unity3d.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.unity3d.ads.metadata.MetaData

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?)
}

object UnityAds {
    enum class UnityAdsInitializationError { INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED }

    var gameId: String? = null
        private set
    var testMode = false
        private set

    /** Copy of MetaData.committed when initialize was called. */
    var metadataAtInit: Map<String, Any> = emptyMap()
        private set
    var isInitialized = false
        private set

    /** An empty gameId fails with INVALID_ARGUMENT. */
    fun initialize(context: Context, gameId: String, testMode: Boolean, listener: IUnityAdsInitializationListener?) {
        this.gameId = gameId
        this.testMode = testMode
        metadataAtInit = MetaData.committed.toMap()
        Handler(Looper.getMainLooper()).post {
            if (gameId.isEmpty()) {
                listener?.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "empty game id")
            } else {
                isInitialized = true
                listener?.onInitializationComplete()
            }
        }
    }

    /** For tests: clears the recorded state and the committed metadata. */
    fun reset() {
        gameId = null
        testMode = false
        metadataAtInit = emptyMap()
        isInitialized = false
        MetaData.committed.clear()
    }
}
