package com.google.android.gms.auth.api.phone;

import m.k.a.f.m.g;

/** Stand-in for Play services' {@code SmsRetrieverClient}: starting succeeds at once; no SMS is retrieved here. */
public final class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public g<Void> startSmsRetriever() {
        return new g<>(null);
    }

    public g<Void> h() {
        return startSmsRetriever();
    }
}
