package fi.lanrovia.hbx.api.client.ui.listener;

import static org.junit.Assert.assertEquals;

import android.content.ClipDescription;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;

/** M22: a long press on a movie's picture offers the account's set-top boxes as drop targets; dropping on one pushes the movie to it. */
public class PushGestureListenerTest extends StandInServerTest {

    @Test
    public void aMovieDroppedOnASetTopBoxIsPushedToIt() throws Exception {
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null); // else recreated when the server strings arrive
        Intent intent = new Intent(app, MovieDetailActivity.class).putExtra(MovieDetailActivity.ARG_ITEM_LINK, base + "/hbx/api/media/vd-1");
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        // The logo may not exist right after setup, so the test waits for it before long-pressing.
        waitFor(() -> detail.findViewById(R.id.logo) != null);

        detail.findViewById(R.id.logo).performLongClick();
        waitFor(() -> detail.findViewById(R.id.drop_targets) != null && ((ViewGroup) detail.findViewById(R.id.drop_targets)).getChildCount() == 2);
        ViewGroup targets = detail.findViewById(R.id.drop_targets);
        View livingRoom = null;
        // Targets are matched by their device-name label rather than by position, so their order
        // does not matter.
        for (int i = 0; i < targets.getChildCount(); i++)
            if ("Living room".contentEquals(((TextView) targets.getChildAt(i).findViewById(R.id.tv_device_name)).getText())) livingRoom = targets.getChildAt(i);

        // The drag carries only this plain-text description, with an empty label and no clip data.
        ClipDescription text = new ClipDescription("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
        // The actions go straight to the target view in the order a drag delivers them: started,
        // then entered, then drop.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP})
            livingRoom.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setClipDescription(text).build());

        // The push reaches the server asynchronously, so the test polls until stb-1 records one
        // entry.
        waitFor(() -> pushed("stb-1").size() == 1);
        assertEquals("vd-1", pushed("stb-1").get(0).asText());
        // This is checked only after stb-1's push has arrived, so an empty list here shows the
        // drop reached one box.
        assertEquals(0, pushed("stb-2").size());
    }

    private com.fasterxml.jackson.databind.JsonNode pushed(String box) {
        try { return call("GET", "/hbx/api/devices/" + box + "/push", null).path("pushed"); }
        catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }
}
