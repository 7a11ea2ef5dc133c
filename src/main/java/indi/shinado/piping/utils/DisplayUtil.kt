/*
 * Rounds dp times density, so 1 dp at density 2.75 gives 3 px.
 */
package indi.shinado.piping.utils

import android.content.Context

object DisplayUtil {
    fun dip2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
