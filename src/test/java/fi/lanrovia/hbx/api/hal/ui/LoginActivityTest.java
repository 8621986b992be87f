package fi.lanrovia.hbx.api.hal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.util.HttpClientHelper;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.naszawizja.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** M2 sign in and M3 developer mode, on the login screen, logged out. */
public class LoginActivityTest extends StandInServerTest {
    private SharedPreferences prefs;
    private LoginActivity login;

    @Before
    public void loggedOut() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("LOGGED_IN_VALUE127.0.0.1", false).commit();
        // Drops any stored token for the "xrtv" reader, so the sign-in below is the only source of
        // one.
        new HalReader(app, "xrtv").removeContextToken();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void signInChecksTheFormAndTheGrantThenKeepsTokenAndLanguage() throws Exception {
        EditText user = login.findViewById(R.id.username), password = login.findViewById(R.id.password);

        // A blank username and the password "x" put errors on both fields.
        signIn(login, "", "x"); // checked on the device: nothing is sent
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(user.getError()));
        assertEquals(login.getString(R.string.error_invalid_password), String.valueOf(password.getError()));

        // A wrong password clears the username error and shows the server's message on the
        // password field only.
        signIn(login, "demo", "wrong"); // a 401: the server's message goes on the password field
        assertNull(user.getError());
        assertEquals("Invalid username or password", String.valueOf(password.getError()));

        // The credentials are valid, but the account lacks the service grant. The error goes on
        // the username and the activity stays open.
        signIn(login, "guest", "guest"); // valid, but no service grant
        assertEquals(login.getString(R.string.error_service_required), String.valueOf(user.getError()));
        assertFalse(login.isFinishing());

        // Only this sign-in finishes the activity, with RESULT_OK, sets the logged-in flag and
        // stores the profile's UI language.
        signIn(login, "demo", "demo");
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs.getBoolean("LOGGED_IN_VALUE127.0.0.1", false));
        assertEquals("fi", prefs.getString("clientUiLanguage", null)); // demo's profile language
        // A fresh reader has no token of its own passed in, so its 200 from /me comes from the
        // token the sign-in stored.
        HalReader reader = new HalReader(app, "xrtv"); // the stored token opens the user's resources
        assertNotNull(reader.getHal(HttpClientHelper.getServiceUrl(app) + "/me"));
        assertEquals(200, reader.getResponseCode());
    }

    @Test
    public void logoTapsToggleDeveloperModeWhichChangesTheServerUrl() {
        View changeServer = login.findViewById(R.id.change_server_url);
        assertEquals(View.GONE, changeServer.getVisibility());
        // Counts down from the configured number, clicking the logo exactly that many times.
        for (int i = login.getResources().getInteger(R.integer.num_clicks_to_enable_developer_mode); i > 0; i--)
            login.findViewById(R.id.login_logo).performClick();
        assertTrue(prefs.getBoolean("DEVELOPER_VALUE", false));
        assertEquals(View.VISIBLE, changeServer.getVisibility());

        changeServer.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The URL field is the first child of the dialog's custom view, prefilled with the current
        // base URL.
        EditText url = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(base, url.getText().toString());
        url.setText("http://127.0.0.1:9");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work that the OK button queued before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("http://127.0.0.1:9", prefs.getString(login.getString(R.string.server_preference_key), null));
        // The new URL lands both in the preference and in HttpClientHelper's current server URL.
        assertEquals("http://127.0.0.1:9", HttpClientHelper.INSTANCE.getServerUrl());
    }

    /** Types and presses Sign in, then waits for the login task. */
    public static void signIn(LoginActivity login, String username, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        // Waits while getUserLoginTask is not null, for at most 20 seconds, and does not fail on
        // timeout. When the form check starts no task, the loop ends at once. Each round sleeps 20
        // ms, then runs queued main-looper tasks.
        for (long until = System.currentTimeMillis() + 20_000; login.getUserLoginTask() != null && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
