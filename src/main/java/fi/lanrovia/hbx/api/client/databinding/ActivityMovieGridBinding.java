/*
 * Binds the movie grid layout, whose ConstraintLayout root also serves as activityMovieGrid, to
 * two required FrameLayouts: fragmentDropTargets and movieGridContainer. Either inflate overload
 * builds the tree from activity_movie_grid and passes it to bind, which throws with the name of
 * the first id it cannot find.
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

public final class ActivityMovieGridBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout activityMovieGrid;

    @NonNull
    public final FrameLayout fragmentDropTargets;

    @NonNull
    public final FrameLayout movieGridContainer;

    public ActivityMovieGridBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout activityMovieGrid,
            @NonNull FrameLayout fragmentDropTargets, @NonNull FrameLayout movieGridContainer) {
        this.rootView = rootView;
        this.activityMovieGrid = activityMovieGrid;
        this.fragmentDropTargets = fragmentDropTargets;
        this.movieGridContainer = movieGridContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMovieGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only supplies layout params during inflation; attaching happens afterwards
     * through addView, so parent must be non-null whenever attachToParent is true.
     */
    @NonNull
    public static ActivityMovieGridBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_movie_grid, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMovieGridBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The cast runs first, before id is set, so a root that is not a ConstraintLayout
            // fails with ClassCastException rather than the missing-id message. Java's
            // definite-assignment rule still holds for id below, because every break follows an
            // assignment.
            ConstraintLayout activityMovieGrid = (ConstraintLayout) rootView;

            id = R.id.fragmentDropTargets;
            FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
            if (fragmentDropTargets == null) {
                break missingId;
            }

            id = R.id.movie_grid_container;
            FrameLayout movieGridContainer = ViewBindings.findChildViewById(rootView, id);
            if (movieGridContainer == null) {
                break missingId;
            }

            // activityMovieGrid and the rootView argument are both the root, so the binding holds
            // one view under two names.
            return new ActivityMovieGridBinding((ConstraintLayout) rootView, activityMovieGrid,
                    fragmentDropTargets, movieGridContainer);
        }
        // Only reached through a break; id then holds fragmentDropTargets or movie_grid_container,
        // whichever lookup failed first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
