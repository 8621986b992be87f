// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), the
// base of a service that receives push messages from a hosted service this build has no access
// to. Written from its one subclass, fi.lanrovia.hbx.api.fcm.LanroviaFirebaseMessagingService:
// nothing is delivered by itself; a caller (a test, or the runner's push command) hands messages
// and tokens to the two methods.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when this install gets a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
