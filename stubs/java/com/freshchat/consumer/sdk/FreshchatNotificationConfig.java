/*
 * Each setter ignores its value and returns the same object.
 */
package com.freshchat.consumer.sdk;

/** Stand-in for Freshchat's {@code FreshchatNotificationConfig}: no Freshchat notification is shown here. */
public final class FreshchatNotificationConfig {
    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean enabled) {
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int drawableRes) {
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int drawableRes) {
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        return this;
    }
}
