/*
 * Wraps the recordings list layout, whose ConstraintLayout root holds a RecyclerView, and exposes
 * both as fields. inflate creates the view detached, adds it to the parent itself when asked, and
 * then hands the root to bind. bind looks up the RecyclerView by id and fails at once if it is
 * absent.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class RecordingsFragmentListBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout fragmentListView;

    @NonNull
    public final RecyclerView recordingsRecyclerView;

    public RecordingsFragmentListBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull ConstraintLayout fragmentListView, @NonNull RecyclerView recordingsRecyclerView) {
        this.rootView = rootView;
        this.fragmentListView = fragmentListView;
        this.recordingsRecyclerView = recordingsRecyclerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecordingsFragmentListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecordingsFragmentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // Inflating with attach false makes the returned view the layout root itself, so bind can
        // cast it. Passing attachToParent true requires a non-null parent, otherwise addView
        // throws NullPointerException.
        View root = inflater.inflate(R.layout.recordings_fragment_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecordingsFragmentListBinding bind(@NonNull View rootView) {
        ConstraintLayout fragmentListView = (ConstraintLayout) rootView;

        int id = R.id.recordings_recycler_view;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            // A missing RecyclerView is reported with the full resource name of its id, and no
            // binding is created.
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }

        return new RecordingsFragmentListBinding((ConstraintLayout) rootView, fragmentListView, recyclerView);
    }
}
