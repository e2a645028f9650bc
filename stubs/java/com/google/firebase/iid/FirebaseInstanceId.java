package com.google.firebase.iid;

import java.io.IOException;
import java.util.UUID;

import m.k.a.f.m.g;

/** Stand-in for Firebase Instance ID (tokens from Firebase's servers): a locally generated token, kept until deleted. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    private FirebaseInstanceId() {
    }

    /** {@code getInstance}. */
    public static FirebaseInstanceId q() {
        return INSTANCE;
    }

    /** {@code getInstanceId}. */
    public synchronized g<m.k.b.k.a> c() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new g<>(new m.k.b.k.a(token));
    }

    /** {@code deleteInstanceId}. */
    public synchronized void a() throws IOException {
        token = null;
    }
}
