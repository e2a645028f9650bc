package com.google.firebase.iid;

/** Stand-in for Firebase's {@code InstanceIdResult}: the token. */
public final class InstanceIdResult {
    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
