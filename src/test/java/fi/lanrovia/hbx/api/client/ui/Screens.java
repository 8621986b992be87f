package fi.lanrovia.hbx.api.client.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.app.AppViewModel;
import fi.lanrovia.hbx.api.hal.data.ChannelMediaRepository;
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter;
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia;
import fi.lanrovia.hbx.api.provider.HbxMenuItem;
import fi.lanrovia.naszawizja.R;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;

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

    /** Opens the recordings list as the menu does (menu "recordings") and taps the row titled title; what the tap starts is the list's next started activity. */
    public static RecordingsListActivity tapRecording(Context app, String title) throws InterruptedException {
        RecordingsListActivity list = Robolectric.buildActivity(RecordingsListActivity.class,
                fromMenu(app, RecordingsListActivity.class, "recordings", "Tallenteet")).setup().get();
        RecyclerView rows = list.findViewById(R.id.recordings_recycler_view);
        RecordingsMediaExpandableRVAdapter items = (RecordingsMediaExpandableRVAdapter) rows.getAdapter();
        int[] at = {-1};
        StandInServerTest.waitFor(() -> {
            for (int i = 0; i < items.getItemCount(); i++) if (items.getItem(i) instanceof RecordingProgramMedia && title.equals(((RecordingProgramMedia) items.getItem(i)).getName())) at[0] = i;
            return at[0] >= 0;
        });
        rows.scrollToPosition(at[0]);
        StandInServerTest.waitFor(() -> rows.findViewHolderForAdapterPosition(at[0]) != null);
        rows.findViewHolderForAdapterPosition(at[0]).itemView.performClick();
        return list;
    }
}
