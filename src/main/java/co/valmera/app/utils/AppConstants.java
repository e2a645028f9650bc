package co.valmera.app.utils;

public final class AppConstants {
    private AppConstants() {
    }

    /** The user types as the server and the session store them. */
    public enum UserType {
        STUDENT(1), PARENT(2), TUTOR(3), GUEST(4);

        private final int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
