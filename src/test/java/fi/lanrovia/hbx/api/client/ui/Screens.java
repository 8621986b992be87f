package fi.lanrovia.hbx.api.client.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import java.util.function.BooleanSupplier;
import org.koin.java.KoinJavaComponent;

/** What the phone screen tests share: waiting on the app's threads, and the intent a menu item starts. */
public final class Screens {
    private Screens() {}

    /** Runs the main looper until done holds (HAL tasks run on real threads), at most 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The state the launcher leaves before a menu item opens a screen: the server strings the
     * Application fetches at start are in (each load broadcasts strings_changed, which recreates a
     * resumed screen), and the signed-in AppViewModel has loaded the channels and categories.
     */
    public static void appStarted(Context app) throws InterruptedException {
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null);
        KoinJavaComponent.get(AppViewModel.class);
        ChannelMediaRepository channels = KoinJavaComponent.get(ChannelMediaRepository.class);
        waitFor(() -> channels.getChannelMediaList().size() == 3 && !channels.getCheckedChannelCategoriesList().isEmpty());
        // The channel-set signal reaches listeners debounced (100 ms): let it pass before a screen listens.
        for (long rest = System.currentTimeMillis() + 300; System.currentTimeMillis() < rest; Thread.sleep(20)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent DataAccessActivity.startActivityFromMenuItem builds for a server menu node without settings or widgets. */
    public static Intent fromMenu(Context app, Class<?> screen, String name, String title) {
        Bundle settings = new Bundle();
        settings.putString(HbxMenuItem.ARG_ACTIVITY_NAME, title);
        settings.putString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER, name);
        return new Intent(app, screen).putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, settings);
    }
}
