/*
 * Drag listener for a drop target that accepts only plain-text drags and hands the drop to a
 * subclass. On drag start and end it resets the action bar background through the activity's
 * scroll delegate if one exists, and on enter or exit it recolours the target and swaps its
 * iv_drop_target image between on and off icons. The first drop calls onPush, and the pushed flag
 * stops later drops on the same listener instance from pushing again.
 */
package fi.lanrovia.hbx.api.client.ui.listener;

import android.content.ClipDescription;
import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.OnScrollDelegate;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

/**
 * Abstract base class accepting the DragEvent to be pushed to the device.
 *
 */
public abstract class AbstractPushEventListener implements View.OnDragListener {
    public static final String TAG = "AbstractPushEventListener";
    public final DataAccessActivity activity;
    /**
     * May be null, which is why both uses check it.
     */
    public final OnScrollDelegate scrollDelegate;

    /**
     * Set on the first drop and not cleared by this class, so later drops on the same instance are
     * ignored.
     */
    public boolean pushed = false;

    public AbstractPushEventListener(@NonNull DataAccessActivity activity) {
        this.activity = activity;
        this.scrollDelegate = activity.getScrollActivityDelegate();
    }

    /**
     * Gives subclasses the activity, which IntentPushEventListener also uses as the task callback.
     */
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                if (event.getClipDescription()
                        .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    if (scrollDelegate != null) {
                        scrollDelegate.resetActionbarBackground();
                    }
                } else {
                    // Returning false at drag start tells Android this view wants no further
                    // events for this drag.
                    return false;
                }
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                // The target view must contain an ImageView with id iv_drop_target, or the cast
                // and call fail.
                v.setBackgroundColor(activity.getResources().getColor(R.color.drag_entered));
                ((ImageView) v.findViewById(R.id.iv_drop_target)).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.push_to_tv_on));
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                v.setBackgroundColor(activity.getResources().getColor(R.color.drag_exited));
                ((ImageView) v.findViewById(R.id.iv_drop_target)).setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.push_to_tv_off));
                break;

            case DragEvent.ACTION_DROP:
                if (!pushed) {
                    pushed = true;
                    onPush();
                }
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                if (scrollDelegate != null) {
                    scrollDelegate.resetActionbarBackground();
                }
                break;

            default:
                break;
        }
        // Every event other than a rejected drag start reports handled.
        return true;
    }

    /**
     * Called when pushing event to the corresponding device.
     */
    public abstract void onPush();
}
