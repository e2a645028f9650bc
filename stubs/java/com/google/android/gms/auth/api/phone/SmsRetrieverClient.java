package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play services' {@code SmsRetrieverClient}: starting succeeds at once; no SMS is retrieved here. */
public final class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        return new Task<>(null);
    }
}
