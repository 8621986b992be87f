/*
 * Checks whether the device runs in television UI mode and loads remote background images into a
 * Leanback BackgroundManager. setBackground adds the requested width and a blur value from
 * resources to the image URI as query parameters. Glide then loads that URI center-cropped at the
 * given size and gives the resulting drawable to the manager. A null manager makes the call do
 * nothing, and a null URI clears the current background bitmap.
 */
package fi.lanrovia.hbx.api.client.util

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.leanback.app.BackgroundManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import fi.lanrovia.hbx.api.client.R

object AndroidTvUtil {

    fun isTVDevice(context: Context): Boolean {
        val uiModeManager: UiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Returns true only for the television mode type; every other UI mode type, such as normal
        // or car, gives false.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    fun setBackground(context: Context, backgroundManager: BackgroundManager?, url: Uri?, width: Int, height: Int) {
        if (backgroundManager == null) {
            return
        }
        // The default drawable is resolved before the URI check. It is used only as Glide's
        // fallback and error image.
        val defaultDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.tv_default_background)
        val blur: Int = context.resources.getInteger(R.integer.tv_background_blur)

        if (url == null) {
            // A missing URI removes the background image instead of loading anything, so no Glide
            // request is made.
            backgroundManager.setBitmap(null)
            return
        }

        // The width and blur parameters are appended after any query the URI already has, so
        // existing parameters are kept.
        val backUri = url.buildUpon()
                .appendQueryParameter("width", width.toString())
                .appendQueryParameter("blur", blur.toString())
                .build()

        Glide.with(context)
                .load(backUri)
                .centerCrop()
                .fallback(defaultDrawable)
                .error(defaultDrawable)
                .into(object : SimpleTarget<Drawable>(width, height) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // A successful load replaces the manager's current drawable with the
                        // loaded image.
                        backgroundManager.drawable = resource
                    }
                })
    }
}
