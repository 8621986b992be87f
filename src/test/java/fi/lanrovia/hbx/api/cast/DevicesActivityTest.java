package fi.lanrovia.hbx.api.cast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.theoryinpractise.halbuilder.api.Link;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M21: the account's set-top boxes are listed beside this device; a tap makes one the playback device, to which Play casts. */
public class DevicesActivityTest extends StandInServerTest {

    @After
    public void clearDevice() {
        LanroviaMobileApplication.Companion.setPlaybackDeviceLink(null);
    }

    @Test
    public void setTopBoxFromTheServerIsListedAndATapSelectsIt() throws Exception {
        DevicesActivity activity = Robolectric.buildActivity(DevicesActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.device_list);

        // The devices page is read by an AsyncHALContentTask on the pool.
        long until = System.currentTimeMillis() + 10_000;
        while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount()); // this device (the default route), "Living room" and "Bedroom STB"
        int box = 0;
        while (!"Living room".equals(((Link) adapter.getItem(box)).getTitle())) box++;

        adapter.getView(box, null, list).findViewById(R.id.container).performClick();

        assertEquals("Living room", LanroviaMobileApplication.Companion.getSelectedPlaybackDevice().getTitle());

        // Play on a movie now casts it to that box, which keeps it
        Intent intent = new Intent(app, MovieDetailActivity.class).putExtra(MovieDetailActivity.ARG_ITEM_LINK, base + "/hbx/api/media/vd-1");
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.button_watch) != null);
        detail.findViewById(R.id.button_watch).performClick();
        waitFor(() -> {
            try { return call("GET", "/hbx/api/devices/stb-1/push", null).path("pushed").toString().equals("[\"vd-1\"]"); }
            catch (java.io.IOException e) { throw new IllegalStateException(e); }
        });
    }
}
