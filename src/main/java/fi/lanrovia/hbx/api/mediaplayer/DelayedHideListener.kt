/*
 * Keeps the player chrome in step with system UI visibility: the controller's overlay frame, the
 * given view and the action bar are shown or hidden together, and the per-second timer starts or
 * stops. On large screens the view slides down out of sight instead. During first launch, showing
 * also re-arms the auto-hide.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.view.View
import android.view.ViewGroup
import fi.lanrovia.hbx.api.client.util.SystemUiHider

class DelayedHideListener(private val controller: LanroviaPlaybackController,
                          val view: View) : SystemUiHider.OnVisibilityChangeListener {

    /**
     * Platform short animation time in milliseconds, read once at construction.
     */
    private val animDuration = controller.activity.resources.getInteger(android.R.integer.config_shortAnimTime)
    var hiddenTranslation = 0

    override fun onVisibilityChange(visible: Boolean) {
        controller.videoOverlayFrame?.apply {
            visibility = if (visible) View.VISIBLE else View.GONE
            bringToFront()
        }

        view.bringToFront()

        if (!controller.largeScreen) {
            view.visibility = if (visible) View.VISIBLE else View.GONE
        } else {
            val height = view.measuredHeight
            val bottomMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            // Computed on each change, so it follows the current measured height; e.g. a 120 px
            // view with a 16 px bottom margin moves down 136 px.
            hiddenTranslation = height + bottomMargin

            view?.animate()
                    ?.translationY(if (visible) 0f else hiddenTranslation.toFloat())
                    ?.setDuration(animDuration.toLong())
                    ?.start()
        }

        controller.actionBar?.also { value ->
            if (visible) {
                value.show()
            } else {
                value.hide()
            }
        }

        // While first launch is set, showing schedules a hide after 3000 ms and hiding cancels any
        // pending one.
        if (controller.firstLaunch) {
            if (visible) {
                controller.scheduleDelayedHide(AUTO_HIDE_DELAY_AFTER_USER_INPUT_MILLIS)
            } else {
                controller.cancelDelayedHide()
            }
        }

        if (visible) {
            controller.startSecTimer()
        } else {
            controller.stopSecTimer()
        }
    }

    companion object {

        private val AUTO_HIDE_DELAY_AFTER_USER_INPUT_MILLIS = 3000
    }
}
