/*
 * Fixed empty referrer, zero timestamps and a false instant flag.
 */
package com.android.installreferrer.api;

/** Stand-in for the Play Install Referrer details: an empty referrer (no Play Store install here). */
public final class ReferrerDetails {
    ReferrerDetails() {
    }

    public String getInstallReferrer() {
        return "";
    }

    public long getReferrerClickTimestampSeconds() {
        return 0L;
    }

    public long getInstallBeginTimestampSeconds() {
        return 0L;
    }

    public boolean getGooglePlayInstantParam() {
        return false;
    }
}
