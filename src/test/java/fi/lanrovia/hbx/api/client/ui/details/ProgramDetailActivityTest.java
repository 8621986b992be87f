/*
 * Checks the programme detail screen in two cases. The first is a programme airing now on a live
 * channel, opened as the guide opens it, with the channel id and the start time. The second is a
 * past recorded programme, opened as a programmes row opens it, with a media resource link as
 * well. Before either case, it waits until the channel repository holds three channels, the second
 * channel has a current programme from today's fetch, and the server strings are stored. Each case
 * clicks its watch button and reads the video player intent the app started; shown decides when a
 * button is actually on screen.
 */
package fi.lanrovia.hbx.api.client.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.client.ui.VideoActivity;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.hal.data.EPGService;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;
import fi.lanrovia.naszawizja.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;

/** M12: programme details offer "watch" for what is on now (live channel) and "watch recording" for a recorded past programme. */
public class ProgramDetailActivityTest extends StandInServerTest {

    @Test
    public void watchPlaysTheChannelLiveAndWatchRecordingPlaysTheRecording() throws Exception {
        KoinJavaComponent.get(AppViewModel.class); // what the launcher leaves (M1): signed in, channels loading
        ChannelMediaRepository repository = KoinJavaComponent.get(ChannelMediaRepository.class);
        // Index 1 of these three channels is used below as the live channel and index 0 as the
        // recorded one.
        waitFor(() -> repository.getChannelMediaList().size() == 3);
        EPGService.Companion.runFetchProgramsTodayData(app); // the guide has loaded today's programmes (M7)
        // getCurrentProgram stays null until today's programmes are in. The strings key is awaited
        // because the screen would otherwise be recreated when the strings arrive.
        waitFor(() -> repository.getChannelMediaList().get(1).getCurrentProgram() != null
                && PreferenceManager.getDefaultSharedPreferences(app).contains("strings_source"));

        // From the guide (TabloidEpgActivity.onProgramClick): what is on now on Viihde HD
        ChannelMedia viihde = repository.getChannelMediaList().get(1);
        ProgramMedia now = viihde.getCurrentProgram();
        // program_index carries the programme's start time in milliseconds, not a position in a
        // list.
        ProgramDetailActivity live = Robolectric.buildActivity(ProgramDetailActivity.class, new Intent(app, ProgramDetailActivity.class)
                .putExtra("program_index", now.getMStartTime().getMillis()).putExtra("stream_id", viihde.getChannelId())).setup().get();
        waitFor(() -> shown(live, R.id.button_watch));
        assertEquals(now.getTitle(), ((TextView) live.findViewById(R.id.media_title)).getText().toString());
        // Clearing earlier starts means the intent read below can only come from this click.
        shadowOf(app).clearNextStartedActivities();
        live.findViewById(R.id.button_watch).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(viihde.getChannelId(), play.getStringExtra("stream_id"));
        // Watching live hands over to the player and closes the details screen.
        assertTrue(live.isFinishing());

        // From a programmes row (ComponentFragmentBase.onMediaItemClick): yesterday's evening news, which demo recorded
        DateTime news = DateTime.now().withTimeAtStartOfDay().minusDays(1).withHourOfDay(18);
        String channel = repository.getChannelMediaList().get(0).getChannelId();
        // The number after @ in the media_resource link is the programme's start in milliseconds,
        // the same value that is passed as program_index.
        ProgramDetailActivity recorded = Robolectric.buildActivity(ProgramDetailActivity.class, new Intent(app, ProgramDetailActivity.class)
                .putExtra("media_resource", base + "/hbx/api/media/pr-1@" + news.getMillis())
                .putExtra("stream_id", channel).putExtra("program_index", news.getMillis())).setup().get();
        waitFor(() -> shown(recorded, R.id.button_recording_watch));
        recorded.findViewById(R.id.button_recording_watch).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // A recording plays as video on demand, not as the live channel.
        assertEquals(LanroviaPlaybackController.VideoMode.VOD, play.getSerializableExtra("video_mode"));
        // The URI is passed as the message so that a failure shows it; the stream must be a rc-
        // path on the same server as base.
        assertTrue(play.getStringExtra("stream_uri"), play.getStringExtra("stream_uri").startsWith(base + "/stream/rc-"));
    }

    private static boolean shown(ProgramDetailActivity a, int id) {
        View v = a.findViewById(id);
        // isShown also needs every ancestor to be visible and attached, so a button inside a
        // hidden layout does not count.
        return v != null && v.isShown();
    }
}
