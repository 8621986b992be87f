package fi.lanrovia.hbx.api.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.google.firebase.messaging.RemoteMessage;
import fi.lanrovia.hbx.api.StandInServerTest;
import fi.lanrovia.hbx.api.client.ui.MainActivity;
import fi.lanrovia.hbx.api.client.ui.VideoActivity;
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

/** C5: push messages and the push token, against the stand-in server. */
public class LanroviaFirebaseMessagingServiceTest extends StandInServerTest {

    /**
     * The from entry sets the sender. The single key and value carry the payload under test: the
     * data JSON or the notification.body field.
     */
    private static RemoteMessage message(String key, String value) {
        Bundle b = new Bundle();
        b.putString("from", "test");
        b.putString(key, value);
        return new RemoteMessage(b);
    }

    @Test
    public void playMediaMessageStartsPlaybackOfTheHref() {
        LanroviaFirebaseMessagingService service = Robolectric.setupService(LanroviaFirebaseMessagingService.class);
        // The service must use the delegate class as its playback starter.
        assertTrue(service.getPlaybackStarter() instanceof PlaybackStarterDelegate);

        String href = base + "/hbx/api/media/ch-1";
        // The data field is a JSON string with an action and a content href.
        service.onMessageReceived(message("data", "{\"action\":\"play-media\",\"content\":\"" + href + "\"}"));

        // The phone delegate fetched the channel and opens the player on it (the channel's id is its href).
        Intent started = shadowOf(app).getNextStartedActivity();
        // The intent is read without polling, so the player must start within onMessageReceived.
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(href, started.getStringExtra("stream_id"));
    }

    @Test
    public void notificationMessagePostsANotificationOpeningMainActivity() {
        LanroviaFirebaseMessagingService service = Robolectric.setupService(LanroviaFirebaseMessagingService.class);

        service.onMessageReceived(message("notification.body", "Hello"));

        // Robolectric's NotificationManager shadow records every posted notification, so they can
        // be counted here.
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        // The PendingIntent shadow exposes the saved intent, which shows the activity the
        // notification's tap would open.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void newTokenIsSentToTheDevicesNotificationTokenLink() throws Exception {
        LanroviaFirebaseMessagingService service = Robolectric.setupService(LanroviaFirebaseMessagingService.class);

        service.onNewToken("push-token-1");

        // GetDeviceTask and then PutDeviceTokenTask run on the pool and report on the main looper.
        long until = System.currentTimeMillis() + 10_000;
        // The wait lasts up to ten seconds. Each round idles the main looper so results reported
        // there are delivered, then sleeps 50 ms to let the pool work progress.
        while (!call("GET", "/hbx/api/device", null).path("notificationToken").asText().equals("push-token-1") && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This is asserted again after the loop, so a timeout fails with the last value the server
        // gave.
        assertEquals("push-token-1", call("GET", "/hbx/api/device", null).path("notificationToken").asText());
    }
}
