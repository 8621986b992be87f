/*
 * Wraps the login screen's view tree and holds a final, typed reference to the ConstraintLayout
 * root and to each of seventeen required views inside it. Callers either inflate the
 * activity_login layout through one of the inflate overloads or hand an existing tree to bind.
 * Both paths end in bind, which looks up every id in a fixed order and passes the results to the
 * constructor. The references never change after construction, and getRoot returns the same root
 * that bind received.
 */
package fi.lanrovia.hbx.api.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.view.ServerTextView;

public final class ActivityLoginBinding implements ViewBinding {
    /**
     * The same object bind received, cast to ConstraintLayout; every other field is a view found
     * by id beneath it.
     */
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ServerTextView changeServerUrl;

    @NonNull
    public final ServerTextView copyrightText;

    /**
     * Four Flow helpers and a Placeholder are bound like ordinary views, so bind fails if the
     * layout drops any of them.
     */
    @NonNull
    public final Flow loginFlowButtons;

    @NonNull
    public final Flow loginFlowControls;

    @NonNull
    public final Flow loginFlowOuter;

    @NonNull
    public final Flow loginFlowTextFields;

    @NonNull
    public final ConstraintLayout loginForm;

    @NonNull
    public final AppCompatImageView loginLogo;

    @NonNull
    public final Placeholder loginPlaceholderControls;

    @NonNull
    public final ProgressBar loginProgress;

    @NonNull
    public final ConstraintLayout loginStatus;

    @NonNull
    public final ServerTextView loginStatusMessage;

    @NonNull
    public final AppCompatEditText password;

    @NonNull
    public final ServerTextView registerButton;

    @NonNull
    public final ServerTextView resetPasswordLink;

    @NonNull
    public final ServerTextView signInButton;

    @NonNull
    public final AppCompatEditText username;

    public ActivityLoginBinding(@NonNull ConstraintLayout rootView,
            @NonNull ServerTextView changeServerUrl,
            @NonNull ServerTextView copyrightText,
            @NonNull Flow loginFlowButtons,
            @NonNull Flow loginFlowControls,
            @NonNull Flow loginFlowOuter,
            @NonNull Flow loginFlowTextFields,
            @NonNull ConstraintLayout loginForm,
            @NonNull AppCompatImageView loginLogo,
            @NonNull Placeholder loginPlaceholderControls,
            @NonNull ProgressBar loginProgress,
            @NonNull ConstraintLayout loginStatus,
            @NonNull ServerTextView loginStatusMessage,
            @NonNull AppCompatEditText password,
            @NonNull ServerTextView registerButton,
            @NonNull ServerTextView resetPasswordLink,
            @NonNull ServerTextView signInButton,
            @NonNull AppCompatEditText username) {
        this.rootView = rootView;
        this.changeServerUrl = changeServerUrl;
        this.copyrightText = copyrightText;
        this.loginFlowButtons = loginFlowButtons;
        this.loginFlowControls = loginFlowControls;
        this.loginFlowOuter = loginFlowOuter;
        this.loginFlowTextFields = loginFlowTextFields;
        this.loginForm = loginForm;
        this.loginLogo = loginLogo;
        this.loginPlaceholderControls = loginPlaceholderControls;
        this.loginProgress = loginProgress;
        this.loginStatus = loginStatus;
        this.loginStatusMessage = loginStatusMessage;
        this.password = password;
        this.registerButton = registerButton;
        this.resetPasswordLink = resetPasswordLink;
        this.signInButton = signInButton;
        this.username = username;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): the root is created detached and gets no layout
     * params from a container.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only so the root's layout params suit it; attachment is
     * always false there and is done separately by addView. When attachToParent is true, parent
     * must be non-null, because addView is called on it directly.
     */
    @NonNull
    public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A layout that lacks any required id fails here, with the exception thrown by bind.
        return bind(root);
    }

    @NonNull
    public static ActivityLoginBinding bind(@NonNull View rootView) {
        // id is overwritten before each lookup, so when a lookup fails it still holds the missing
        // id and the code after the block can name it.
        int id;
        // The labeled block is a single failure exit: each null result breaks out and skips the
        // return, while success returns from inside, so the lines after the block run only when a
        // view is missing.
        missingId: {
            // Lookups run in this order and stop at the first missing view; if both
            // change_server_url and password were absent, only change_server_url would be
            // reported.
            id = R.id.change_server_url;
            ServerTextView changeServerUrl = ViewBindings.findChildViewById(rootView, id);
            if (changeServerUrl == null) {
                break missingId;
            }

            id = R.id.copyright_text;
            ServerTextView copyrightText = ViewBindings.findChildViewById(rootView, id);
            if (copyrightText == null) {
                break missingId;
            }

            id = R.id.login_flow_buttons;
            Flow loginFlowButtons = ViewBindings.findChildViewById(rootView, id);
            if (loginFlowButtons == null) {
                break missingId;
            }

            id = R.id.login_flow_controls;
            Flow loginFlowControls = ViewBindings.findChildViewById(rootView, id);
            if (loginFlowControls == null) {
                break missingId;
            }

            id = R.id.login_flow_outer;
            Flow loginFlowOuter = ViewBindings.findChildViewById(rootView, id);
            if (loginFlowOuter == null) {
                break missingId;
            }

            id = R.id.login_flow_text_fields;
            Flow loginFlowTextFields = ViewBindings.findChildViewById(rootView, id);
            if (loginFlowTextFields == null) {
                break missingId;
            }

            id = R.id.login_form;
            ConstraintLayout loginForm = ViewBindings.findChildViewById(rootView, id);
            if (loginForm == null) {
                break missingId;
            }

            id = R.id.login_logo;
            AppCompatImageView loginLogo = ViewBindings.findChildViewById(rootView, id);
            if (loginLogo == null) {
                break missingId;
            }

            id = R.id.login_placeholder_controls;
            Placeholder loginPlaceholderControls = ViewBindings.findChildViewById(rootView, id);
            if (loginPlaceholderControls == null) {
                break missingId;
            }

            id = R.id.login_progress;
            ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
            if (loginProgress == null) {
                break missingId;
            }

            id = R.id.login_status;
            ConstraintLayout loginStatus = ViewBindings.findChildViewById(rootView, id);
            if (loginStatus == null) {
                break missingId;
            }

            id = R.id.login_status_message;
            ServerTextView loginStatusMessage = ViewBindings.findChildViewById(rootView, id);
            if (loginStatusMessage == null) {
                break missingId;
            }

            id = R.id.password;
            AppCompatEditText password = ViewBindings.findChildViewById(rootView, id);
            if (password == null) {
                break missingId;
            }

            id = R.id.register_button;
            ServerTextView registerButton = ViewBindings.findChildViewById(rootView, id);
            if (registerButton == null) {
                break missingId;
            }

            id = R.id.reset_password_link;
            ServerTextView resetPasswordLink = ViewBindings.findChildViewById(rootView, id);
            if (resetPasswordLink == null) {
                break missingId;
            }

            id = R.id.sign_in_button;
            ServerTextView signInButton = ViewBindings.findChildViewById(rootView, id);
            if (signInButton == null) {
                break missingId;
            }

            id = R.id.username;
            AppCompatEditText username = ViewBindings.findChildViewById(rootView, id);
            if (username == null) {
                break missingId;
            }

            // The root is cast rather than looked up; a root that is not a ConstraintLayout ends
            // in ClassCastException instead of the missing-id message.
            return new ActivityLoginBinding((ConstraintLayout) rootView, changeServerUrl,
                    copyrightText, loginFlowButtons, loginFlowControls, loginFlowOuter,
                    loginFlowTextFields, loginForm, loginLogo, loginPlaceholderControls,
                    loginProgress, loginStatus, loginStatusMessage, password, registerButton,
                    resetPasswordLink, signInButton, username);
        }
        // getResourceName turns the int id into its full name of the form package:id/entry, for
        // example one ending in id/username when the last lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, which keeps the @NonNull promise on bind's result.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
