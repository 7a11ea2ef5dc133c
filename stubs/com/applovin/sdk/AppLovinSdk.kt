// Stand-in for the AppLovin SDK: initialization answers on the main looper; no network.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper

class AppLovinSdkConfiguration(val mediationProvider: String?)

class AppLovinSdk private constructor() {
    var mediationProvider: String? = null

    /** Set when initializeSdk has answered. */
    var isInitialized = false
        private set

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    companion object {
        private var instance = AppLovinSdk()

        fun getInstance(context: Context): AppLovinSdk = instance

        fun initializeSdk(context: Context, listener: SdkInitializationListener) {
            val sdk = instance
            Handler(Looper.getMainLooper()).post {
                sdk.isInitialized = true
                listener.onSdkInitialized(AppLovinSdkConfiguration(sdk.mediationProvider))
            }
        }

        /** For tests: a fresh instance. */
        fun reset() {
            instance = AppLovinSdk()
        }
    }
}
