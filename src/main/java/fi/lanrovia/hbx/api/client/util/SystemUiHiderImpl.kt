/*
 * Drives immersive full-screen mode through the anchor view. Each of hide and show first writes a
 * set of system UI flags to the view. It then calls the base class, which notifies the visibility
 * listener and updates the visible state.
 */
package fi.lanrovia.hbx.api.client.util

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * An extension to [SystemUiHiderBase] that applies immersive sticky
 * system UI flags to the anchor view on show and hide.
 */
internal class SystemUiHiderImpl
(activity: AppCompatActivity, anchorView: View) : SystemUiHiderBase(activity, anchorView) {

    @Suppress("DEPRECATION")
    override fun hide() {
        // Low profile and a hidden navigation bar, with immersive sticky, let the bars reappear
        // briefly on a swipe without leaving this mode.
        mAnchorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        super.hide()
    }

    override fun setup() {
        super.setup()
        mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener)
    }

    @Suppress("DEPRECATION")
    override fun show() {
        // Keeps the stable and hide-navigation layout flags from hide, so content laid out behind
        // the navigation bar does not shift when the bars return.
        mAnchorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        super.show()
    }

    companion object
}
