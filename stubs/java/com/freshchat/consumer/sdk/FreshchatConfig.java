/*
 * Every setting is dropped; nothing is stored.
 */
package com.freshchat.consumer.sdk;

/** Stand-in for Freshchat's {@code FreshchatConfig}: app id, key and attachment switches, which nothing here uses. */
public final class FreshchatConfig {
    public FreshchatConfig(String appId, String appKey) {
    }

    public void setCameraCaptureEnabled(boolean enabled) {
    }

    public void setGallerySelectionEnabled(boolean enabled) {
    }
}
