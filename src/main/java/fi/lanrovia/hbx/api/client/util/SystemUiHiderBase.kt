package fi.lanrovia.hbx.api.client.util

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * A base implementation of [SystemUiHider]. Tracks the visibility state and
 * notifies the visibility change listener on show and hide.
 */
internal open class SystemUiHiderBase
(activity: AppCompatActivity, anchorView: View) : SystemUiHider(activity, anchorView) {
    /**
     * Whether or not the system UI is visible.
     */
    open var visible = true

    /**
     * A listener for changes on the windows system UI.
     */
    var mSystemUiVisibilityChangeListener: View.OnSystemUiVisibilityChangeListener = UiVisibilityListener()

    // Listeners are notified before [visible] changes, so isVisible() called inside the callback
    // still reports the old state.
    @Suppress("DEPRECATION")
    override fun hide() {
        mOnVisibilityChangeListener?.onVisibilityChange(false)
        visible = false
    }

    override fun isVisible(): Boolean {
        return visible
    }

    // System UI changes reach [mSystemUiVisibilityChangeListener] only after this has run on the
    // anchor view.
    override fun setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(mSystemUiVisibilityChangeListener)
    }

    @Suppress("DEPRECATION")
    override fun show() {
        mOnVisibilityChangeListener?.onVisibilityChange(true)
        visible = true
    }

    // A value of 0 sets no flags, so the system bars stay in their normal visible state.
    companion object {
        /**
         * Default flags for [View.setSystemUiVisibility].
         */
        const val defaultFlags = 0
    }
}
