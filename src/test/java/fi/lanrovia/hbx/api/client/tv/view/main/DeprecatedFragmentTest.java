/*
 * Shows the deprecated-app layout in a plain FragmentActivity and checks its two overview actions.
 * The layout is set after create and before start, so its fragment can be found by tag once the
 * activity has resumed. Action 0 must carry the store label and start an intent for the app's
 * market page, and action 1 must finish the activity.
 */
package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** T18: the screen a deprecated leanback app shows (TVMainActivityBase's layout when leanback_is_deprecated is set) offers the store and exit. */
@Config(qualifiers = "television")
public class DeprecatedFragmentTest extends StandInServerTest {

    @Test
    public void updateScreenOpensTheStorePageOrExits() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before create so that the leanback details fragment inflates with the
        // theme attributes it reads.
        host.get().setTheme(androidx.leanback.R.style.Theme_Leanback_Details);
        FragmentActivity activity = host.create().get();
        activity.setContentView(R.layout.tv_activity_deprecated);
        // Starting and resuming after setContentView lets the fragment declared in the layout
        // build its view and adapter.
        host.start().resume();
        DeprecatedFragment screen = (DeprecatedFragment) activity.getSupportFragmentManager().findFragmentByTag("DeprecatedFragment");
        DetailsOverviewRow row = (DetailsOverviewRow) screen.getAdapter().get(0);
        FullWidthDetailsOverviewRowPresenter presenter = (FullWidthDetailsOverviewRowPresenter) screen.getAdapter().getPresenter(row);
        ObjectAdapter actions = row.getActionsAdapter();
        assertEquals(app.getString(R.string.deprecated_launch_play_store), ((Action) actions.get(0)).getLabel1());

        presenter.getOnActionClickedListener().onActionClicked((Action) actions.get(0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The data is built from the test app's package name, so it follows whatever application
        // id the build uses.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        presenter.getOnActionClickedListener().onActionClicked((Action) actions.get(1));
        // Exit finishes the activity rather than starting anything.
        assertTrue(activity.isFinishing());
    }
}
