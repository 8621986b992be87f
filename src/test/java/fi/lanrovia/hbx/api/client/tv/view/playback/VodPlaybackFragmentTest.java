/*
 * Follows a recording from the TV main screen's Recordings row into its details screen and then
 * into playback, and checks the VOD playback fragment's stream, length, seek keys, options and
 * stop. Each screen's Intent is taken from the screen before it and handed to the next
 * Robolectric-built activity, so the steps must run in order: main row, details, Play action,
 * playback. Keys reach playback only through PlaybackActivity.onKeyDown, by way of the key helper.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.leanback.widget.Action;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.details.AbstractProgramDetailsFragment;
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity;
import fi.lanrovia.hbx.api.client.tv.view.details.ProgramDetailsFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T12: a recording's Play plays its session's stream, of its length, with the info bar; the seek keys add up on the OSD and seek; the options restart at 0; stop ends it. */
public class VodPlaybackFragmentTest extends TVScreenTest {

    @Test
    public void recordingPlaysAndSeeks() throws Exception {
        TVActivity tv = startTV();
        ListRow recordings = mainRow(tv, "Recordings");
        RecordingProgramMedia recording = (RecordingProgramMedia) recordings.getAdapter().get(1);
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, click(tv, main.getOnItemViewClickedListener(), recording, recordings)).setup().get();
        ProgramDetailsFragment fragment = (ProgramDetailsFragment) details.getSupportFragmentManager().findFragmentById(R.id.details_container);
        // The Play action exists only once the details row has loaded, so the supplier yields null
        // while the row is missing. The action is looked up in the sparse actions adapter by
        // ACTION_PLAY_RECORDING, cast to int because the adapter is keyed by int.
        Action play = await(() -> fragment.getRow() == null ? null
                : (Action) ((SparseArrayObjectAdapter) fragment.getRow().getActionsAdapter()).lookup((int) AbstractProgramDetailsFragment.ACTION_PLAY_RECORDING));
        ((FullWidthDetailsOverviewRowPresenter) fragment.getAdapter().getPresenter(fragment.getRow())).getOnActionClickedListener().onActionClicked(play);
        // The Play click starts the playback screen from the details activity. Its Intent carries
        // the video_mode checked next and the stream_uri that the session must later report.
        Intent intent = await(() -> shadowOf(details).getNextStartedActivity());
        assertEquals(LanroviaPlaybackController.VideoMode.VOD, intent.getSerializableExtra("video_mode"));

        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, intent).setup().get();
        VodPlaybackFragment playback = (VodPlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.osd_container);
        assertEquals(recording.getTitle(), ((TextView) activity.findViewById(R.id.vod_bar_title)).getText().toString());
        // The Intent's stream_uri must equal the href of the session's playback link, which ties
        // the stream the details screen asked for to the one the player was given.
        assertEquals(intent.getStringExtra("stream_uri"), playback.getController().getSessionViewModel().getPlaybackLink().getHref());
        LanroviaMediaPlayer player = playback.getController().getMediaPlayer(); // given the session's stream
        // The expected length comes from the server. The recording's href minus the base prefix is
        // fetched, and the data of the first embedded xrtv:meta entry holds start and end. For
        // example, start 1000 and end 3601000 give a length of 3600000, which getDuration must
        // reach.
        JsonNode meta = call("GET", recording.getResourceHref().substring(base.length()), null).path("_embedded").path("xrtv:meta").get(0).path("data");
        long length = meta.path("end").asLong() - meta.path("start").asLong();
        assertNotNull(await(() -> player.getDuration() == length)); // the player has the recording's length
        // The seek keys add up on the OSD (+30 s, +5 min) until a second after the last one.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        // Right adds 30 s and Up adds 5 min, so the two keys sum to 330 s on the OSD as +00:05:30.
        // The position must then reach 330000 ms.
        assertEquals("+00:05:30", ((TextView) activity.findViewById(R.id.text_field)).getText().toString());
        assertNotNull(await(() -> player.getCurrentPosition() >= 330_000));
        // OK opens the options with Restart, which closes them; STOP ends playback.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // OK makes the options fragment sticky, that is, kept on screen. Clicking its Restart card
        // must clear that again.
        assertTrue(playback.playbackOptions.isSticky());
        await(() -> true);
        card(playback.playbackOptionsView, app.getString(R.string.general_restart)).performClick();
        assertFalse(playback.playbackOptions.isSticky());
        // A position under 5000 ms after Restart shows that playback went back to 0, and not just
        // a short way back.
        assertNotNull(await(() -> player.getCurrentPosition() < 5_000));
        key(activity, KeyEvent.KEYCODE_MEDIA_STOP);
        // MEDIA_STOP must finish the playback activity itself, not just stop the player.
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends only the ACTION_DOWN event to onKeyDown, with no key-up, so only down-key handling is
     * exercised.
     */
    static void key(PlaybackActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
