/*
 * Yes/no confirmation page for logging out. The choice is returned to the hosting activity as its
 * result, and then the guided flow is closed. Yes has action id 0 and No has id 1; id 0 maps to
 * RESULT_OK and any other id to RESULT_CANCELED.
 */
package fi.lanrovia.hbx.api.client.tv.view.step;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.data.StringService;

import java.util.List;

/**
 * Fragment for App logout support.
 */
public class LogoutFragment extends GuidedStepSupportFragment {

    /**
     * @see LogoutFragment#onCreateActions
     */
    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        getResources();
        String yesText = StringService.Companion.getText(getActivity(), R.string.general_yes);
        String noText = StringService.Companion.getText(getActivity(), R.string.general_no);
        // The ids 0 and 1 are what onGuidedActionClicked tests, so they must stay in step with it.
        actions.add(new GuidedAction.Builder(getActivity()).title(yesText).id(0).build());
        actions.add(new GuidedAction.Builder(getActivity()).title(noText).id(1).build());
    }

    /**
     * @see LogoutFragment#onCreateGuidance
     */
    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        getResources();
        String title = StringService.Companion.getText(getActivity(), R.string.login_logout);
        String description = StringService.Companion.getText(getActivity(), R.string.general_are_you_sure);
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.tv_logout);
        return new GuidanceStylist.Guidance(title, description, "", icon);
    }

    /**
     * @see LogoutFragment#onGuidedActionClicked
     */
    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Choosing No (id 1) gives RESULT_CANCELED; the result has to be set before the flow
        // finishes so the caller receives it.
        getActivity().setResult(action.getId() == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);

        // Ends the guided steps, which also finishes the host activity when they were added as its
        // root.
        finishGuidedStepSupportFragments();
    }
}
