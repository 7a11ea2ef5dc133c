/*
 * Builds the Play store details page address for a package name.
 */
package market

import android.content.Context

object MarketLinks {
    fun getAppLink(context: Context, packageName: String) = "https://play.google.com/store/apps/details?id=$packageName"
}
