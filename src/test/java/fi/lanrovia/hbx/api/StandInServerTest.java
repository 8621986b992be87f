package fi.lanrovia.hbx.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import androidx.test.runner.lifecycle.ApplicationLifecycleCallback;
import androidx.test.runner.lifecycle.ApplicationLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.ApplicationStage;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import fi.lanrovia.hbx.api.hal.HalReader;
import fi.lanrovia.hbx.mediaplayer.util.Security;
import fi.lanrovia.naszawizja.R;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import stubs.server.AppRunner;
import stubs.server.StandInServer;

/**
 * Base of tests that run the manifest's Application against the stand-in server: the server
 * preference points at it before the Application starts (and, as on Android, the
 * process is named and the manifest's providers are created), and the data file's user "demo" is
 * logged in on this device (token for its serial stored for the host, logged-in flag set).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class StandInServerTest {
    protected String base;
    protected String token = "";
    protected Application app;
    private final ApplicationLifecycleCallback setServer = (a, stage) -> {
        if (stage == ApplicationStage.PRE_ON_CREATE) a.getSharedPreferences(a.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putString(a.getString(R.string.server_preference_key), base).putBoolean("LOGGED_IN_VALUE127.0.0.1", true).commit();
        if (stage == ApplicationStage.PRE_ON_CREATE) AppRunner.bindApplication(a);
    };

    @Before
    public void startServerAndApp() throws IOException {
        base = StandInServer.start(0, Paths.get("stubs/server/data.json"));
        ApplicationLifecycleMonitorRegistry.getInstance().addLifecycleCallback(setServer);
        app = RuntimeEnvironment.getApplication();
        token = call("POST", "/hbx/api/auth", "{\"username\":\"demo\",\"password\":\"demo\",\"device_serial\":\"" + Security.getSerial(app) + "\"}").path("access_token").asText();
        new HalReader(app, "xrtv").storeContextToken("127.0.0.1", token, false);
    }

    @After
    public void stopServerAndApp() {
        ApplicationLifecycleMonitorRegistry.getInstance().removeLifecycleCallback(setServer);
        try {
            if (app != null) new HalReader(app, "xrtv").removeContextToken();
        } finally {
            GlobalContext.INSTANCE.stopKoin();
            StandInServer.stop();
        }
    }

    /** Runs the main looper until done holds (the app's HAL tasks run on real threads), at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A request to the stand-in server as the logged-in user; the JSON answer. */
    protected JsonNode call(String method, String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "HBX-TOKEN apikey=\"" + token + "\", realm=\"xrtv\"");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) { return new ObjectMapper().readTree(in); }
    }
}
