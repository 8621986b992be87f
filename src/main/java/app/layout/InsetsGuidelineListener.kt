/*
 * Serves two unrelated callbacks from one object, casting the untyped constructor values to
 * whatever the called method needs. As a ListenerSet event, it hands a DRM session manager error
 * to each analytics listener. As an insets listener, it moves a guideline so that it sits clear of
 * the system bars. Building the object with the wrong pair of values fails only when the callback
 * runs.
 */
package app.layout

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import fi.lanrovia.hbx.api.client.util.Direction
import java.io.Serializable

/**
 * Shared by two callbacks: as a listener event, [target] is the event time and [payload] the DRM error;
 * as an insets listener, [target] is the constraint layout and [payload] the guideline direction.
 */
class InsetsGuidelineListener(private val target: Any, private val payload: Serializable) :
    ListenerSet.Event<AnalyticsListener>, OnApplyWindowInsetsListener {

    override fun invoke(listener: AnalyticsListener) {
        // Each cast throws ClassCastException if the object was built for the insets role.
        listener.onDrmSessionManagerError(target as AnalyticsListener.EventTime, payload as Exception)
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val constraintLayout = target as ConstraintLayout
        val direction = payload as Direction
        val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

        val constraintSet = ConstraintSet()
        // Cloning copies the layout's current constraints, so applyTo changes only this guideline
        // and leaves the rest as they were.
        constraintSet.clone(constraintLayout)

        // v.id is used as the guideline id, so this listener must be set on the guideline itself.
        // TOP and LEFT measure from the start edge and BOTTOM and RIGHT from the end; for example,
        // a 48 px status bar puts a TOP guideline 48 px from the top.
        when (direction) {
            Direction.TOP -> constraintSet.setGuidelineBegin(v.id, systemBarsInsets.top)
            Direction.BOTTOM -> constraintSet.setGuidelineEnd(v.id, systemBarsInsets.bottom)
            Direction.LEFT -> constraintSet.setGuidelineBegin(v.id, systemBarsInsets.left)
            Direction.RIGHT -> constraintSet.setGuidelineEnd(v.id, systemBarsInsets.right)
            else -> {}
        }

        constraintSet.applyTo(constraintLayout)
        // The insets are returned unchanged, so they are not consumed.
        return insets
    }
}
