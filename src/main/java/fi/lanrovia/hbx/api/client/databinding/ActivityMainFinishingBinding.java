/*
 * Binds a two-view status layout that is inflated straight into an existing parent instead of
 * getting a root of its own. The binding's root is that parent, so it exposes the caller's
 * container along with the loginStatus LinearLayout and the loginStatusMessage TextView found
 * beneath it.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;

public final class ActivityMainFinishingBinding implements ViewBinding {
    @NonNull
    public final View rootView;

    @NonNull
    public final LinearLayout loginStatus;

    @NonNull
    public final TextView loginStatusMessage;

    public ActivityMainFinishingBinding(@NonNull View rootView,
            @NonNull LinearLayout loginStatus, @NonNull TextView loginStatusMessage) {
        this.rootView = rootView;
        this.loginStatus = loginStatus;
        this.loginStatusMessage = loginStatusMessage;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainFinishingBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // @NonNull is not enforced at runtime, so a null parent is rejected here, with the
        // parameter name as the message.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches the inflated views to parent. bind then gets parent,
        // so the lookups search the whole container, not only the new views.
        inflater.inflate(R.layout.activity_main_finishing, parent);
        return bind(parent);
    }

    @NonNull
    public static ActivityMainFinishingBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.login_status;
            LinearLayout loginStatus = ViewBindings.findChildViewById(rootView, id);
            if (loginStatus == null) {
                break missingId;
            }

            id = R.id.login_status_message;
            TextView loginStatusMessage = ViewBindings.findChildViewById(rootView, id);
            if (loginStatusMessage == null) {
                break missingId;
            }

            // rootView stays the plain View passed in, with no cast, so any View works as long as
            // both ids are found beneath it.
            return new ActivityMainFinishingBinding(rootView, loginStatus, loginStatusMessage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
