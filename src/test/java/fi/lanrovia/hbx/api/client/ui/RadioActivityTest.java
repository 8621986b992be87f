package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.hal.repositories.MenuRepository;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import java.util.function.BooleanSupplier;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import stubs.server.AppRunner;

/** M26 and C6: the radio menu item lists the radio channels; a tap plays one through the radio player service and shows its now/next, the button stops it. */
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class RadioActivityTest extends StandInServerTest {

    @Test
    public void aTappedChannelPlaysThroughTheServiceAndTheButtonStopsIt() throws Exception {
        waitForWithServices(() -> androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null); // else the activity is recreated when the server strings arrive
        RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, menuIntent(RadioActivity.class.getName())).setup().get();
        RecyclerView list = radio.findViewById(R.id.generic_recycler_view);
        waitForWithServices(() -> list.getChildCount() == 2);

        View jazz = list.getChildAt(1);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) // a tap, as RecyclerItemClickListener reads it
            list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, jazz.getX() + 5, jazz.getY() + 5, 0));
        waitForWithServices(() -> radio.getRadioPlaybackDelegate().isPlaying());
        waitForWithServices(() -> ((TextView) radio.findViewById(R.id.channel_program)).length() > 0);
        assertEquals("Jazz Radio", ((TextView) radio.findViewById(R.id.channel_name)).getText().toString());
        assertTrue(((TextView) radio.findViewById(R.id.channel_program_next)).length() > 0);

        radio.findViewById(R.id.iv_play_pause).performClick();
        AppRunner.startServices(app);
        assertFalse(radio.getRadioPlaybackDelegate().isPlaying());
    }

    /** The intent the drawer builds for the server menu's item that opens this activity. */
    private Intent menuIntent(String activity) throws InterruptedException {
        MenuRepository menu = KoinJavaComponent.get(MenuRepository.class);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> menu.loadMenu(cont));
        for (HbxMenuItem item : menu.getMenuStateFlow().getValue())
            if (activity.equals(item.getLinkActivity()))
                return new Intent().setClassName(app, activity).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, item.getSettingsBundle());
        throw new AssertionError("no menu item opens " + activity);
    }

    /** As StandInServerTest.waitFor, passing on the services the app starts (as Android does) on each turn. */
    private void waitForWithServices(BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AppRunner.startServices(app);
        }
        assertTrue(done.getAsBoolean());
    }
}
