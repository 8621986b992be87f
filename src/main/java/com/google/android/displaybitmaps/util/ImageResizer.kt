/*
 * Holds the requested width and height and the uniform flag, which ImageFetcher turns into URI
 * query parameters; no pixels are resized here.
 */
package com.google.android.displaybitmaps.util

import android.content.Context

/**
 * Doesn't do actual resizing. Just sets uri parameters.
 */
open class ImageResizer : ImageWorker {

    var imageWidth = 0
    var imageHeight = 0
    var mUniform = "true"
    var mContext: Context

    constructor(context: Context, imageWidth: Int, imageHeight: Int) : super(context) {
        setImageSize(imageWidth, imageHeight)
        mContext = context
    }

    /**
     * A single size is taken as a height, with width 0.
     */
    constructor(context: Context, imageSize: Int) : super(context) {
        setImageSize(imageSize)
        mContext = context
    }

    fun setImageSize(height: Int) {
        setImageSize(0, height)
    }

    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
    }

    /**
     * The flag is stored as the text "true" or "false" because it is sent as a query value.
     */
    fun setUniform(uniform: Boolean) {
        mUniform =
            if (uniform) "true"
            else "false"
    }

    companion object {
        private const val TAG = "ImageResizer"
    }
}
