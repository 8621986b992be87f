package fi.lanrovia.hbx.api.client.ui.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Custom gesture listener for single tap.<br>
 * <br>
 * Used in {@link RecyclerItemClickListener}.
 *
 */
public final class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Returning true makes GestureDetector.onTouchEvent report the tap, which
     * RecyclerItemClickListener treats as a click.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
