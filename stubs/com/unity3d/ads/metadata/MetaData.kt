// Stand-in for Unity Ads MetaData: values staged per instance, copied to a shared map on commit.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context) {
    private val staged = mutableMapOf<String, Any>()

    operator fun set(key: String, value: Any) {
        staged[key] = value
    }

    fun commit() {
        committed.putAll(staged)
    }

    companion object {
        /** Every value committed so far. */
        val committed = mutableMapOf<String, Any>()
    }
}
