/*
 * Exercises the paged guide. After the server strings are stored, it opens TabloidEpgActivity from
 * a menu-style intent and waits for the Uutiskanava page. It moves the pager to item 1 and waits
 * for the toolbar to read Viihde HD. It then picks the first Viihde HD programme that starts at or
 * after the page's row start and has not ended, finds that programme's cell on the page by title
 * and taps it. The resulting ProgramDetailActivity intent must carry the channel id and the
 * programme's start in milliseconds. page, programme and firstShown return null until their target
 * exists, which lets waitFor poll them.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import org.joda.time.DateTime;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** M7: the guide from the menu pages through the channels with today's programmes; a programme tap opens its details. */
public class TabloidEpgTest extends StandInServerTest {

    @Test
    public void guidePagesThroughChannelsAndAProgrammeTapOpensItsDetails() throws Exception {
        KoinJavaComponent.get(AppViewModel.class); // what the launcher leaves (M1): signed in, channels loading
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("strings_source"));
        ActivityController<TabloidEpgActivity> guide = Robolectric.buildActivity(TabloidEpgActivity.class, menuIntent()).setup();

        // A page is identified by its channel_name text, so this waits until the first channel's
        // page exists among the pager's children.
        waitFor(() -> page(guide, "Uutiskanava") != null);
        ViewPager pager = guide.get().findViewById(R.id.pager);
        pager.setCurrentItem(1); // a swipe to the next channel; the toolbar follows
        // contentEquals compares against the CharSequence itself, so the check passes whether the
        // text view holds a String or styled text.
        waitFor(() -> "Viihde HD".contentEquals(((TextView) guide.get().findViewById(R.id.tv_channel_name)).getText()));

        // Index 1 is taken as the channel the pager moved to, matching the Viihde HD name checked
        // just above.
        ChannelMedia viihde = ((ChannelMediaRepository) KoinJavaComponent.get(ChannelMediaRepository.class)).getChannelMediaList().get(1);
        // the first programme not yet ended among the page's rows, which start at 4:00 once it is past 4 (computeVisibleDateStart)
        DateTime rowsStart = DateTime.now().withTimeAtStartOfDay().plusHours(DateTime.now().getHourOfDay() < 4 ? 0 : 4);
        // Suppose it is past 4 a.m., so rowsStart is 04:00 today. A programme running 03:30–05:00
        // is skipped even though it is on now, and one running 04:00–06:00 is picked if it has not
        // ended. Before 4 a.m., rowsStart is midnight.
        waitFor(() -> firstShown(viihde, rowsStart) != null); // today's programmes load for the page's channel
        // The programme is captured once here, so the title wait, the tap and the start-time
        // assertion all refer to the same programme.
        ProgramMedia now = firstShown(viihde, rowsStart);
        // The cell can appear later than the data, so this waits separately for a view with that
        // title on the channel's page.
        waitFor(() -> programme(page(guide, "Viihde HD"), now.getTitle()) != null);
        // The page and the cell are looked up again because the views found inside the wait lambda
        // are not kept.
        programme(page(guide, "Viihde HD"), now.getTitle()).performClick();

        // The intent is read straight after the click with no polling, so the start must happen
        // within performClick. It is taken from the activity's shadow, not the application's.
        Intent details = shadowOf(guide.get()).getNextStartedActivity();
        assertEquals(ProgramDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(viihde.getChannelId(), details.getStringExtra("stream_id"));
        // program_index carries the programme's start time in milliseconds, not a list position.
        // The 0 is only the fallback when the extra is absent.
        assertEquals(now.getMStartTime().getMillis(), details.getLongExtra("program_index", 0));
    }

    /** The intent the drawer builds for the "tabloidepg" menu item (startActivityFromMenuItem). */
    private Intent menuIntent() {
        Bundle settings = new Bundle();
        settings.putString(HbxMenuItem.ARG_ACTIVITY_NAME, "Guide");
        settings.putString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER, "tabloidepg");
        settings.putParcelableArrayList(HbxMenuItem.ARG_ACTIVITY_COMPONENTS, new ArrayList<>());
        return new Intent().setClassName(app, TabloidEpgActivity.class.getName()).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, settings);
    }

    /**
     * Scans the current snapshot of the channel's programme flow in list order. It returns the
     * first programme that does not start before rowsStart (a start equal to rowsStart counts) and
     * stops after now. It returns null when none qualifies, including when the list is empty.
     */
    private static ProgramMedia firstShown(ChannelMedia channel, DateTime rowsStart) {
        for (ProgramMedia p : channel.getProgramRepository().getProgramsStateFlow().getValue())
            if (!p.getMStartTime().isBefore(rowsStart) && p.getMStopTime().isAfterNow()) return p;
        return null;
    }

    /** The pager page showing this channel. */
    private static View page(ActivityController<TabloidEpgActivity> guide, String channel) {
        ViewPager pager = guide.get().findViewById(R.id.pager);
        // Only the pager's attached children are searched, so a page that has not been created yet
        // gives null.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = pager.getChildAt(i).findViewById(R.id.channel_name);
            // Children without a channel_name view are skipped, not treated as a mismatch that
            // stops the search.
            if (name != null && channel.contentEquals(name.getText())) return pager.getChildAt(i);
        }
        return null;
    }

    /** The programme cell with this title on a page. */
    private static View programme(View v, String title) {
        // A null page short-circuits, so callers can pass page(...) straight in before the page
        // exists.
        if (v == null) return null;
        // A match needs both the programme-cell id and the title text. Any other view falls
        // through to the search of its descendants.
        if (v.getId() == R.id.tabloid_epg_program && title.contentEquals(((TextView) v.findViewById(R.id.media_title)).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = programme(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }
}
