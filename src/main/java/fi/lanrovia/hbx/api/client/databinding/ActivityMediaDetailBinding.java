/*
 * Binds the media detail layout: a ConstraintLayout root, the actionbarGradient1 and
 * actionbarGradient2 FrameLayouts, and two more FrameLayouts, fragmentDropTargets and
 * itemDetailContainer. The inflate overloads create the tree from activity_media_detail and pass
 * it to bind. bind checks each required id in order, uses the root as activityMediaDetail, and
 * throws with the name of the first id it could not find.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityMediaDetailBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout actionbarGradient1;

    @NonNull
    public final FrameLayout actionbarGradient2;

    /**
     * Not a separate view: bind assigns the root here, so this field and rootView are the same
     * object.
     */
    @NonNull
    public final ConstraintLayout activityMediaDetail;

    @NonNull
    public final FrameLayout fragmentDropTargets;

    @NonNull
    public final FrameLayout itemDetailContainer;

    public ActivityMediaDetailBinding(@NonNull ConstraintLayout rootView,
            @NonNull FrameLayout actionbarGradient1, @NonNull FrameLayout actionbarGradient2,
            @NonNull ConstraintLayout activityMediaDetail,
            @NonNull FrameLayout fragmentDropTargets, @NonNull FrameLayout itemDetailContainer) {
        this.rootView = rootView;
        this.actionbarGradient1 = actionbarGradient1;
        this.actionbarGradient2 = actionbarGradient2;
        this.activityMediaDetail = activityMediaDetail;
        this.fragmentDropTargets = fragmentDropTargets;
        this.itemDetailContainer = itemDetailContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMediaDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only shapes the root's layout params during inflation; attaching happens
     * afterwards, and parent must be non-null if attachToParent is true.
     */
    @NonNull
    public static ActivityMediaDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_media_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMediaDetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.actionbar_gradient1;
            FrameLayout actionbarGradient1 = ViewBindings.findChildViewById(rootView, id);
            if (actionbarGradient1 == null) {
                break missingId;
            }

            id = R.id.actionbar_gradient2;
            FrameLayout actionbarGradient2 = ViewBindings.findChildViewById(rootView, id);
            if (actionbarGradient2 == null) {
                break missingId;
            }

            // The root fills this role, so it is taken by a cast rather than a lookup. id keeps
            // the actionbar_gradient2 value, which has already been found, and is reassigned
            // before the next lookup.
            ConstraintLayout activityMediaDetail = (ConstraintLayout) rootView;

            id = R.id.fragmentDropTargets;
            FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
            if (fragmentDropTargets == null) {
                break missingId;
            }

            id = R.id.item_detail_container;
            FrameLayout itemDetailContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemDetailContainer == null) {
                break missingId;
            }

            // The root is cast again for the rootView argument; both casts give the same
            // reference.
            return new ActivityMediaDetailBinding((ConstraintLayout) rootView, actionbarGradient1,
                    actionbarGradient2, activityMediaDetail, fragmentDropTargets,
                    itemDetailContainer);
        }
        // Only reached after a break, so id is the failed lookup's id, for example one ending in
        // id/item_detail_container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
