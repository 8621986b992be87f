package com.google.android.displaybitmaps.util

import android.content.Context
import android.graphics.Bitmap

/**
 * Base of the image loaders: holds the placeholder shown while an image loads.
 */
open class ImageWorker(context: Context) {

    /**
     * A drawable resource; 0 means none.
     */
    protected var mLoadingResource: Int = 0

    protected var mLoadingBitmap: Bitmap? = null

    fun setLoadingImage(resId: Int) {
        mLoadingResource = resId
    }
}
