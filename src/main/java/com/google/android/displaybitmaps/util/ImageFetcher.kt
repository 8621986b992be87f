/*
 * Starts Glide image loads into an ImageView from a string URI, adding the width, height and
 * uniform values held by ImageResizer as query parameters. Construction only logs an error when no
 * network is active and does not block later loads. When a placeholder is used, the view is
 * switched to FIT_XY while loading and its earlier scale type is saved in a view tag. A request
 * listener then puts that scale type back when the load succeeds or fails. Because the saved tag
 * is read before the current scale type, a reused view keeps its first scale type across repeated
 * loads.
 */
package com.google.android.displaybitmaps.util

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.displaybitmaps.R

class ImageFetcher constructor(context: Context, imageWidth: Int, imageHeight: Int) :
    ImageResizer(context, imageWidth, imageHeight) {

    init {
        init(context)
    }

    /**
     * With width 0, no width parameter and no uniform flag are added, so only the height reaches
     * the URI.
     */
    constructor(context: Context, height: Int) : this(context, 0, height)

    @JvmOverloads
    fun loadImage(
        data: Any?,
        imageView: ImageView?,
        placeholder: Boolean = true
    ) {
        // A null data value or view is ignored, and an empty string starts no load.
        if (data == null || imageView == null) return
        if ((data as String).length > 0) {
            try {
                val url =
                    Uri.parse(data)
                        .buildUpon()
                // Zero sizes are left out of the URI. For example, width 200 and height 0 turn
                // a.png into a.png?width=200 with no uniform parameter.
                if (imageWidth != 0) {
                    url.appendQueryParameter("width", imageWidth.toString())
                }
                if (imageHeight != 0) {
                    url.appendQueryParameter("height", imageHeight.toString())
                }
                // uniform is sent only when both dimensions are positive.
                if (imageWidth > 0 && imageHeight > 0) {
                    url.appendQueryParameter("uniform", mUniform)
                }

                val dataString = url.toString()

                val drawableRequest = Glide.with(mContext).load(dataString)

                // The placeholder and listener must be attached before into() starts the request.
                setupPlaceholder(placeholder, imageView, drawableRequest)
                drawableRequest.into(imageView)

            } catch (e: IllegalArgumentException) {
                // Bad input to the URI builder is logged as a warning, and any other failure is
                // logged as an error; in both cases no load takes place.
                Log.w(TAG, e)
            } catch (e: Exception) {
                Log.e(TAG, "Exception while building URI.", e)
            }
        }
    }

    private fun checkConnection(context: Context) {
        val cm =
            context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting) {
            Log.e(TAG, "checkConnection - no connection found")
        }
    }

    private fun init(context: Context) {
        checkConnection(context)
    }

    private fun setupPlaceholder(
        setPlaceholder: Boolean,
        imageView: ImageView,
        drawableRequest: RequestBuilder<Drawable>
    ) {
        // A tag saved by an earlier load wins over the current scale type, which may still be
        // FIT_XY from that load.
        val orgScaleType: ImageView.ScaleType =
            (imageView.getTag(
                R.id.original_scale_type
            )
                    as? ImageView.ScaleType)
                ?: imageView.scaleType
        // A resource id placeholder takes precedence over a bitmap. With neither one set, no
        // placeholder is used and the scale type is left as it is.
        if (mLoadingResource != 0 && setPlaceholder) {
            storeOriginalScaleTypeAndSetFITXY(imageView, orgScaleType)
            drawableRequest.placeholder(mLoadingResource)
        } else if (mLoadingBitmap != null && setPlaceholder) {
            storeOriginalScaleTypeAndSetFITXY(imageView, orgScaleType)
            drawableRequest.placeholder(
                BitmapDrawable(mContext.resources, mLoadingBitmap)
            )
        }

        // The listener is added whenever placeholders are requested, even if none was set; in that
        // case it only reapplies the unchanged scale type.
        if (setPlaceholder) {
            drawableRequest.addListener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    try {
                        Log.e(
                            TAG, "Glide image load exception: $e"
                        )
                        imageView.scaleType = orgScaleType
                    } catch (ex: NullPointerException) {
                        Log.e(TAG, "failed to set placeholder", ex)
                    }
                    // Returning false lets Glide continue its default handling of the failure.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    try {
                        imageView.scaleType = orgScaleType
                    } catch (ex: NullPointerException) {
                        Log.e(TAG, "failed to set placeholder", ex)
                    }
                    // Returning false lets Glide set the loaded drawable on the target itself.
                    return false
                }
            })
        }
    }

    private fun storeOriginalScaleTypeAndSetFITXY(
        imageView: ImageView,
        orgScaleType: ImageView.ScaleType
    ) {
        // A view that is already FIT_XY is left alone and no tag is written, so a later load reads
        // FIT_XY as the original.
        if (orgScaleType != ImageView.ScaleType.FIT_XY) {
            imageView.setTag(
                R.id.original_scale_type,
                orgScaleType
            )
            imageView.scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    companion object {
        private const val TAG = "ImageFetcher"
    }
}
