package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController;
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer;
import fi.lanrovia.naszawizja.R;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * M9: a live channel plays from the intent the playback starter builds; the zap list switches channel and programme, also
 * between programmes that began at the same time (it is night here); the controls hide
 * and come back on a tap; the audio and subtitle buttons offer the stream's languages and a pick switches the audio or the subtitles.
 */
public class VideoActivityTest extends StandInServerTest {

    /** The server's and the app's zone is one where it is now past 2 at night: Uutiskanava's and Viihde HD's night programmes both began at 0:00. */
    @BeforeClass
    public static void nightHere() {
        TimeZone night = TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(2 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12));
        TimeZone.setDefault(night);
        System.setProperty("user.timezone", night.getID());
    }

    @Test
    public void liveChannelPlaysZapsHidesControlsAndSwitchesAudioAndSubtitles() throws Exception {
        KoinJavaComponent.get(AppViewModel.class); // what the launcher leaves (M1): signed in, channels loading
        ChannelMediaRepository channels = KoinJavaComponent.get(ChannelMediaRepository.class);
        waitFor(() -> channels.getChannelMediaList().size() == 3
                && PreferenceManager.getDefaultSharedPreferences(app).contains("strings_source"));
        // PlaybackStarterDelegate.createPlaybackIntent(channel) on this device
        Intent intent = new Intent(app, VideoActivity.class).putExtra("stream_id", channels.getChannelMediaList().get(0).getChannelId())
                .putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        TextView playing = video.findViewById(R.id.playback_controls_live).findViewById(R.id.tv_current_channel);
        waitFor(() -> "Uutiskanava".contentEquals(playing.getText()));
        TextView programme = video.findViewById(R.id.playback_controls_live).findViewById(R.id.tv_current_program_title);
        assertEquals("Yöuutiset", programme.getText().toString());

        RecyclerView zap = video.findViewById(R.id.hlist_live_tv);
        waitFor(() -> zap.getAdapter().getItemCount() == 3);
        zap.scrollToPosition(1); // the list ends above the channel's details, a row at a time on this phone: scroll to the second
        waitFor(() -> zap.findViewHolderForAdapterPosition(1) != null);
        zap.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> "Viihde HD".contentEquals(playing.getText()));
        waitFor(() -> "Yöelokuva".contentEquals(programme.getText()));

        View controls = video.findViewById(R.id.fullscreen_content_controls_frame);
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // left alone, the controls hide
        assertTrue(controls.getVisibility() != View.VISIBLE);
        video.findViewById(R.id.video_frame_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controls.getVisibility());

        // the stream has three audio languages: the audio button offers them and a pick switches to it
        View audioButton = video.findViewById(R.id.playback_controls_live).findViewById(R.id.btAudioAsset);
        for (long until = System.currentTimeMillis() + 20_000; audioButton.getVisibility() != View.VISIBLE && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the button follows the tracks after a second
        }
        audioButton.performClick();
        ListView languages = languageDialog().getListView();
        assertEquals(3, languages.getAdapter().getCount());
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        assertFalse(languageDialog().isShowing());
        audioButton.performClick();
        assertEquals(1, languageDialog().getListView().getCheckedItemPosition()); // the player now plays the second language
        languageDialog().dismiss();

        // and three subtitle languages: the subtitle button offers them after "none", and a pick switches the subtitles on in it
        View subtitleButton = video.findViewById(R.id.playback_controls_live).findViewById(R.id.btSubtitleAsset);
        assertEquals(View.VISIBLE, subtitleButton.getVisibility());
        subtitleButton.performClick();
        ListView subtitles = languageDialog().getListView();
        assertEquals(4, subtitles.getAdapter().getCount());
        assertEquals(0, subtitles.getCheckedItemPosition()); // off at first
        subtitles.performItemClick(subtitles.getAdapter().getView(3, null, subtitles), 3, 3);
        assertFalse(languageDialog().isShowing());
        subtitleButton.performClick();
        assertEquals(3, languageDialog().getListView().getCheckedItemPosition());
        languageDialog().dismiss();

        // the stream plays: no error text, and the position the player reports moves on with the clock
        Field field = VideoActivity.class.getDeclaredField("playbackController");
        field.setAccessible(true);
        LanroviaMediaPlayer player = ((LanroviaPlaybackController) field.get(video)).getMediaPlayer();
        waitFor(player::isLive);
        int at = player.getCurrentPosition();
        play(3);
        assertTrue(player.getCurrentPosition() >= at + 2_000);
        TextView error = video.findViewById(R.id.channel_message);
        assertTrue(!error.isShown() || error.getText().length() == 0);
    }

    @Test
    public void aChannelOpenedBeforeTheChannelListHasLoadedPlaysOnceItHas() throws Exception {
        assertTrue(((ChannelMediaRepository) KoinJavaComponent.get(ChannelMediaRepository.class)).getChannelMediaList().isEmpty());
        Intent intent = new Intent(app, VideoActivity.class).putExtra("stream_id", base + "/hbx/api/media/ch-2")
                .putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        TextView playing = video.findViewById(R.id.playback_controls_live).findViewById(R.id.tv_current_channel);
        waitFor(() -> "Viihde HD".contentEquals(playing.getText()));
    }

    /** Runs the main looper, its clock moving on as time does, for the given seconds. */
    public static void play(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static AlertDialog languageDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
