/*
 * Opens live playback of the TV row's fourth item, which is channel 1, and types a channel number
 * on the remote. It checks that the OSD shows the kept digits and that the channel switches once
 * typing stops. Digits go through PlaybackActivity.onKeyDown only.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.widget.TextView;
import androidx.leanback.widget.ListRow;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelPlaybackFragment;
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T6: on live TV, digits that begin a channel number show on the OSD and switch to that channel a second after the last. */
public class ChannelNumberInputFragmentTest extends TVScreenTest {

    @Test
    public void typedChannelNumberSwitchesChannel() throws Exception {
        TVActivity tv = startTV();
        ListRow row = mainRow(tv, "TV");
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class,
                click(tv, main.getOnItemViewClickedListener(), row.getAdapter().get(3), row)).setup().get();
        ChannelPlaybackFragment playback = (ChannelPlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.osd_container);
        assertEquals("1", playback.getCurrentChannel().getChannelNumber());
        TextView typed = activity.findViewById(R.id.text_field);

        // The 9 is dropped, so after 9 and then 3 the field reads "3", not "93".
        key(activity, KeyEvent.KEYCODE_9); // no channel number begins with 9: dropped
        key(activity, KeyEvent.KEYCODE_3);
        assertEquals("3", typed.getText().toString());
        // The switch comes only after a wait. Once channel 3 is current, the channel bar shows its
        // title and the typed field is cleared to empty.
        assertNotNull(await(() -> "3".equals(playback.getCurrentChannel().getChannelNumber())));
        assertEquals("Elokuvakanava", ((TextView) activity.findViewById(R.id.channel_bar_title)).getText().toString());
        assertEquals("", typed.getText().toString());
    }

    static void key(PlaybackActivity activity, int code) {
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }
}
