// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): one push message.
// Written from LanroviaFirebaseMessagingService, which reads its sender, its data map and the body
// of its notification. Built from a Bundle: "from" is the sender, "notification.body" (when
// present) makes the notification, every other string is one entry of the data map.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String FROM = "from";
    private static final String NOTIFICATION_BODY = "notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString(FROM);
        notification = bundle.containsKey(NOTIFICATION_BODY)
                ? new Notification(bundle.getString(NOTIFICATION_BODY)) : null;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!key.equals(FROM) && !key.equals(NOTIFICATION_BODY) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    /** The sender, or null. */
    public String getFrom() {
        return from;
    }

    /** The data payload; empty when the message has none. */
    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    /** The notification payload, or null. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
