// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): the install's identity
// with the hosted push service, which this build has no access to. Written from LoginActivity,
// which deletes it after a sign-in. Holds a local token; deleting the identity makes a new one.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current local token. */
    public synchronized String getToken() {
        return token;
    }

    /** Drops the identity and its token; the next token is a new one. */
    public synchronized void deleteInstanceId() throws IOException {
        token = UUID.randomUUID().toString();
    }
}
