/*
 * Sends play-media pushes to the Firebase messaging service for a channel, a movie and a
 * recording, and reads the intent that each push starts from the application's queue of started
 * activities. Each push is awaited, because the intent only appears after the main looper has run.
 */
package fi.lanrovia.hbx.api.client.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import com.google.firebase.messaging.RemoteMessage;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.hbx.api.fcm.LanroviaFirebaseMessagingService;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T17: on a TV, a play-media push plays a channel live, and plays a movie and a recording through new sessions. */
public class AndroidTvPlaybackStarterDelegateTest extends TVScreenTest {

    @Test
    public void playMediaPushStartsTvPlayback() throws Exception {
        LanroviaFirebaseMessagingService service = Robolectric.setupService(LanroviaFirebaseMessagingService.class);
        // The TV starter is chosen under the television qualifier that TVScreenTest configures.
        assertTrue(service.getPlaybackStarter() instanceof AndroidTvPlaybackStarterDelegate);

        Intent live = push(service, base + "/hbx/api/media/ch-2");
        assertEquals(PlaybackActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(LanroviaPlaybackController.VideoMode.CHANNEL, live.getSerializableExtra("video_mode"));
        // A channel is passed on by its href as stream_id; no stream URI is checked for it.
        assertEquals(base + "/hbx/api/media/ch-2", live.getStringExtra("stream_id"));

        Intent movie = push(service, base + "/hbx/api/media/vd-1");
        assertEquals(LanroviaPlaybackController.VideoMode.VOD, movie.getSerializableExtra("video_mode"));
        // A movie's intent carries the stream URI and title from the server's data for vd-1, not
        // its href.
        assertEquals(base + "/stream/vd-1.m3u8", movie.getStringExtra("stream_uri"));
        assertEquals("Pohjoinen tuuli", movie.getStringExtra("stream_title"));

        RecordingProgramMedia recorded = (RecordingProgramMedia) mainRow(startTV(), "Recordings").getAdapter().get(1);
        // Activities started while the launcher opened are cleared, so that the next intent read
        // is the one the push starts.
        shadowOf(app).clearNextStartedActivities();
        Intent recording = push(service, recorded.getResourceHref());
        assertEquals(LanroviaPlaybackController.VideoMode.VOD, recording.getSerializableExtra("video_mode"));
        // The URI ends in the last segment of the href: an href ending in /x gives base +
        // "/stream/x.m3u8".
        assertEquals(base + "/stream/" + recorded.getResourceHref().substring(recorded.getResourceHref().lastIndexOf('/') + 1) + ".m3u8",
                recording.getStringExtra("stream_uri"));
    }

    /**
     * Wraps the JSON action in the data entry of a RemoteMessage and delivers it directly. It then
     * waits up to 20 s for a started activity and returns null if none appears.
     */
    Intent push(LanroviaFirebaseMessagingService service, String href) throws InterruptedException {
        Bundle b = new Bundle();
        b.putString("from", "test");
        b.putString("data", "{\"action\":\"play-media\",\"content\":\"" + href + "\"}");
        service.onMessageReceived(new RemoteMessage(b));
        return await(() -> shadowOf(app).getNextStartedActivity());
    }
}
