package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.details.SubscriptionRemoveFragment;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** M18: the series recordings (menu "recurring_recordings") are listed; removing one cancels it on the server. */
public class SubscriptionActivityTest extends StandInServerTest {

    @Test
    public void aSeriesRecordingIsListedAndRemovingItCancelsIt() throws Exception {
        // The start is in epoch milliseconds at 20:00 tomorrow in the default zone, and it is
        // appended to the media id after "@".
        long start = DateTime.now().plusDays(1).withTime(20, 0, 0, 0).getMillis(); // "Satama" on Viihde HD
        call("POST", "/hbx/api/media/pr-2@" + start + "/subscribe", "{}");
        Screens.appStarted(app);
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                Screens.fromMenu(app, SubscriptionActivity.class, "recurring_recordings", "Sarjatallennukset")).setup().get();

        RecyclerView list = activity.findViewById(R.id.subscription_list);
        // Exactly one row: only the subscription made above.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Satama", list.getChildAt(0).<TextView>findViewById(R.id.tv_subscription_title).getText().toString());
        assertEquals("Viihde HD", list.getChildAt(0).<TextView>findViewById(R.id.tv_subscription_channel).getText().toString());

        list.getChildAt(0).findViewById(R.id.tv_remove_subscription).performClick();
        // Idling commits the dialog fragment so that it can be found below.
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionRemoveFragment ask = (SubscriptionRemoveFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof SubscriptionRemoveFragment).findFirst().get();
        // requireView throws if the dialog fragment has no view yet.
        ask.requireView().findViewById(R.id.bt_save).performClick();

        // The toast is compared with the app's own string resource.
        waitFor(() -> app.getString(R.string.general_subscription_deleted).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getChildCount() == 0);
        // A schedule without "_embedded" holds no subscriptions.
        assertFalse(call("GET", "/hbx/api/subscriptions/schedule", null).has("_embedded"));
    }

    @Test
    public void theRemoveDialogClosesWhenTheScreenIsRecreated() throws Exception {
        // The same subscription as in the first test, so the dialog opens on a real row.
        long start = DateTime.now().plusDays(1).withTime(20, 0, 0, 0).getMillis();
        call("POST", "/hbx/api/media/pr-2@" + start + "/subscribe", "{}");
        Screens.appStarted(app);
        ActivityController<SubscriptionActivity> screen = Robolectric.buildActivity(SubscriptionActivity.class,
                Screens.fromMenu(app, SubscriptionActivity.class, "recurring_recordings", "Sarjatallennukset")).setup();
        RecyclerView list = screen.get().findViewById(R.id.subscription_list);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.tv_remove_subscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Idling first commits the dialog, so recreation happens while it shows.
        screen.recreate(); // a rotation while the dialog shows
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SubscriptionRemoveFragment));
        // Recreation builds a new list view, so it is looked up again.
        RecyclerView again = screen.get().findViewById(R.id.subscription_list);
        waitFor(() -> again.getChildCount() == 1); // still scheduled
    }
}
