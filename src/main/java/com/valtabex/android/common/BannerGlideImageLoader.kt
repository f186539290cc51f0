/*
 * Lets the banner widget load each picture through the shared Glide helper, loadImage.
 */
package com.valtabex.android.common

import android.content.Context
import android.widget.ImageView
import com.youth.banner.loader.ImageLoader

/** Loads the banner's pictures with Glide. */
class BannerGlideImageLoader : ImageLoader() {
    override fun displayImage(context: Context, path: Any?, imageView: ImageView) {
        // The path must be a String or null; any other type fails this cast.
        loadImage(path as String?, imageView)
    }
}
