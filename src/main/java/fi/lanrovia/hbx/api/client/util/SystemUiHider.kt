package fi.lanrovia.hbx.api.client.util

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation bar. Use `getInstance` to obtain an
 * instance of this class.
 */
abstract class SystemUiHider(mActivity: AppCompatActivity, mAnchorView: View) {
    /**
     * The activity whose window's system UI should be controlled by this class.
     */
    var mActivity: AppCompatActivity

    /**
     * The anchor view used to control the system UI.
     */
    var mAnchorView: View

    /**
     * The current UI hider callback.
     */
    @JvmField
    var mOnVisibilityChangeListener: OnVisibilityChangeListener? = sDummyListener

    /**
     * Sets up the system UI hider.
     */
    abstract fun setup()

    /**
     * Returns whether or not the system UI is visible.
     */
    abstract fun isVisible(): Boolean

    /**
     * Hide the system UI.
     */
    abstract fun hide()

    /**
     * Show the system UI.
     */
    abstract fun show()

    /**
     * Toggle the visibility of the system UI.
     */
    fun toggle() {
        // The choice depends only on the subclass's current isVisible value.
        if (isVisible()) {
            hide()
        } else {
            show()
        }
    }

    /**
     * Registers a simple callback to be invoked when the system UI visibility
     * changes.
     */
    fun setOnVisibilityChangeListener(listener: OnVisibilityChangeListener?) {
        // Null falls back to the no-op listener, so through this setter the field never becomes
        // null. The field itself is public and can still be set to null directly.
        mOnVisibilityChangeListener = listener ?: sDummyListener
    }

    interface OnVisibilityChangeListener {
        /**
         * Called when the system UI visibility has changed.
         *
         * @param visible True if the system UI is visible.
         */
        fun onVisibilityChange(visible: Boolean)
    }

    companion object {
        const val FLAG_HIDE_NAVIGATION: Int = 6
        private val sDummyListener: OnVisibilityChangeListener = object : OnVisibilityChangeListener {
            override fun onVisibilityChange(visible: Boolean) {
            }
        }

        /**
         * Creates and returns an instance of [SystemUiHider], which is a
         * [SystemUiHiderImpl].
         *
         * @param activity The activity whose window's system UI should be
         * controlled by this class.
         * @param anchorView The anchor view used to control the system UI.
         */
        @JvmStatic
        fun getInstance(activity: AppCompatActivity, anchorView: View): SystemUiHider {
            // SystemUiHiderImpl is the only implementation this factory ever returns.
            return SystemUiHiderImpl(activity, anchorView)
        }
    }

    /**
     * Constructor not intended to be called by clients. Use
     * [SystemUiHider.getInstance] to obtain an instance.
     */
    init {
        // Both properties are public vars, so callers can still replace them after construction.
        this.mActivity = mActivity
        this.mAnchorView = mAnchorView
    }
}
