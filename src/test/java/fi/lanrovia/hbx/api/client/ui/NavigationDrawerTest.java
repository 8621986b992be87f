/*
 * Checks that the first screen's drawer lists the server menu and that tapping an entry starts its
 * screen. MainActivity is started and waited on until it finishes, and the intent it started is
 * used to build HomeActivity. The drawer's adapter is then searched for the "Guide" entry and
 * clicked, and the intent HomeActivity starts is checked for its target class and for the
 * identifier in its settings bundle.
 */
package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import org.junit.Test;
import org.robolectric.Robolectric;

/** M4: the drawer of the first screen lists the server's menu; a tap opens that item's screen with its settings. */
public class NavigationDrawerTest extends StandInServerTest {

    @Test
    public void drawerListsTheServerMenuAndATapOpensTheGuide() throws Exception {
        // the server strings are in first: their arrival recreates a resumed screen
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity started is read only after it is finishing, so it is in the
        // queue by then.
        waitFor(main::isFinishing);
        Intent homeIntent = shadowOf(main).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();

        ListView list = home.findViewById(R.id.navigation_drawer_list);
        // A set adapter is not enough: the test waits until the adapter holds more than one entry.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        int guide = -1;
        // If several entries match, the last index is kept; if none does, -1 stays and the
        // assertion below fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((HbxMenuItem) list.getAdapter().getItem(i)).getName(home).equals("Guide")) guide = i;
        assertTrue("guide in the menu", guide >= 0);

        // The row view comes from the adapter, and the position is passed as both position and id,
        // as a tap delivers them.
        list.performItemClick(list.getAdapter().getView(guide, null, list), guide, guide);

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TabloidEpgActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("tabloidepg", started.getBundleExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY).getString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER));
    }
}
