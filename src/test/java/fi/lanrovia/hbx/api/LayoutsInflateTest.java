package fi.lanrovia.hbx.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import fi.lanrovia.naszawizja.R;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every layout of the app (each field of R.layout that src/main/res defines) inflates in an
 * activity under the app theme or, for the TV ones, under a Leanback theme with the television
 * qualifier; a layout with a television variant must inflate there too.
 */
public class LayoutsInflateTest extends StandInServerTest {
    /** Layouts whose &lt;fragment&gt; tags hold fragments that run only inside their own owner. */
    private static final Map<String, String> SKIPPED = Map.of(
            "activity_main", "NavigationDrawerFragment needs MainActivity as its NavigationDrawerCallbacks",
            "fragment_playback_vod", "its OSD fragments need their parent AbstractPlaybackFragment");

    /** Null when the layout inflates in a fresh host (fragment tags add fragments to it), else why not. */
    private static String inflate(Class<? extends FragmentActivity> host, int theme, int id, boolean merge) {
        try {
            ActivityController<? extends FragmentActivity> activity = Robolectric.buildActivity(host);
            activity.get().setTheme(theme);
            activity.setup();
            View view = activity.get().getLayoutInflater().inflate(id, new FrameLayout(activity.get()), merge);
            return view == null ? "no view" : null;
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null) cause = cause.getCause();
            return cause.toString();
        }
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Map<String, String> xml = new TreeMap<>();   // layout name -> its files' text, for <merge> and variants
        try (Stream<Path> files = Files.walk(Paths.get("src/main/res"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String dir = p.getParent().getFileName().toString(), name = p.getFileName().toString();
                if (dir.startsWith("layout") && name.endsWith(".xml"))
                    xml.merge(name.replace(".xml", ""), dir + ":" + new String(Files.readAllBytes(p)), String::concat);
            }
        }
        Map<String, Integer> layouts = new TreeMap<>();
        for (Field f : R.layout.class.getFields()) if (xml.containsKey(f.getName())) layouts.put(f.getName(), f.getInt(null));
        assertEquals(xml.keySet(), layouts.keySet());
        layouts.keySet().removeAll(SKIPPED.keySet());

        Map<String, String> phone = new TreeMap<>();
        for (Map.Entry<String, Integer> e : layouts.entrySet()) {
            String text = xml.get(e.getKey());
            phone.put(e.getKey(), inflate(AppCompatActivity.class, R.style.Theme_App, e.getValue(), text.contains("<merge")));
        }
        RuntimeEnvironment.setQualifiers("+television");
        Map<String, String> failed = new TreeMap<>();
        for (Map.Entry<String, Integer> e : layouts.entrySet()) {
            String text = xml.get(e.getKey());
            boolean tvVariant = text.contains("layout-television:");
            if (phone.get(e.getKey()) == null && !tvVariant) continue;
            String tv = inflate(FragmentActivity.class, androidx.leanback.R.style.Theme_Leanback, e.getValue(), text.contains("<merge"));
            if (tv != null) failed.put(e.getKey(), (tvVariant ? "" : phone.get(e.getKey()) + "; on TV: ") + tv);
        }
        assertTrue("layouts that don't inflate: " + failed, failed.isEmpty());
    }
}
