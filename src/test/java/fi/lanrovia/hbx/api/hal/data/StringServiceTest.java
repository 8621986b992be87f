package fi.lanrovia.hbx.api.hal.data;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.naszawizja.R;
import java.util.Locale;
import org.junit.Test;

/** C4: the server's translations for the UI language are fetched (a WorkManager job), kept, and preferred. */
public class StringServiceTest extends StandInServerTest {

    @Test
    public void serverTextForTheUiLanguageWinsAndMissingKeysFallBack() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The start fetched the device language's strings; then the UI language becomes Finnish.
        waitFor(() -> (base + "/hbx/translations.json?lang=" + Locale.getDefault().getLanguage()).equals(prefs.getString("strings_source", null)));
        StringService.Companion.loadFromPreference(app, "fi");

        waitFor(() -> "Koti".equals(StringService.getText(app, R.string.menu_home)));
        assertEquals(app.getString(R.string.error_field_required), StringService.getText(app, R.string.error_field_required));
        waitFor(() -> prefs.getString("strings_json_fi", "").contains("Koti")); // kept for the next start (saved after the texts are set)
    }
}
