package com.google.android.gms.auth.api.credentials;

/** Stand-in for Play services' {@code HintRequest}: the stand-in picker has no options to keep. */
public final class HintRequest {
    HintRequest() {
    }

    /**
     * The shortened Builder: {@code a(true)} asks for e-mail addresses, {@code b(true)} for phone
     * numbers, {@code a(types)} sets account types, {@code a(config)} the picker config, {@code a()} builds.
     */
    public static class a {
        public a a(boolean emailAddresses) {
            return this;
        }

        public a b(boolean phoneNumbers) {
            return this;
        }

        public a a(String[] accountTypes) {
            return this;
        }

        public a a(CredentialPickerConfig config) {
            return this;
        }

        /**
         * Builds even when no identifier type was asked for, where the library's build throws
         * IllegalStateException.
         */
        public HintRequest a() {
            return new HintRequest();
        }
    }

    /** {@code HintRequest.Builder}, called from Kotlin with the shortened identifier setters. */
    public static final class Builder extends a {
        public Builder setHintPickerConfig(CredentialPickerConfig config) {
            a(config);
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            a(accountTypes);
            return this;
        }

        public HintRequest build() {
            return a();
        }
    }
}
