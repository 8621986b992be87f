/*
 * Robolectric tests of the settings screen opened from the server menu. openSettings runs before
 * each test: it waits for the server strings, builds the screen with the intent menuIntent derives
 * from the loaded menu, waits for the recreation that the profile's language triggers, and clears
 * the started-activity queue. Tests pick values with choose, which goes through each preference's
 * change listener. They check effects locally (preferences, locale, started intents) or on the
 * server's device document through device(). settings() always reads the controller's current
 * activity, because recreation replaces it.
 */
package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity;
import fi.lanrovia.hbx.api.client.util.LocaleHelper;
import fi.lanrovia.hbx.api.hal.repositories.MenuRepository;
import fi.lanrovia.hbx.api.mediaplayer.SessionConstraints;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import java.util.Arrays;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Before;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** M27-M30: the settings screen from the server menu: UI language, preferred audio (which a new session carries), age rating limit, sign out. */
public class SettingsPreferenceActivityTest extends StandInServerTest {
    private SharedPreferences prefs;
    /**
     * The controller is kept instead of the activity, because the activity it holds changes when
     * the screen is recreated.
     */
    private ActivityController<SettingsPreferenceActivity> controller;

    @Before
    public void openSettings() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        waitFor(() -> prefs.getString("strings_source", null) != null); // else the screen is recreated when the server strings arrive
        controller = Robolectric.buildActivity(SettingsPreferenceActivity.class, menuIntent(SettingsPreferenceActivity.class.getName())).setup();
        // The screen first stores the profile's language as the UI language (which relaunches the app);
        // the server strings in that language then recreate the screen.
        waitFor(() -> prefs.getString("strings_source", "").endsWith("lang=" + prefs.getString("clientUiLanguage", "?")));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is idled before clearing, so activities started by the relaunch and
        // recreation are dropped. Each test then sees only what its own action starts.
        shadowOf(app).clearNextStartedActivities();
    }

    private SettingsPreferenceActivity settings() {
        return controller.get();
    }

    /** M30 */
    @Test
    public void signOutEndsTheSessionAndRestartsTheLauncher() {
        SettingsPreferenceActivity settings = settings();
        settings.findViewById(R.id.button_logout).performClick();

        // The default is true, so only a stored false passes. A missing key fails.
        assertFalse(prefs.getBoolean("LOGGED_IN_VALUE127.0.0.1", true));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the clear-task bit is checked; other flags may be set as well.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    /** M27 */
    @Test
    public void anotherUiLanguageFromTheUsersLanguagesRelaunchesTheApp() throws Exception {
        // choose returns the preference so that its entry values can be checked.
        ListPreference language = choose("clientUiLanguage", "en");

        // The entry values must be exactly "fi" then "en", in that order.
        assertEquals(Arrays.asList("fi", "en"), Arrays.asList(language.getEntryValues()));
        assertEquals("en", LocaleHelper.INSTANCE.getCurrentLocale().getLanguage());
        // The relaunch is read from the application's queue, not the activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** M28 */
    @Test
    public void preferredAudioLanguageIsStoredOnTheDevice() throws Exception {
        choose("audioPrimary", "sv");

        // Jackson renders the array compactly, so a single "sv" reads as ["sv"].
        waitFor(() -> "[\"sv\"]".equals(device().path("preferred-audio").toString()));

        // and a movie played now has it in its session, for the player
        Intent intent = new Intent(app, MovieDetailActivity.class).putExtra(MovieDetailActivity.ARG_ITEM_LINK, base + "/hbx/api/media/vd-1");
        MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.button_watch) != null);
        // The queue is cleared so that the next started activity is the one the watch button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        detail.findViewById(R.id.button_watch).performClick();
        // peek does not consume the intent, so the next line still reads it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Bundle session = shadowOf(app).getNextStartedActivity().getBundleExtra("session_constraint_bundle");
        assertEquals(Arrays.asList("sv"), new SessionConstraints(session).getPreferredLanguages().getAudioLanguages());
    }

    /** M29 */
    @Test
    public void ageRatingLimitIsSetWithTheLockCode() throws Exception {
        // For this key the change listener opens a lock-code dialog, which is the latest dialog
        // shown.
        choose("ageRating", "12");
        AlertDialog lockCode = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) lockCode.findViewById(R.id.custom)).getChildAt(0)).setText("1234");
        // The code goes in the dialog's first custom child before the positive button is clicked.
        lockCode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // findValue searches the whole device document, not just its top level.
        waitFor(() -> "12".equals(device().findValue("maxAgeRating").asText()));
    }

    /** Waits for the list the screen builds from the server, then picks a value as its dialog does. */
    private ListPreference choose(String key, String value) throws InterruptedException {
        // The fragment is looked up on the current activity at each call, so a recreated screen is
        // handled.
        SettingsPreferenceFragment fragment = (SettingsPreferenceFragment) settings().getSupportFragmentManager().findFragmentById(R.id.settings_preference);
        ListPreference p = fragment.findPreference(key);
        // The value must already be among the entry values the screen builds from the server.
        waitFor(() -> p.isVisible() && p.getEntryValues() != null && Arrays.asList(p.getEntryValues()).contains(value));
        // setValue runs only if the change listener accepts the value. A listener that returns
        // false (the lock-code case, for example) leaves the value unset here.
        if (p.callChangeListener(value)) p.setValue(value);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    private com.fasterxml.jackson.databind.JsonNode device() {
        // IOException is wrapped so that device() needs no throws clause inside waitFor lambdas.
        try { return call("GET", "/hbx/api/device", null); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }

    /** The intent the drawer builds for the server menu's item that opens this activity. */
    private Intent menuIntent(String activity) throws InterruptedException {
        MenuRepository menu = KoinJavaComponent.get(MenuRepository.class);
        // runBlocking calls the suspending loadMenu from Java, passing the continuation. It
        // returns once the menu has loaded, so the state flow holds it.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> menu.loadMenu(cont));
        // The first item whose link activity matches wins.
        for (HbxMenuItem item : menu.getMenuStateFlow().getValue())
            if (activity.equals(item.getLinkActivity()))
                return new Intent().setClassName(app, activity).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, item.getSettingsBundle());
        throw new AssertionError("no menu item opens " + activity);
    }
}
