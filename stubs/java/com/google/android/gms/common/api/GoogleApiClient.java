package com.google.android.gms.common.api;

import android.content.Context;

/** Stand-in for Play services' {@code GoogleApiClient}: no Play services connection; it keeps the Context. */
public class GoogleApiClient {
    private final Context context;

    protected GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in for {@code GoogleApiClient.Builder}. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            // The api is ignored, where the library's builder records it for the connection.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
