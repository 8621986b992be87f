package fi.lanrovia.hbx.api.client.tv.view.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;
import com.theoryinpractise.halbuilder.api.Link;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelSwitcherFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.naszawizja.R;
import java.time.Duration;
import java.util.function.Supplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** T5: a channel card of the TV row plays that channel with its info bar; channel up switches to the next one, and so does a pick in the channel switcher. */
@Config(qualifiers = "television")
public class PlaybackActivityTest extends StandInServerTest {

    static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock moves on as time does
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        return null;
    }

    @Test
    public void channelCardPlaysTheChannelAndChannelUpSwitches() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGGED_IN_VALUE", true).commit();
        TVActivity tv = Robolectric.buildActivity(TVActivity.class).setup().get();
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        ListRow row = await(() -> main.getAdapter() != null && main.getAdapter().size() > 0 ? (ListRow) main.getAdapter().get(0) : null);
        ChannelMedia channel = await(() -> row.getAdapter().size() > 3 ? (ChannelMedia) row.getAdapter().get(3) : null);
        main.getOnItemViewClickedListener().onItemClicked(new Presenter.ViewHolder(new View(tv)), channel, new RowPresenter.ViewHolder(new View(tv)), row);
        Intent play = shadowOf(tv).getNextStartedActivity();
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
        shadowOf(Looper.getMainLooper()).idle();
        ImageCardView channels = find(activity.findViewById(R.id.playback_options), app.getString(R.string.menu_channels));
        channels.performClick();
        ChannelSwitcherFragment switcher = (ChannelSwitcherFragment) fragment.getChildFragmentManager().findFragmentById(R.id.channel_switcher);
        assertTrue(switcher.isSticky());
        BrowseSupportFragment selector = (BrowseSupportFragment) switcher.getChildFragmentManager().findFragmentById(R.id.channel_selector);
        ListRow category = (ListRow) selector.getAdapter().get(0);
        selector.getOnItemViewClickedListener().onItemClicked(new Presenter.ViewHolder(new View(activity)), channel,
                new RowPresenter.ViewHolder(new View(activity)), category);
        assertEquals(channel, fragment.getCurrentChannel());
        assertEquals(channel.getTitle(), title.getText().toString());
        assertEquals(stream, await(() -> nextStream.equals(stream(fragment)) ? null : stream(fragment)));
    }

    /** The stream the player was given: the playback link of the session made for the channel. */
    static String stream(AbstractPlaybackFragment fragment) {
        Link link = fragment.getController().getSessionViewModel().getPlaybackLink();
        return link == null ? null : link.getHref();
    }

    static ImageCardView find(View v, String title) {
        if (v instanceof ImageCardView && title.contentEquals(((ImageCardView) v).getTitleText())) return (ImageCardView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageCardView found = find(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }
}
