package fi.lanrovia.hbx.api.client.tv;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.leanback.widget.ImageCardView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.tv.model.Dummy;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment;
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity;
import fi.lanrovia.naszawizja.R;
import java.time.Duration;
import java.util.function.Supplier;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Base of the TV screen tests: the signed-in TV's main rows, waiting, and clicks as leanback passes them on. */
@Config(qualifiers = "television")
public abstract class TVScreenTest extends StandInServerTest {

    /** Runs the main looper, its clock moving on as time does, until the value is there (not null, not false); up to 20 s. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
        }
        return null;
    }

    /** The leanback launcher of a TV that is signed in (its own flag set, as after LoginActivity). */
    protected TVActivity startTV() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGGED_IN_VALUE", true).commit();
        return Robolectric.buildActivity(TVActivity.class).setup().get();
    }

    /** The main row under this header, once it has loaded its first items. */
    protected ListRow mainRow(TVActivity tv, String header) throws InterruptedException {
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        ListRow row = await(() -> {
            for (int i = 0; main.getAdapter() != null && i < main.getAdapter().size(); i++) {
                ListRow r = (ListRow) main.getAdapter().get(i);
                if (header.equals(r.getHeaderItem().getName()) && loaded(r.getAdapter(), header.equals("Settings"))) return r;
            }
            return null;
        });
        assertNotNull("row " + header, row);
        return row;
    }

    /** Loaded: no placeholder left, and beside the row's cards some content (the settings row has cards only). */
    static boolean loaded(ObjectAdapter items, boolean cardsOnly) {
        boolean content = cardsOnly;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Dummy) return false;
            content |= !(items.get(i) instanceof TVLink);
        }
        return content;
    }

    /** Clicks the item (on a card) as leanback does and gives the intent of the activity started from this activity. */
    protected static Intent click(Activity activity, OnItemViewClickedListener listener, Object item, ListRow row) {
        listener.onItemClicked(new Presenter.ViewHolder(new ImageCardView(activity)), item, new RowPresenter.ViewHolder(new View(activity)), row);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The card showing this title under the view. */
    public static ImageCardView card(View v, String title) {
        if (v instanceof ImageCardView && title.contentEquals(((ImageCardView) v).getTitleText())) return (ImageCardView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageCardView found = card(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        return null;
    }
}
