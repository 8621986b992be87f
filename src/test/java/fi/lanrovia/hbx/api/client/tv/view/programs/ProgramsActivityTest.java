/*
 * Opens the Catch-up card from the TV main screen into ProgramsActivity, picks the one catch-up
 * channel and yesterday, and checks that the programme grid shows exactly that channel's
 * programmes of that day. The channel list, the date list and the grid are separate fragments that
 * share the activity. The grid refills from the two picks, so the test waits until it holds real
 * items before asserting.
 */
package fi.lanrovia.hbx.api.client.tv.view.programs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import fi.lanrovia.hbx.api.client.tv.TVScreenTest;
import fi.lanrovia.hbx.api.client.tv.model.Dummy;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.List;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

/** T8: the Catch-up card lists the catch-up channels and the past days; a channel and a day narrow the grid to that channel's programmes of that day. */
public class ProgramsActivityTest extends TVScreenTest {

    @Test
    public void catchupByChannelAndDate() throws Exception {
        TVActivity tv = startTV();
        ListRow catchup = mainRow(tv, "Catch-up");
        // The Catch-up row's first card is a TVLink of type PROGRAMS_GRID, and clicking it yields
        // the Intent that starts ProgramsActivity.
        TVLink card = (TVLink) catchup.getAdapter().get(0);
        assertEquals(TVLink.Type.PROGRAMS_GRID, card.getType());
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        Intent open = click(tv, main.getOnItemViewClickedListener(), card, catchup);

        ProgramsActivity activity = Robolectric.buildActivity(ProgramsActivity.class, open).setup().get();
        Fragment programs = activity.getSupportFragmentManager().findFragmentById(R.id.programs_fragment_container);
        // Each list is a fragment's view placed in its container. Its grid is found by browse_grid
        // inside the container's first child, so a change in that layout breaks these lookups.
        BaseGridView channels = (BaseGridView) ((ViewGroup) activity.findViewById(R.id.programs_channel_container)).getChildAt(0).findViewById(R.id.browse_grid);
        BaseGridView days = (BaseGridView) ((ViewGroup) activity.findViewById(R.id.programs_date_container)).getChildAt(0).findViewById(R.id.browse_grid);
        await(() -> true);
        // The counts are read after the wait so that the adapters are filled. The day count must
        // equal the num_catchup_days resource.
        assertEquals(1, channels.getAdapter().getItemCount()); // only Uutiskanava keeps catch-up
        assertEquals(app.getResources().getInteger(R.integer.num_catchup_days), days.getAdapter().getItemCount());
        View first = channels.getLayoutManager().findViewByPosition(0);
        // The channel is taken from the view holder at position 0 before the click, so the shown
        // programmes can later be matched by channel id.
        ChannelMedia channel = (ChannelMedia) ((ItemBridgeAdapter.ViewHolder) channels.getChildViewHolder(first)).getItem();
        first.performClick();
        // Position 1 of the day list is yesterday, which is why the dates below are compared with
        // now minus one day.
        days.getLayoutManager().findViewByPosition(1).performClick(); // yesterday

        // The supplier returns null while the grid is empty or still holds Dummy placeholders.
        // Only a fully loaded list is returned.
        List<Object> shown = await(() -> {
            VerticalGridSupportFragment grid = (VerticalGridSupportFragment) programs.getChildFragmentManager().findFragmentByTag("recordingGridFragment");
            ObjectAdapter items = grid.getAdapter();
            List<Object> l = new ArrayList<>();
            for (int i = 0; items != null && i < items.size(); i++) l.add(items.get(i));
            return l.isEmpty() || l.stream().anyMatch(o -> o instanceof Dummy) ? null : l;
        });
        // Uutiskanava's six programmes of yesterday, each on its own (no series buckets within one channel's day).
        assertEquals(String.valueOf(shown), 6, shown.size());
        // Each programme must have the chosen channel's id and a start time on yesterday's local
        // date, so a programme from another channel or day fails here.
        LocalDate yesterday = LocalDate.now().minusDays(1);
        for (Object o : shown) {
            RecordingProgramMedia recording = (RecordingProgramMedia) o;
            assertEquals(channel.getChannelId(), recording.getChannelId());
            assertEquals(yesterday, recording.mStartTime.toLocalDate());
        }
    }
}
