package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Intercom's {@code UserAttributes}: the attributes sent with a user update. */
public final class UserAttributes {
    private final Map<String, Object> attributes;

    private UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }

    /** Stand-in for {@code UserAttributes.Builder}. */
    public static final class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withName(String name) {
            attributes.put("name", name);
            return this;
        }

        public Builder withPhone(String phone) {
            attributes.put("phone", phone);
            return this;
        }

        /**
         * Custom keys share one map with the standard ones here, so a custom "email" replaces
         * withEmail's; Intercom keeps custom attributes apart.
         */
        public Builder withCustomAttributes(Map<String, ?> custom) {
            attributes.putAll(custom);
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(attributes));
        }
    }
}
