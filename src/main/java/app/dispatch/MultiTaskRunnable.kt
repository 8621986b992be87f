/*
 * Runs one of four callbacks chosen by kind, and casts target and payload to the types that branch
 * needs. Kind 0 sets or clears view tags on an array of views for a ViewTransition. Kind 1
 * forwards a provider-enabled event for a provider name. Kind 2 passes a new WindowLayoutInfo to a
 * consumer. Any other kind reports enabled video decoder counters. If kind does not match the
 * argument types, the cast fails with ClassCastException.
 */
package app.dispatch

import android.view.View
import androidx.constraintlayout.motion.widget.ViewTransition
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.location.LocationManagerCompat
import androidx.window.layout.SidecarWindowBackend
import androidx.window.layout.WindowLayoutInfo
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoRendererEventListener

// Runnable that performs one of several small tasks selected by [kind],
// using [target] and [payload] as its inputs.
class MultiTaskRunnable(
    private val kind: Int,
    private val target: Any,
    private val payload: Any,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val action = target as ViewTransition
                val mViewList = payload as Array<View>
                val TAG = action
                run {
                    // The two tag steps are independent. When both ids are set, every view is
                    // stamped first and then has the second tag cleared.
                    if (TAG.p != ConstraintLayout.LayoutParams.UNSET) {
                        for (v in mViewList) {
                            // Each view gets its own System.nanoTime call, so views in one run
                            // carry close but not identical values.
                            v.setTag(TAG.p, System.nanoTime())
                        }
                    }
                    if (TAG.q != ConstraintLayout.LayoutParams.UNSET) {
                        // clear the tag on every view
                        for (v in mViewList) {
                            v.setTag(TAG.q, null)
                        }
                    }
                }
            }
            1 -> {
                val listenerTransport = target as LocationManagerCompat.l_2
                val provider = payload as String
                    run {
                        val wrapped: LocationManagerCompat.k_2? = listenerTransport.a
                        // Nothing is forwarded when the wrapped value is null.
                        if (wrapped != null) wrapped.b.onProviderEnabled(provider)
                    }
            }
            2 -> {
                val windowLayoutChangeCallbackWrapper = target as SidecarWindowBackend.WindowLayoutChangeCallbackWrapper
                val newLayoutInfo = payload as WindowLayoutInfo
                    run {
                        val consumer = windowLayoutChangeCallbackWrapper.c
                        consumer.accept(newLayoutInfo)
                    }
            }
            else -> {
                val eventDispatcher = target as VideoRendererEventListener.EventDispatcher
                val counters = payload as DecoderCounters
                // Util.castNonNull only removes the nullable type and does no check, so a null
                // value reaches the onVideoEnabled call.
                Util.castNonNull(eventDispatcher.b).onVideoEnabled(counters)
            }
        }
    }
}
