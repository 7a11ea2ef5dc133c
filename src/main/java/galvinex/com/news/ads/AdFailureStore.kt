/*
 * Keeps ad counters in a private preferences file: a shared failure count that callers raise and
 * reset, and one counter per id under a prefixed key.
 */
package galvinex.com.news.ads

import android.content.Context
import android.content.SharedPreferences

class AdFailureStore(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE)

    fun getFailedCount() = prefs.getInt("adFailedCounting", 0)

    /**
     * Returns the value before the increment, so the first call for an id gives 0.
     */
    fun getAndIncrementCount(id: String): Int {
        val k = "_t_$id"
        val value = prefs.getInt(k, 0)
        prefs.edit().putInt(k, value + 1).apply()
        return value
    }

    fun incrementFailedCount() {
        val count = getFailedCount()
        prefs.edit().putInt("adFailedCounting", count + 1).apply()
    }

    fun resetFailedCount() {
        prefs.edit().putInt("adFailedCounting", 0).apply()
    }
}
