/*
 * Drives the toolbar pickers of two screens, each opened with the intent the drawer builds for a
 * menu item. On the guide, it waits for the pager's three channel pages and jumps to a channel
 * through the channel picker. It then filters the picker with a search and picks tomorrow in the
 * date picker. It checks the date label and that the third channel holds tomorrow's six
 * programmes. On the recordings list, it opens the order popup and picks the oldest-first order.
 * The helpers find a dialog fragment that is showing, a channel row by its text, and the popup
 * menu's list among the window roots.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.client.ui.ChannelSelectorFragment;
import fi.lanrovia.hbx.api.client.ui.DateSelectorFragment;
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity;
import fi.lanrovia.hbx.api.client.util.DateFormatHelper;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.Media;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import org.joda.time.DateTime;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * M8: in the guide's toolbar the channel picker jumps to a channel and the date picker loads another day; in the
 * recordings' toolbar the order picker reorders the list.
 */
public class ChannelToolBarTest extends StandInServerTest {

    @Test
    public void channelPickerJumpsDatePickerLoadsTomorrowOrderPickerReorders() throws Exception {
        KoinJavaComponent.get(AppViewModel.class); // what the launcher leaves (M1): signed in, channels loading
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("strings_source"));
        ActivityController<TabloidEpgActivity> guide = Robolectric.buildActivity(TabloidEpgActivity.class,
                menuIntent(TabloidEpgActivity.class, "tabloidepg", "Guide")).setup();
        TabloidEpgActivity a = guide.get();
        ViewPager pager = a.findViewById(R.id.pager);
        // There is one page per channel, three in all, and Elokuvakanava's page is index 2.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        a.findViewById(R.id.button_channel_dropdown).performClick();
        // The picker's rows load after the picker shows, so the wait covers both the dialog and
        // the row.
        waitFor(() -> dialog(a, ChannelSelectorFragment.class) != null && row(dialog(a, ChannelSelectorFragment.class).getView(), "Elokuvakanava") != null);
        row(dialog(a, ChannelSelectorFragment.class).getView(), "Elokuvakanava").performClick();
        // The picker closes itself after a pick; waiting for it to go stops the next open from
        // finding the old picker.
        waitFor(() -> pager.getCurrentItem() == 2 && dialog(a, ChannelSelectorFragment.class) == null);

        // the picker's search takes each letter once, in order: "uu" finds Uutiskanava, not Elokuvakanava with its one u
        a.findViewById(R.id.button_channel_dropdown).performClick();
        waitFor(() -> dialog(a, ChannelSelectorFragment.class) != null);
        ((SearchView) dialog(a, ChannelSelectorFragment.class).getView().findViewById(R.id.sv_search)).setQuery("uu", false);
        // Both sides of the filter are checked: the match shows and the other channel is gone.
        waitFor(() -> row(dialog(a, ChannelSelectorFragment.class).getView(), "Uutiskanava") != null
                && row(dialog(a, ChannelSelectorFragment.class).getView(), "Elokuvakanava") == null);
        dialog(a, ChannelSelectorFragment.class).dismiss();
        waitFor(() -> dialog(a, ChannelSelectorFragment.class) == null);

        a.findViewById(R.id.button_date_dropdown).performClick();
        waitFor(() -> dialog(a, DateSelectorFragment.class) != null);
        DateSelectorFragment dates = dialog(a, DateSelectorFragment.class);
        DateTime tomorrow = DateTime.now().withTimeAtStartOfDay().plusDays(1);
        // a tap on tomorrow in the calendar (the listener the fragment set on it)
        dates.onSelectedDayChange(dates.datePicker, tomorrow.getYear(), tomorrow.getMonthOfYear() - 1, tomorrow.getDayOfMonth());

        // The expected label comes from the app's own formatter, so the check does not depend on
        // how the date is written.
        String shown = DateFormatHelper.INSTANCE.getDateString(app, tomorrow);
        waitFor(() -> shown.contentEquals(((TextView) a.findViewById(R.id.tv_date)).getText()));
        // Index 2 is Elokuvakanava, the channel the pager jumped to above.
        ChannelMedia elokuva = ((ChannelMediaRepository) KoinJavaComponent.get(ChannelMediaRepository.class)).getChannelMediaList().get(2);
        // tomorrow's whole schedule (6 programmes) is fetched for the guide
        waitFor(() -> elokuva.getPrograms().stream().filter(p -> !p.getMStartTime().isBefore(tomorrow) && p.getMStartTime().isBefore(tomorrow.plusDays(1))).count() == 6);

        // The recordings' toolbar has the order picker instead of dates: "Oldest" lists demo's oldest recording first.
        RecordingsListActivity recordings = Robolectric.buildActivity(RecordingsListActivity.class,
                menuIntent(RecordingsListActivity.class, "recordings", "Recordings")).setup().get();
        RecordingsMediaExpandableRVAdapter list = (RecordingsMediaExpandableRVAdapter)
                recordings.<RecyclerView>findViewById(R.id.recordings_recycler_view).getAdapter();
        // There are three recordings, latest first by default, so Ensi-ilta leads.
        waitFor(() -> list.getItemCount() == 3 && ((Media) list.getItem(0)).getTitle().equals("Ensi-ilta")); // latest first
        recordings.findViewById(R.id.button_order_dropdown).performClick();
        // Idling the main looper lets the popup window open before the window roots are searched.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> orders = popupList();
        View oldest = orders.getChildAt(3);
        // The title of row 3 is checked before the click, so a change in the order of the entries
        // fails here and not later.
        assertEquals(app.getString(R.string.order_by_oldest), ((TextView) oldest.findViewById(R.id.title)).getText().toString());
        // performItemClick calls the list's item click listener as a tap on that row would.
        orders.performItemClick(oldest, 3, orders.getItemIdAtPosition(3));
        // Satama, the oldest recording, now leads the list.
        waitFor(() -> list.getItemCount() == 3 && ((Media) list.getItem(0)).getTitle().equals("Satama"));
    }

    /** The list of the popup menu shown over the screen. */
    private static AdapterView<?> popupList() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // Each view root name stands for one window on screen, and the popup's root is picked out
        // by the simple name of its class.
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            // The list sits two levels below the popup root: the root's first child, then that
            // child's first child.
            if (root.getClass().getSimpleName().equals("PopupDecorView")) return (AdapterView<?>) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
        }
        // null is returned when no popup window is open.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T dialog(TabloidEpgActivity a, Class<T> type) {
        // Only a fragment that is added and has a view counts, so a dialog that is already removed
        // or not yet created reads as null; the callers poll until it appears or goes.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f) && f.isAdded() && f.getView() != null) return (T) f;
        return null;
    }

    /** The list row showing this text. */
    private static View row(View v, String text) {
        // Once a text view with the text is found, the loop climbs its parents to the view whose
        // parent is rv_media_channels, and returns that whole row rather than the text view.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View r = v; r.getParent() instanceof View; r = (View) r.getParent())
                if (((View) r.getParent()).getId() == R.id.rv_media_channels) return r;
        }
        // Otherwise the search goes depth first through the children and returns the first match.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        // null means that no row shows the text, which is what the search check relies on for the
        // channel that was filtered out.
        return null;
    }

    /** The intent the drawer builds for a menu item (startActivityFromMenuItem). */
    private Intent menuIntent(Class<?> screen, String identifier, String name) {
        // The settings bundle holds the name, the identifier and an empty component list under
        // HbxMenuItem's keys, and it is passed as one extra.
        Bundle settings = new Bundle();
        settings.putString(HbxMenuItem.ARG_ACTIVITY_NAME, name);
        settings.putString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER, identifier);
        settings.putParcelableArrayList(HbxMenuItem.ARG_ACTIVITY_COMPONENTS, new ArrayList<>());
        return new Intent().setClassName(app, screen.getName()).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, settings);
    }
}
