/*
 * Opens live playback of the TV row's fourth item and picks the audio language and then the
 * subtitle language through the playback options. Each pick goes through a guided step. OK opens
 * the options, a card opens the step, and a pick switches the track on the playback controller and
 * closes both. The same playback controller serves the audio and subtitle delegates, so the
 * assertions read the result from it.
 */
package fi.lanrovia.hbx.api.client.tv.view.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.ListRow;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelPlaybackFragment;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.hbx.mediaplayer.AudioTrackCapability;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T13: with several audio and subtitle languages in the stream, the playback options offer each choice as a guided step; a pick switches the audio or the subtitles and closes the options. */
public class LanguageFragmentTest extends TVScreenTest {

    @Test
    public void audioAndSubtitleChoice() throws Exception {
        TVActivity tv = startTV();
        ListRow row = mainRow(tv, "TV");
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class,
                click(tv, main.getOnItemViewClickedListener(), row.getAdapter().get(3), row)).setup().get();
        ChannelPlaybackFragment playback = (ChannelPlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.osd_container);
        // The language delegate is the guided step shown for audio and also holds the
        // playbackController that the track assertions read.
        LanguageFragment language = playback.getLanguageDelegate();
        // The stream's audio renditions (the data file's audio languages), once the player has read them.
        assertNotNull(await(() -> language.playbackController.getAudioTrackCapability() != null
                && language.playbackController.getAudioTrackCapability().getAvailableAudioTracks().size() == 3));

        // OK opens the options, and the following wait gives them time to show before their
        // Language card is clicked.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> true);
        card(activity.findViewById(R.id.playback_options), app.getString(R.string.movie_language)).performClick();
        await(() -> true);
        // The current guided step is looked up in the playback fragment's parent manager, so the
        // step is added beside the playback fragment and not among its children.
        GuidedStepSupportFragment step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(playback.getParentFragmentManager());
        assertEquals(language, step);
        List<String> offered = new ArrayList<>();
        for (GuidedAction a : step.getActions()) offered.add(a.getDescription().toString());
        // Each action's description is a language code, in the stream's order: fi, sv, en.
        assertEquals(List.of("fi", "sv", "en"), offered);

        // Index 1 is sv, which must then be the controller's current audio track.
        step.onGuidedActionClicked(step.getActions().get(1));
        AudioTrackCapability audio = language.playbackController.getAudioTrackCapability();
        assertEquals("sv", audio.getCurrentAudioTrack().getLanguageCode());
        await(() -> true);
        // A pick must hide the options fragment and remove the guided step, so no step is left
        // current.
        assertFalse(playback.getChildFragmentManager().findFragmentById(R.id.playback_options).isVisible()); // options closed
        assertTrue(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(playback.getParentFragmentManager()) == null);

        // The subtitles the same way: "none" and the stream's subtitle renditions; a pick switches them on in it.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> true);
        card(activity.findViewById(R.id.playback_options), app.getString(R.string.movie_subtitle_languages)).performClick();
        await(() -> true);
        step = GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(playback.getParentFragmentManager());
        assertEquals(playback.getSubtitleDelegate(), step);
        offered.clear();
        for (GuidedAction a : step.getActions()) offered.add(a.getDescription().toString());
        // The subtitle step puts "None" first, which shifts the languages by one: index 3 is en.
        assertEquals(List.of("None", "fi", "sv", "en"), offered);

        // Clicking index 3 picks en, which must become the current subtitle track.
        step.onGuidedActionClicked(step.getActions().get(3));
        assertEquals("en", playback.getSubtitleDelegate().playbackController.getSubtitleCapability().getCurrentSubtitleTrack().getLanguageCode());
        await(() -> true);
        assertFalse(playback.getChildFragmentManager().findFragmentById(R.id.playback_options).isVisible());
        assertTrue(GuidedStepSupportFragment.getCurrentGuidedStepSupportFragment(playback.getParentFragmentManager()) == null);
    }
}
