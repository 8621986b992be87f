package fi.lanrovia.hbx.api.client.tv.view.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.tv.model.TVLink;
import fi.lanrovia.naszawizja.R;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** T2: the signed-in TV's main rows fill with the server's channels, media and the settings links. */
@Config(qualifiers = "television")
public class MainFragmentTest extends StandInServerTest {

    @Test
    public void mainRowsShowTheServersContent() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGGED_IN_VALUE", true).commit();
        TVActivity tv = Robolectric.buildActivity(TVActivity.class).setup().get();
        MainFragment main = (MainFragment) tv.getSupportFragmentManager().findFragmentById(R.id.main_frame);

        Map<String, Set<String>> rows = new LinkedHashMap<>(); // header -> item kinds (class or link type)
        for (long until = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            ObjectAdapter a = main.getAdapter();
            for (int i = 0; a != null && i < a.size(); i++) {
                ListRow row = (ListRow) a.get(i);
                Set<String> kinds = new TreeSet<>();
                for (int j = 0; j < row.getAdapter().size(); j++) {
                    Object item = row.getAdapter().get(j);
                    kinds.add(item instanceof TVLink ? ((TVLink) item).getType().name() : item.getClass().getSimpleName());
                }
                rows.put(row.getHeaderItem().getName(), kinds);
            }
            if (rows.values().stream().noneMatch(k -> k.contains("Dummy")) && rows.containsKey("Settings")
                    && rows.get("TV").contains("ChannelMedia") && rows.get("Movies").size() > 1 && rows.get("Recordings").size() > 1) break;
        }
        String all = rows.toString();
        assertTrue(all, rows.get("TV").containsAll(Set.of("CHANNEL_CATEGORIES", "EPG_CURRENT_NEXT", "EPG_PROGRAMS", "ChannelMedia")));
        assertTrue(all, rows.get("Movies").contains("VOD_GRID") && rows.get("Movies").contains("VodMedia"));
        assertTrue(all, rows.get("Series").contains("MediaBucket"));
        assertTrue(all, rows.get("Recordings").contains("RECORDING_GRID") && rows.get("Recordings").size() > 1);
        assertTrue(all, rows.get("Catch-up").contains("PROGRAMS_GRID") && rows.get("Catch-up").size() > 1);
        assertTrue(all, rows.get("Programs").contains("ProgramMedia"));
        assertTrue(all, rows.get("Settings").containsAll(Set.of("LOGOUT", "SYSTEM_INFO")));
    }
}
