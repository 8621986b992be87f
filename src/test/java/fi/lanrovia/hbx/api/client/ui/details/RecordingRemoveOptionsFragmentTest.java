/*
 * Follows the remove path for one recording. It first checks that the recording on the server
 * still has a subscription, then opens its details from the recordings list, taps remove, and
 * confirms in the options fragment. It then expects the deleted toast and checks that the
 * subscription is gone on the server. Finally, the list is handed the detail screen's result code
 * and must reload to two rows.
 */
package fi.lanrovia.hbx.api.client.ui.details;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity;
import fi.lanrovia.hbx.api.client.ui.Screens;
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** M15: "Remove" on one's recording, opened from the recordings list, asks whether to remove it from the network recorder; yes deletes it on the server and from the list. */
public class RecordingRemoveOptionsFragmentTest extends StandInServerTest {

    @Test
    public void removingARecordingFromItsDetailsDeletesItOnTheServer() throws Exception {
        Screens.appStarted(app);
        long start = DateTime.now().minusDays(1).withTime(18, 0, 0, 0).getMillis(); // demo's "Iltauutiset" on Uutiskanava
        // The recording id is 100,000,000 plus the start in whole minutes; for example, a start of
        // 60,000,000 ms gives rc-100001000.
        String recording = "/hbx/api/media/rc-" + (100_000_000L + start / 60_000);
        // The recording must have a subscription before the removal, so the assertFalse at the end
        // shows a real change.
        assertTrue(call("GET", recording, null).path("_embedded").has("xrtv:subscription"));
        RecordingsListActivity list = Screens.tapRecording(app, "Iltauutiset");
        Intent details = shadowOf(list).getNextStartedActivity();
        RecordingDetailActivity activity = Robolectric.buildActivity(RecordingDetailActivity.class, details).setup().get();
        waitFor(() -> activity.findViewById(R.id.button_recording_remove).getVisibility() == View.VISIBLE // once the recording is read
                && "Illan uutiset ja sää".equals(activity.<TextView>findViewById(R.id.media_description).getText().toString()));

        activity.findViewById(R.id.button_recording_remove).performClick();
        // The click shows the fragment through a transaction, and idling the main looper commits
        // it so that getFragments can find it.
        shadowOf(Looper.getMainLooper()).idle();
        RecordingRemoveOptionsFragment ask = (RecordingRemoveOptionsFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof RecordingRemoveOptionsFragment).findFirst().get();
        // Waiting until the question text ends with ? stops the save click from reaching a dialog
        // whose text is not filled in yet.
        waitFor(() -> ask.requireView().<TextView>findViewById(R.id.remove_from_target).getText().toString().endsWith("?"));
        ask.requireView().findViewById(R.id.bt_save).performClick();

        waitFor(() -> app.getString(R.string.general_recording_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(call("GET", recording, null).path("_embedded").has("xrtv:subscription"));
        // The list is handed the result by hand, with whatever code the details set, as the system
        // would do on returning to it.
        shadowOf(list).receiveResult(details, shadowOf(activity).getResultCode(), null); // back in the list, which reloads without it
        RecordingsMediaExpandableRVAdapter rows = (RecordingsMediaExpandableRVAdapter) list.<RecyclerView>findViewById(R.id.recordings_recycler_view).getAdapter();
        waitFor(() -> rows.getItemCount() == 2); // "Satama", "Ensi-ilta"
    }
}
