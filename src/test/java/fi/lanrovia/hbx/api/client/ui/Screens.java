package fi.lanrovia.hbx.api.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import org.koin.java.KoinJavaComponent;

/** What the phone screen tests share: the state the launcher leaves, and the intent a menu item starts. */
public final class Screens {
    private Screens() {}

    /**
     * The state the launcher leaves before a menu item opens a screen: the server strings the
     * Application fetches at start are in (each load broadcasts strings_changed, which recreates a
     * resumed screen), and the signed-in AppViewModel has loaded the channels and categories.
     */
    public static void appStarted(Context app) throws InterruptedException {
        StandInServerTest.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).getString("strings_source", null) != null);
        KoinJavaComponent.get(AppViewModel.class);
        ChannelMediaRepository channels = KoinJavaComponent.get(ChannelMediaRepository.class);
        StandInServerTest.waitFor(() -> channels.getChannelMediaList().size() == 3 && !channels.getCheckedChannelCategoriesList().isEmpty());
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
