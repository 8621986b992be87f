/*
 * Starts a leanback guided-step flow whose first page is chosen from the action extra. OPTIONS
 * gives the options list; LOGOUT, and any missing or non-Action value, gives the logout
 * confirmation. The root fragment is added only on a fresh start, because after recreation the
 * fragment manager restores the existing one.
 */
package fi.lanrovia.hbx.api.client.tv.view.step;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.google.common.base.Optional;

/**
 * Activity for one-page-at-a-time guided step flows.
 */
public class GuidedStepActivity extends FragmentActivity {
    public static final String ACTION = "action";

    /**
     * @see Activity#onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Stays LOGOUT when there are no extras or the action value is not an Action.
        Action action = Action.LOGOUT;
        Optional<Bundle> bundle = Optional.fromNullable(getIntent().getExtras());
        if (bundle.isPresent()) {
            Object obj = bundle.get().get(ACTION);
            if (obj instanceof Action) {
                action = (Action) obj;
            }
        }

        if (savedInstanceState == null) {
            GuidedStepSupportFragment fragment;
            switch (action) {
                case LOGOUT:
                    fragment = new LogoutFragment();
                    break;
                default:
                    fragment = new OptionsFragment();
                    break;
            }
            GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content);
        }
    }

    /**
     * Action enumeration.
     */
    public enum Action {
        LOGOUT, OPTIONS
    }
}
