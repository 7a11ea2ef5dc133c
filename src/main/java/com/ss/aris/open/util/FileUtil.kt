/*
 * Reads a whole asset file as text, returning null when the file cannot be opened or read.
 */
package com.ss.aris.open.util

import android.content.Context
import java.io.IOException

object FileUtil {
    fun getStringFromAssets(context: Context, fileName: String): String? = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        null
    }
}
