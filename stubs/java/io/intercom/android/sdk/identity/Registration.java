package io.intercom.android.sdk.identity;

/** Stand-in for Intercom's {@code Registration}: the id of the user to register. */
public final class Registration {
    private String userId;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        return "user " + userId;
    }
}
