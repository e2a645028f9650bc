/*
 * Connecting always answers FEATURE_NOT_SUPPORTED and isReady stays false, so no referrer is ever
 * read; the Play library connects to the Play Store's referrer service.
 */
package com.android.installreferrer.api;

import android.content.Context;

/** Stand-in for the Play Install Referrer client (asks the Play Store): answers FEATURE_NOT_SUPPORTED and is never ready. */
public final class InstallReferrerClient {
    private InstallReferrerClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public void endConnection() {
    }

    public boolean isReady() {
        return false;
    }

    /** Only asked for when ready, which it never is; the referrer is then empty. */
    public ReferrerDetails getInstallReferrer() {
        return new ReferrerDetails();
    }

    /** Stand-in for {@code InstallReferrerClient.Builder}. */
    public static final class Builder {
        private Builder() {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** The response codes of {@code startConnection}. */
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {
        }
    }
}
