/*
 * Opens the details of tomorrow's programme on channel ch-3 with the extras the guide uses, waits
 * for the record button, and opens the scheduling options fragment. It then picks this episode in
 * the single target row and saves. The app must show the added toast, and the programme read back
 * from the server must carry a media-recording link.
 */
package fi.lanrovia.hbx.api.client.ui.details;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.Screens;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** M14: on a coming programme's details, "Record" opens the recording options; this episode, saved, is recorded on the server. */
public class RecordingScheduleOptionsFragmentTest extends StandInServerTest {

    @Test
    public void recordingThisEpisodeFromTheProgrammeDetailsRecordsItOnTheServer() throws Exception {
        Screens.appStarted(app);
        long start = DateTime.now().plusDays(1).withTime(12, 0, 0, 0).getMillis(); // "Päivän elokuva" on Elokuvakanava (npvr)
        String programme = base + "/hbx/api/media/pr-3@" + start;
        // Here stream_id is a full media link, and media_resource carries the programme's start in
        // milliseconds after @.
        Intent details = new Intent(app, ProgramDetailActivity.class) // as the EPG and catch-up lists open a programme
                .putExtra("stream_id", base + "/hbx/api/media/ch-3").putExtra("program_index", start).putExtra("media_resource", programme);
        ProgramDetailActivity activity = Robolectric.buildActivity(ProgramDetailActivity.class, details).setup().get();
        // While the details load, the button is null at first and its visibility settles later;
        // checking null first keeps the wait from throwing.
        waitFor(() -> activity.findViewById(R.id.button_recording_schedule) != null
                && activity.findViewById(R.id.button_recording_schedule).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.button_recording_schedule).performClick();
        // Idling the main looper commits the fragment transaction so that getFragments can find
        // the options.
        shadowOf(Looper.getMainLooper()).idle();
        RecordingScheduleOptionsFragment options = (RecordingScheduleOptionsFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof RecordingScheduleOptionsFragment).findFirst().get();
        View dialog = options.requireView(); // (each getView() call binds the programme's targets afresh)
        RecyclerView targets = dialog.findViewById(R.id.lv_options);
        // Only one target is offered; the child count check waits for that row to be laid out so
        // that getChildAt(0) is not null.
        waitFor(() -> targets.getAdapter() != null && targets.getAdapter().getItemCount() == 1 && targets.getChildCount() == 1);
        targets.getChildAt(0).findViewById(R.id.rb_this_episode).performClick();
        dialog.findViewById(R.id.bt_save).performClick();

        waitFor(() -> app.getString(R.string.general_recording_added).equals(ShadowToast.getTextOfLatestToast()));
        // An xrtv:media-recording link on the programme is the server's record that it will be
        // recorded.
        assertTrue(call("GET", "/hbx/api/media/pr-3@" + start, null).path("_links").has("xrtv:media-recording"));
    }
}
