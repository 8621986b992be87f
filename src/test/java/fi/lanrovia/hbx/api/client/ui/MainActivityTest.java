package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.api.hal.ui.LoginActivity;
import fi.lanrovia.hbx.mediaplayer.util.Security;
import fi.lanrovia.naszawizja.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** M1: the phone launcher asks a logged-out user to sign in, then opens the menu's first phone item and checks the device. */
public class MainActivityTest extends StandInServerTest {
    private static final String FIRMWARE = "23.01-release-build2023061407"; // the build MainActivityBase reports
    private SharedPreferences prefs;

    @Before
    public void prefs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void loggedOutStartSignsInThenOpensTheFirstMenuItemAndUpdatesTheFirmware() throws Exception {
        MainActivity main = startAndSignIn(Security.getSerial(app));

        waitFor(main::isFinishing); // service root -> menu -> its first non-TV item
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) started.add(0, i.getComponent().getClassName());
        assertEquals(Arrays.asList(LoginActivity.class.getName(), HomeActivity.class.getName()), started);
        waitFor(() -> FIRMWARE.equals(device().path("firmware").asText()));
        assertTrue(prefs.getBoolean("LOGGED_IN_VALUE127.0.0.1", false)); // same serial: stays signed in
    }

    @Test
    public void aDeviceWhoseSerialChangedIsSignedOut() throws Exception {
        startAndSignIn("another-device");
        waitFor(() -> app.getString(R.string.error_drm_uuid_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("LOGGED_IN_VALUE127.0.0.1", true));
    }

    /** Starts the launcher logged out, then comes back to it signed in as demo on a device with this serial. */
    private MainActivity startAndSignIn(String serial) throws Exception {
        prefs.edit().putBoolean("LOGGED_IN_VALUE127.0.0.1", false).commit();
        new HalReader(app, "xrtv").removeContextToken();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // What signing in leaves (LoginActivityTest): a token for the device's serial, logged in.
        main.pause().stop();
        token = call("POST", "/hbx/api/auth", "{\"username\":\"demo\",\"password\":\"demo\",\"device_serial\":\"" + serial + "\"}")
                .path("access_token").asText();
        new HalReader(app, "xrtv").storeContextToken("127.0.0.1", token, false);
        ((AppViewModel) KoinJavaComponent.get(AppViewModel.class)).setLoggedIn(true);
        main.restart();
        shadowOf(main.get()).receiveResult(login, Activity.RESULT_OK, null);
        return main.resume().get();
    }

    private com.fasterxml.jackson.databind.JsonNode device() {
        try { return call("GET", "/hbx/api/device", null); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }
}
