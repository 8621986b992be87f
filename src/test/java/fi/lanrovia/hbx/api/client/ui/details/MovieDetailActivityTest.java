/*
 * Drives the movie detail screen the way a movie list opens it, with the movie's title and media
 * link in the intent, then checks what its buttons do. open waits for the server strings and for
 * the detail fragment's views before it returns the screen. played takes the next activity the app
 * started and checks that it is the video player. The watch and trailer test reads the stream URI
 * from those player intents. The rental test types a wrong PIN and then the right one in the buy
 * dialog, and after each it checks the server's media record and the screen.
 */
package fi.lanrovia.hbx.api.client.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.VideoActivity;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** M23 and M24: a movie's detail screen, as a movie list opens it: watch, trailer, and renting with the PIN. */
public class MovieDetailActivityTest extends StandInServerTest {

    /** M23 */
    @Test
    public void watchAndTrailerOpenThePlayerOnTheirStreams() throws Exception {
        MovieDetailActivity detail = open("vd-1", "Pohjoinen tuuli");

        detail.findViewById(R.id.button_watch).performClick();
        // played removes the intent it returns, so each click's intent is used up before the next
        // click; otherwise the trailer check could read the watch intent.
        assertTrue(played().getStringExtra("stream_uri").endsWith("/stream/vd-1.m3u8"));
        detail.findViewById(R.id.button_watch_trailer).performClick();
        assertTrue(played().getStringExtra("stream_uri").endsWith("/stream/vd-1-trailer.m3u8"));
    }

    /** M24 */
    @Test
    public void aRentalNeedsTheRightPinThenTheMovieCanBeWatched() throws Exception {
        MovieDetailActivity detail = open("vd-2", "Kesäkomedia");
        // An unrented movie has its watch button GONE, so the rental is the only way on from here.
        assertEquals(View.GONE, detail.findViewById(R.id.button_watch).getVisibility());

        detail.findViewById(R.id.button_buy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        // The PIN field is reached as the first child of the dialog's custom container,
        // R.id.custom.
        EditText code = (EditText) ((ViewGroup) pin.findViewById(R.id.custom)).getChildAt(0);
        code.setText("9999");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wrong PIN is answered with a toast and the dialog stays open, so the same field and
        // button are used again below.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        // The server decides payment: without an xrtv:playable link the media is still unrented.
        assertFalse(call("GET", "/hbx/api/media/vd-2", null).path("_links").has("xrtv:playable")); // still unpaid

        code.setText("1234");
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the dialog closes, and the screen shows watch only after the
        // server accepts the rental.
        waitFor(() -> !pin.isShowing() && detail.findViewById(R.id.button_watch).getVisibility() == View.VISIBLE);
        // Two days are 48 hours, and just after renting a little less than that remains, so the
        // text starts with 47.
        assertTrue(((TextView) detail.findViewById(R.id.tv_movie_service_time_left)).getText().toString().startsWith("47 ")); // of the 2 days, in hours
    }

    /** The screen as a movie list starts it: the movie's link and title. */
    private MovieDetailActivity open(String id, String title) throws InterruptedException {
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null); // else recreated when the server strings arrive
        Intent intent = new Intent(app, MovieDetailActivity.class)
                .putExtra("activity_name", title).putExtra(MovieDetailActivity.ARG_ITEM_LINK, base + "/hbx/api/media/" + id);
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        // The buttons belong to the detail fragment, which is attached after setup, so a caller
        // that did not wait would find null views.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) != null && detail.findViewById(R.id.button_watch) != null);
        return detail;
    }

    private Intent played() throws InterruptedException {
        // peek leaves the intent in place, and the get that follows removes it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
