package com.google.android.gms.auth.api.credentials;

/** Stand-in for Play services' {@code CredentialPickerConfig}: the stand-in picker has no options to keep. */
public final class CredentialPickerConfig {
    CredentialPickerConfig() {
    }

    /** The shortened Builder: {@code a(flag)} sets a picker option, {@code a()} builds. */
    public static class a {
        public a a(boolean flag) {
            return this;
        }

        public CredentialPickerConfig a() {
            return new CredentialPickerConfig();
        }
    }

    /** {@code CredentialPickerConfig.Builder}, called from Kotlin with the shortened option setter. */
    public static final class Builder extends a {
        public CredentialPickerConfig build() {
            return a();
        }
    }
}
