/*
 * Fields are set but never read back; there are no getters.
 */
package com.freshchat.consumer.sdk;

/** Stand-in for Freshchat's {@code FreshchatUser}: name, e-mail and phone, kept in memory. */
public final class FreshchatUser {
    private String firstName;
    private String email;
    private String phoneCountryCode;
    private String phone;

    FreshchatUser() {
    }

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setEmail(String email) {
        this.email = email;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }
}
