/*
 * Starts the app, taps a recording in the recordings list, and builds the detail activity from the
 * intent the list started. Once the watch button is visible and the description has loaded, a
 * click on watch must start the video player on a stream URI built from the recording's start
 * slot.
 */
package fi.lanrovia.hbx.api.client.ui.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.Screens;
import fi.lanrovia.hbx.api.client.ui.VideoActivity;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M17: a tap on a recording in the recordings list opens its details, which show it; watch opens a playback session and plays its stream. */
public class RecordingDetailActivityTest extends StandInServerTest {

    @Test
    public void watchingARecordingFromItsDetailsPlaysItsSessionStream() throws Exception {
        Screens.appStarted(app);
        // slot is 200,000,000 plus the start in whole minutes since the epoch; for example, a
        // start of 60,000,000 ms gives 200,001,000.
        long slot = 200_000_000L + DateTime.now().minusDays(2).withTime(20, 0, 0, 0).getMillis() / 60_000; // demo's "Satama" on Viihde HD
        Intent details = shadowOf(Screens.tapRecording(app, "Satama")).getNextStartedActivity();
        assertEquals(RecordingDetailActivity.class.getName(), details.getComponent().getClassName());
        RecordingDetailActivity activity = Robolectric.buildActivity(RecordingDetailActivity.class, details).setup().get();
        View watch = activity.findViewById(R.id.button_recording_watch);
        waitFor(() -> watch.getVisibility() == View.VISIBLE
                && "Kotimainen draamasarja".equals(activity.<TextView>findViewById(R.id.media_description).getText().toString()));

        watch.performClick();
        Intent[] play = {null};
        // The array lets the lambda keep the intent once it is found, because
        // getNextStartedActivity removes it and a second call would return null.
        waitFor(() -> play[0] != null || (play[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VideoActivity.class.getName(), play[0].getComponent().getClassName());
        assertEquals(base + "/stream/rc-" + slot + ".m3u8", play[0].getStringExtra("stream_uri"));
    }
}
