package fi.lanrovia.hbx.api.client.tv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ListRow;
import com.theoryinpractise.halbuilder.api.Link;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelSwitcherFragment;
import fi.lanrovia.hbx.api.client.ui.VideoActivityTest;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T5: a channel card of the TV row plays that channel with its info bar; channel up switches to the next one, and so does a pick in the channel switcher; it plays on. */
public class PlaybackActivityTest extends TVScreenTest {

    @Test
    public void channelCardPlaysTheChannelAndChannelUpSwitches() throws Exception {
        TVActivity tv = startTV();
        ListRow row = mainRow(tv, "TV");
        ChannelMedia channel = (ChannelMedia) row.getAdapter().get(3); // after the Channels, Now and Programs cards
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        Intent play = click(tv, main.getOnItemViewClickedListener(), channel, row);
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());

        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class, play).setup().get();
        ChannelPlaybackFragment fragment = (ChannelPlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.osd_container);
        TextView title = activity.findViewById(R.id.channel_bar_title);
        assertEquals(channel.getTitle(), title.getText().toString());
        String stream = await(() -> stream(fragment));
        assertNotNull(stream);

        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        ChannelMedia next = fragment.getCurrentChannel();
        assertEquals(next.getTitle(), title.getText().toString());
        String nextStream = await(() -> stream.equals(stream(fragment)) ? null : stream(fragment));
        assertNotNull(nextStream);

        // OK opens the options; their Channels card opens the switcher, where a channel is picked.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        await(() -> true);
        card(activity.findViewById(R.id.playback_options), app.getString(R.string.menu_channels)).performClick();
        ChannelSwitcherFragment switcher = (ChannelSwitcherFragment) fragment.getChildFragmentManager().findFragmentById(R.id.channel_switcher);
        assertTrue(switcher.isSticky());
        BrowseSupportFragment selector = (BrowseSupportFragment) switcher.getChildFragmentManager().findFragmentById(R.id.channel_selector);
        ListRow category = (ListRow) selector.getAdapter().get(0);
        click(activity, selector.getOnItemViewClickedListener(), channel, category);
        assertEquals(channel, fragment.getCurrentChannel());
        assertEquals(channel.getTitle(), title.getText().toString());
        assertEquals(stream, await(() -> nextStream.equals(stream(fragment)) ? null : stream(fragment)));

        // it plays: the position the player reports moves on with the clock
        LanroviaMediaPlayer player = fragment.getController().getMediaPlayer();
        assertNotNull(await(player::isLive));
        int at = player.getCurrentPosition();
        VideoActivityTest.play(3);
        assertTrue(player.getCurrentPosition() >= at + 2_000);
    }

    /** The stream the player was given: the playback link of the session made for the channel. */
    static String stream(AbstractPlaybackFragment fragment) {
        Link link = fragment.getController().getSessionViewModel().getPlaybackLink();
        return link == null ? null : link.getHref();
    }
}
