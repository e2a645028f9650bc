package y.a;

import timber.log.Timber;

/** Stand-in for Timber's shortened name {@code timber.log.Timber}: hands on to the real Timber 4.7.1. */
public final class a {
    private a() {
    }

    public static void a(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void a(Throwable t) {
        Timber.e(t);
    }

    public static void b(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void c(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void e(String message, Object... args) {
        Timber.v(message, args);
    }
}
