/*
 * Checks the channel category strip on the Now screen. After three channels and the server strings
 * are loaded, it opens OnNowActivity from a menu-style intent. It ticks Viihde, then Uutiset, then
 * All, and compares the channel names on screen after each tap. Ending on All must leave the
 * repository's checked list holding only its all-channels category. category finds a strip
 * checkbox by its label, and channelNames reads the name of each row laid out in the list.
 */
package fi.lanrovia.hbx.api.client.ui.widgets;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.client.ui.epg.OnNowActivity;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;

/** M11: the category strip above the channels (on "Now") narrows them to the ticked category, and "All" brings them back. */
public class CategoryFilterTest extends StandInServerTest {

    @Test
    public void tickingACategoryShowsOnlyItsChannels() throws Exception {
        KoinJavaComponent.get(AppViewModel.class); // what the launcher leaves (M1): signed in, channels loading
        ChannelMediaRepository repository = KoinJavaComponent.get(ChannelMediaRepository.class);
        waitFor(() -> repository.getChannelMediaList().size() == 3 && PreferenceManager.getDefaultSharedPreferences(app).contains("strings_source"));
        OnNowActivity onNow = Robolectric.buildActivity(OnNowActivity.class, menuIntent()).setup().get();
        RecyclerView grid = onNow.findViewById(R.id.channel_list);
        // The strip fills separately from the list, so both the three rows and a Viihde box must
        // exist before the first click.
        waitFor(() -> channelNames(grid).size() == 3 && category(onNow, "Viihde") != null);

        category(onNow, "Viihde").performClick();
        // Names are read in list order, so the expected order must match as well as the contents.
        waitFor(() -> channelNames(grid).equals(List.of("Viihde HD", "Elokuvakanava")));
        category(onNow, "Uutiset").performClick(); // one category at a time
        waitFor(() -> channelNames(grid).equals(List.of("Uutiskanava")));
        category(onNow, "All").performClick();
        // Only the count of the restored list is checked.
        waitFor(() -> channelNames(grid).size() == 3);
        // After All is ticked it is the only checked category, and Uutiset is no longer in the
        // list.
        assertEquals(List.of(repository.getAllChannelsCategory()), repository.getCheckedChannelCategoriesList());
    }

    private static CheckBox category(OnNowActivity onNow, String name) {
        // The strip is a recycler view nested in the categories container. A null strip makes the
        // loop end at once and return null.
        RecyclerView strip = onNow.findViewById(R.id.channel_categories_container).findViewById(R.id.generic_recycler_view);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            CheckBox box = strip.getChildAt(i).findViewById(R.id.cb_category_name);
            if (name.contentEquals(box.getText())) return box;
        }
        return null;
    }

    private static List<String> channelNames(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the names reflect the rows the list currently shows.
        for (int i = 0; i < grid.getChildCount(); i++) names.add(((TextView) grid.getChildAt(i).findViewById(R.id.channel_name)).getText().toString());
        return names;
    }

    /** The intent the drawer builds for the "currentNextEpg" menu item (startActivityFromMenuItem). */
    private Intent menuIntent() {
        Bundle settings = new Bundle();
        settings.putString(HbxMenuItem.ARG_ACTIVITY_NAME, "Now");
        settings.putString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER, "currentNextEpg");
        settings.putParcelableArrayList(HbxMenuItem.ARG_ACTIVITY_COMPONENTS, new ArrayList<>());
        return new Intent().setClassName(app, OnNowActivity.class.getName()).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, settings);
    }
}
