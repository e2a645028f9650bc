package com.google.android.gms.auth.api.phone;

import android.app.Activity;

/** Stand-in for Play services' {@code SmsRetriever}: {@code getClient} gives a client that listens for nothing. */
public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient();
    }
}
