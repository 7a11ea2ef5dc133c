// Stand-in for MultiPicker's ImagePicker: a GET_CONTENT intent whose result becomes a local file path.
package com.kbeanie.multipicker.api

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File
import java.io.IOException

class ImagePicker(private val activity: Activity) {
    private var callback: ImagePickerCallback? = null
    private var generateMetadata = true
    private var generateThumbnails = true

    fun setImagePickerCallback(cb: ImagePickerCallback) {
        callback = cb
    }

    /** Stored only: this stand-in never makes metadata. */
    fun shouldGenerateMetadata(b: Boolean) {
        generateMetadata = b
    }

    /** Stored only: this stand-in never makes thumbnails. */
    fun shouldGenerateThumbnails(b: Boolean) {
        generateThumbnails = b
    }

    fun pickIntent(): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)

    /** A file Uri gives its path; any other Uri is copied into the cache dir first. */
    fun submit(data: Intent) {
        val uri = data.data
        val path = try {
            when {
                uri == null -> throw IOException("no image Uri")
                uri.scheme == ContentResolver.SCHEME_FILE -> uri.path ?: throw IOException("no path in $uri")
                else -> File(activity.cacheDir, uri.lastPathSegment ?: "image").also { file ->
                    val input = activity.contentResolver.openInputStream(uri) ?: throw IOException("cannot open $uri")
                    input.use { i -> file.outputStream().use { i.copyTo(it) } }
                }.path
            }
        } catch (e: IOException) {
            callback?.onError(e.message ?: e.toString())
            return
        }
        callback?.onImagesChosen(listOf(ChosenImage(path)))
    }
}
