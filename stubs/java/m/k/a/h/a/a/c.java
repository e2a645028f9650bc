package m.k.a.h.a.a;

import android.content.Context;

/** Stand-in for Play Core's {@code AppUpdateManagerFactory}: {@code a(ctx)} is {@code create}. */
public final class c {
    private c() {
    }

    public static b a(Context context) {
        return new b();
    }
}
