/*
 * Reads the app's own versionName once and uses an empty string when none is set.
 */
package indi.shinado.piping.pipes

import android.content.Context

class SystemInfo(context: Context) {
    val versionName: String = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
