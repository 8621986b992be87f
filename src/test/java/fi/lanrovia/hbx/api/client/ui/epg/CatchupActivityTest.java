/*
 * Opens the catch-up and ReTV screens from their menu entries after the app has started. In each,
 * it picks yesterday in the browse tab's date dialog and checks the programmes listed for that
 * day. yesterdayOn waits for the toolbar to name the expected channel, drives the date picker, and
 * returns the browse list's adapter once its first item falls on yesterday. dialog finds a toolbar
 * dialog among the browse tab's child fragments. The ReTV test also switches channel through the
 * channel picker before listing.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment;
import fi.lanrovia.hbx.api.client.ui.DateSelectorFragment;
import fi.lanrovia.hbx.api.client.ui.Screens;
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M13: catch-up (menu "catchup") and ReTV (menu "retv") browse their channels' past programmes by the day picked in the toolbar. */
public class CatchupActivityTest extends StandInServerTest {

    @Test
    public void catchupListsTheDayPickedOfTheCatchupChannelNewestFirst() throws Exception {
        Screens.appStarted(app);
        CatchupActivity activity = Robolectric.buildActivity(CatchupActivity.class,
                Screens.fromMenu(app, CatchupActivity.class, "catchup", "Catch-up")).setup().get();
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.pager_sliding_tabs)).getTabCount()); // browse + 3 popular

        RecordingsMediaExpandableRVAdapter list = yesterdayOn(activity, "Uutiskanava");
        // Six programmes are listed for the day, and item 0 at 21:00 comes before item 5 at 00:00,
        // so the newest is first.
        waitFor(() -> list.getItemCount() == 6);
        assertEquals("Ajankohtaisohjelma", ((RecordingProgramMedia) list.getItem(0)).getName()); // 21:00
        assertEquals("Yöuutiset", ((RecordingProgramMedia) list.getItem(5)).getName());          // 00:00
        assertTrue(((RecordingProgramMedia) list.getItem(5)).getChannelId().endsWith("/ch-1"));
    }

    @Test
    public void retvOffersTheReTVChannelBesideTheCatchupOneInTheToolbar() throws Exception {
        Screens.appStarted(app);
        ReTVActivity activity = Robolectric.buildActivity(ReTVActivity.class,
                Screens.fromMenu(app, ReTVActivity.class, "retv", "ReTV")).setup().get();
        // ReTV starts on the catch-up channel; the picker below switches to the other channel.
        waitFor(() -> activity.findViewById(R.id.tv_channel_name) != null
                && "Uutiskanava".equals(((TextView) activity.findViewById(R.id.tv_channel_name)).getText().toString()));

        activity.findViewById(R.id.button_channel_dropdown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelSelectorFragment selector = dialog(activity, ChannelSelectorFragment.class);
        waitFor(() -> selector.channelAdapter.getItemCount() == 2); // auto-recorded: the catch-up and the ReTV channel
        // The picker's click handler is called directly with position 1, the second channel,
        // instead of tapping a row.
        selector.onMediaItemClick(selector.channelListView, selector.channelAdapter.getItem(1), 1);

        RecordingsMediaExpandableRVAdapter list = yesterdayOn(activity, "Viihde HD");
        waitFor(() -> list.getItemCount() == 6);
        // Item 0 is the latest programme of the newly picked channel, ch-2.
        assertEquals("Myöhäisshow", ((RecordingProgramMedia) list.getItem(0)).getName()); // 22:00
        assertTrue(((RecordingProgramMedia) list.getItem(0)).getChannelId().endsWith("/ch-2"));
    }

    /** The browse tab once its toolbar shows the channel: yesterday picked in the date dialog; its list when that day's items are in. */
    private static RecordingsMediaExpandableRVAdapter yesterdayOn(CatchupActivity activity, String channel) throws Exception {
        waitFor(() -> activity.findViewById(R.id.tv_channel_name) != null
                && channel.equals(((TextView) activity.findViewById(R.id.tv_channel_name)).getText().toString()));
        activity.findViewById(R.id.button_date_dropdown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DateSelectorFragment picker = dialog(activity, DateSelectorFragment.class);
        DateTime yesterday = DateTime.now().minusDays(1);
        // Joda months run from 1 to 12 while the calendar callback takes 0 to 11, so one is taken
        // off; March, for example, is passed as 2.
        picker.onSelectedDayChange(picker.datePicker, yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        // The browse tab is found by its fragment tag f0; the date and channel dialogs are its
        // child fragments, not the activity's.
        Fragment browse = activity.getSupportFragmentManager().findFragmentByTag("f0");
        RecordingsMediaExpandableRVAdapter list = (RecordingsMediaExpandableRVAdapter)
                ((RecyclerView) browse.requireView().findViewById(R.id.item_list_container)).getAdapter();
        // The list still shows the earlier day at first, so waiting until item 0's day of year is
        // yesterday's makes sure the picked day has loaded.
        waitFor(() -> list.getItemCount() > 0 && ((RecordingProgramMedia) list.getItem(0)).mStartTime.getDayOfYear() == yesterday.getDayOfYear());
        return list;
    }

    /** A dialog the browse tab's toolbar opened. */
    private static <T extends Fragment> T dialog(CatchupActivity activity, Class<T> type) {
        // The search covers the browse tab's child fragment manager, which is where its toolbar
        // shows the dialogs.
        for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("f0").getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        // Unlike a helper that can be polled, this fails the test at once when no such dialog is
        // shown.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
