package fi.lanrovia.hbx.api.client.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.client.ui.VideoActivity;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;

/** M10: "Now" from the menu lists each channel with what is on now and next; the watch button plays the channel. */
public class OnNowActivityTest extends StandInServerTest {

    @Test
    public void eachChannelShowsNowAndNextAndWatchPlaysIt() throws Exception {
        KoinJavaComponent.get(AppViewModel.class); // what the launcher leaves (M1): signed in, channels loading
        ChannelMediaRepository repository = KoinJavaComponent.get(ChannelMediaRepository.class);
        // The activity is built only after both conditions hold, so the rows render from loaded
        // channels and stored strings rather than an empty list.
        waitFor(() -> repository.getChannelMediaList().size() == 3 && PreferenceManager.getDefaultSharedPreferences(app).contains("strings_source"));
        OnNowActivity onNow = Robolectric.buildActivity(OnNowActivity.class, menuIntent()).setup().get();

        List<ChannelMedia> channels = repository.getChannelMediaList();
        RecyclerView grid = onNow.findViewById(R.id.channel_list);
        // The wait needs three things: all three rows laid out, every channel holding at least two
        // programmes so a next one can exist, and the third row already showing its current title,
        // which means programme data has reached the list.
        waitFor(() -> grid.getChildCount() == 3 && channels.stream().allMatch(c -> c.getPrograms().size() >= 2)
                && texts(grid.getChildAt(2)).contains(channels.get(2).getCurrentProgram().getTitle()));
        for (int i = 0; i < 3; i++) {
            List<String> shown = texts(grid.getChildAt(i));
            ChannelMedia c = channels.get(i);
            // The next programme is found by position, the current one's index plus one: a current
            // programme at index 0 gives the title at index 1. The message is the list of shown
            // texts, so a failure prints what the row really displayed.
            assertTrue(shown + "", shown.contains(c.getName()) && shown.contains(c.getCurrentProgram().getTitle())
                    && shown.contains(c.getPrograms().get(c.getPrograms().indexOf(c.getCurrentProgram()) + 1).getTitle()));
        }

        // Clearing earlier starts means the intent read below can only come from the click, not
        // from the activity's setup.
        shadowOf(app).clearNextStartedActivities();
        grid.getChildAt(1).findViewById(R.id.button_watch).performClick();
        // peek leaves the intent queued, so polling with it does not consume the intent before
        // getNextStartedActivity takes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // Row 1 matches channels.get(1) because the rows were checked against repository order
        // above.
        assertEquals(channels.get(1).getChannelId(), play.getStringExtra("stream_id"));
    }

    /** The intent the drawer builds for the "currentNextEpg" menu item (startActivityFromMenuItem). */
    private Intent menuIntent() {
        // The settings travel as a nested Bundle under ARG_SETTINGS_BUNDLE_KEY, with an empty
        // component list rather than a missing one.
        Bundle settings = new Bundle();
        settings.putString(HbxMenuItem.ARG_ACTIVITY_NAME, "Now");
        settings.putString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER, "currentNextEpg");
        settings.putParcelableArrayList(HbxMenuItem.ARG_ACTIVITY_COMPONENTS, new ArrayList<>());
        return new Intent().setClassName(app, OnNowActivity.class.getName()).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, settings);
    }

    /**
     * This is a depth-first, pre-order walk, so texts come out in view-tree order. A view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
