/*
 * Binds the main screen layout, whose root is a CustomSwipeRefreshLayout, to typed references to
 * nine required views beneath it: a DrawerLayout, a FragmentContainerView, two FrameLayouts, an
 * ObservableScrollView, an ImageView, a ConstraintLayout and two Guidelines. Both inflate
 * overloads build the tree from activity_main and pass it to bind, which resolves each id in order
 * and throws with the name of the first one missing. The refreshLayout field is not a separate
 * view: bind sets it to the root, so it and rootView always refer to the same object.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.CustomSwipeRefreshLayout;

public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    public final CustomSwipeRefreshLayout rootView;

    @NonNull
    public final ImageView activityBackground;

    /**
     * Guidelines are invisible ConstraintLayout anchors, but bind still requires both to be
     * present.
     */
    @NonNull
    public final Guideline bottomGuideline;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final DrawerLayout drawerLayout;

    @NonNull
    public final FrameLayout fragmentDropTargets;

    @NonNull
    public final FrameLayout fragmentWidgetContainer;

    @NonNull
    public final FragmentContainerView navigationDrawer;

    @NonNull
    public final ObservableScrollView observableScrollView;

    /**
     * Holds the root a second time; see the cast in bind.
     */
    @NonNull
    public final CustomSwipeRefreshLayout refreshLayout;

    @NonNull
    public final Guideline topGuideline;

    public ActivityMainBinding(@NonNull CustomSwipeRefreshLayout rootView,
            @NonNull ImageView activityBackground,
            @NonNull Guideline bottomGuideline,
            @NonNull ConstraintLayout container,
            @NonNull DrawerLayout drawerLayout,
            @NonNull FrameLayout fragmentDropTargets,
            @NonNull FrameLayout fragmentWidgetContainer,
            @NonNull FragmentContainerView navigationDrawer,
            @NonNull ObservableScrollView observableScrollView,
            @NonNull CustomSwipeRefreshLayout refreshLayout,
            @NonNull Guideline topGuideline) {
        this.rootView = rootView;
        this.activityBackground = activityBackground;
        this.bottomGuideline = bottomGuideline;
        this.container = container;
        this.drawerLayout = drawerLayout;
        this.fragmentDropTargets = fragmentDropTargets;
        this.fragmentWidgetContainer = fragmentWidgetContainer;
        this.navigationDrawer = navigationDrawer;
        this.observableScrollView = observableScrollView;
        this.refreshLayout = refreshLayout;
        this.topGuideline = topGuideline;
    }

    @Override
    @NonNull
    public CustomSwipeRefreshLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * As on the other screens, the parent only supplies layout params during inflation;
     * attachToParent true with a null parent fails at addView.
     */
    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id;
        // Every null lookup breaks out of this block with id still naming that view; success
        // returns from inside, so the lines after it run only on failure.
        missingId: {
            id = R.id.activity_background;
            ImageView activityBackground = ViewBindings.findChildViewById(rootView, id);
            if (activityBackground == null) {
                break missingId;
            }

            id = R.id.bottom_guideline;
            Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
            if (bottomGuideline == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.drawer_layout;
            DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
            if (drawerLayout == null) {
                break missingId;
            }

            // fragmentDropTargets and observableScrollView use camel-case ids, unlike the
            // snake_case ids around them; the R.id names must match the layout exactly or the
            // lookup returns null.
            id = R.id.fragmentDropTargets;
            FrameLayout fragmentDropTargets = ViewBindings.findChildViewById(rootView, id);
            if (fragmentDropTargets == null) {
                break missingId;
            }

            id = R.id.fragment_widget_container;
            FrameLayout fragmentWidgetContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentWidgetContainer == null) {
                break missingId;
            }

            id = R.id.navigation_drawer;
            FragmentContainerView navigationDrawer = ViewBindings.findChildViewById(rootView, id);
            if (navigationDrawer == null) {
                break missingId;
            }

            id = R.id.observableScrollView;
            ObservableScrollView observableScrollView = ViewBindings.findChildViewById(rootView, id);
            if (observableScrollView == null) {
                break missingId;
            }

            // No lookup here: the root itself fills this role, so the cast reuses rootView and
            // leaves id unchanged. A root of another type throws ClassCastException before
            // top_guideline is checked.
            CustomSwipeRefreshLayout refreshLayout = (CustomSwipeRefreshLayout) rootView;

            // Checked after the cast, so a missing top_guideline is reported only once every
            // earlier id and the root's type have passed.
            id = R.id.top_guideline;
            Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
            if (topGuideline == null) {
                break missingId;
            }

            return new ActivityMainBinding((CustomSwipeRefreshLayout) rootView, activityBackground,
                    bottomGuideline, container, drawerLayout, fragmentDropTargets,
                    fragmentWidgetContainer, navigationDrawer, observableScrollView, refreshLayout,
                    topGuideline);
        }
        // Reached only through a break, with id naming the view that was not found, for example
        // one ending in id/drawer_layout.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
