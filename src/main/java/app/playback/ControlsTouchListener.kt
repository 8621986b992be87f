/*
 * Touch listener for the playback controls. While the system UI is showing on the first launch,
 * each touch schedules a delayed hide. It then chooses by view id whether the touch is consumed
 * here or passed on to the view.
 */
package app.playback

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.naszawizja.R

internal class ControlsTouchListener (
        private val controller: LanroviaPlaybackController
    ): View.OnTouchListener {

        /**
         * No performClick call is made, so the accessibility lint warning is suppressed.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Both conditions must hold: a null hider or a later launch skips scheduling the
            // delayed hide with 3000.
            if (controller.systemUiHider?.isVisible() == true && controller.firstLaunch) {
                controller.scheduleDelayedHide(3000)
            }

            // Returning false leaves the touch unconsumed, so these six views still handle it
            // themselves. Any other view id falls through to true, and its own touch handling does
            // not run.
            when (view.id){
                R.id.iv_live -> return false
                R.id.iv_pause_live -> return false
                R.id.hlist_live_tv -> return false
                R.id.channel_categories_container -> {
                    return false
                }
                R.id.generic_recycler_view -> {
                    return false
                }
                R.id.tv_current_program_detail -> {
                    return false
                }
            }

            return true
        }
    }
