package com.ss.common

import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * Shows images by uri: "drawable://<id or name>" from the app's resources, absolute file paths and
 * other uris through Universal-Image-Loader. A null or empty uri clears the view.
 */
class WrapImageLoader private constructor() {

    fun displayImage(uri: String?, view: ImageView) {
        if (uri.isNullOrEmpty()) return view.setImageDrawable(null)
        if (uri.startsWith(DRAWABLE)) {
            val name = uri.substring(DRAWABLE.length)
            view.setImageResource(name.toIntOrNull() ?: view.resources.getIdentifier(name, "drawable", view.context.packageName))
            return
        }
        val loader = ImageLoader.getInstance()
        if (!loader.isInited) loader.init(ImageLoaderConfiguration.createDefault(view.context.applicationContext))
        loader.displayImage(if (uri.startsWith("/")) "file://$uri" else uri, view)
    }

    companion object {
        private const val DRAWABLE = "drawable://"
        private val instance = WrapImageLoader()

        fun getInstance() = instance
    }
}
