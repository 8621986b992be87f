/*
 * Generic pick-one page driven entirely by the host activity's intent. A Bundle under
 * KEY_ARGUMENTS supplies the title, description, breadcrumb and option labels. Each label becomes
 * an action whose id is its index. A click returns that index as an int extra under
 * KEY_SELECTED_OPTION with RESULT_OK, then closes the flow.
 */
package fi.lanrovia.hbx.api.client.tv.view.step;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import java.util.List;

/**
 * Fragment for Actions support.
 */
public class OptionsFragment extends GuidedStepSupportFragment {
    /**
     * Keys for bundle
     */
    public static final String KEY_BREADCRUMB = "breadcrumb";
    /**
     * Result extra key holding the chosen option's index.
     */
    public static final String KEY_SELECTED_OPTION = "selected-option";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ARGUMENTS = "arguments";

    /**
     * @see OptionsFragment#onCreateActions
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        Bundle arguments = intent.getBundleExtra(KEY_ARGUMENTS);

        String[] options = arguments.getStringArray(KEY_OPTIONS);
        // A missing options array leaves the page with no actions.
        if (options == null) {
            return;
        }

        // Array order sets the id: options {"Low", "High"} give ids 0 and 1, and choosing High
        // returns 1.
        for (int i = 0, count = options.length; i < count; i++) {
            GuidedAction action = new GuidedAction.Builder(getActivity())
                    .title(options[i])
                    .id(i)
                    .build();

            actions.add(action);
        }
    }

    /**
     * @see OptionsFragment#onCreateGuidance
     */
    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        Intent intent = getActivity().getIntent();
        Bundle arguments = intent.getBundleExtra(KEY_ARGUMENTS);

        // The arguments bundle is required here; without it the page cannot build its header.
        if (arguments == null) {
            throw new IllegalArgumentException("Expected a bundle of arguments");
        }

        // Absent keys fall back to empty strings rather than null.
        String title = arguments.getString(KEY_TITLE, "");
        String description = arguments.getString(KEY_DESCRIPTION, "");
        String breadcrumb = arguments.getString(KEY_BREADCRUMB, "");

        return new GuidanceStylist.Guidance(title, description, breadcrumb, null);
    }

    /**
     * @see OptionsFragment#onGuidedActionClicked
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {

        Intent resultData = new Intent();
        // Cast to int because action ids are long; here they come from array indexes, so they
        // always fit.
        resultData.putExtra(KEY_SELECTED_OPTION, (int) action.getId());
        getActivity().setResult(Activity.RESULT_OK, resultData);

        finishGuidedStepSupportFragments();
    }
}
