package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase Instance ID (tokens from Firebase's servers): a locally generated token, kept until deleted. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * Memory only: a restarted process gets a new token, unlike the library.
     */
    private String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(new InstanceIdResult(token));
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
