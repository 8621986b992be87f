package fi.lanrovia.hbx.api.client.ui.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Class for RecyclerView item listener.
 *
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public GestureDetector gestureDetector;
    public final OnItemClickListener listener;

    /**
     * Creates a new instance of RecyclerItemClickListener.
     *
     * @param context
     *            Context for the gesture detector.
     * @param listener
     *            OnItemClickListener for this item listener.
     */
    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // SingleTapListener makes the detector report true only for a tap-up.
        gestureDetector = new GestureDetector(context, new SingleTapListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // A click fires only when a tap lands over a child. Returning false never steals events,
        // so scrolling still works.
        View child = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            // This is the layout position, which can differ from the adapter position while a
            // layout update is pending.
            listener.onItemClick(child, view.getChildLayoutPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        // Not used
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean canIntercept) {
        // Not used
    }

    /**
     * Interface for RecyclerViews clicked item listener.
     *
     *
     */
    public interface OnItemClickListener {
        /**
         * Callback for clicking a single item in RecyclerView.
         *
         * @param view
         *            Clicked view.
         * @param position
         *            Position of the clicked view.
         */
        void onItemClick(View view, int position);
    }

}
