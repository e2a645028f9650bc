package q.b.a.a.a;

import android.content.Context;

/** Stand-in for {@code Glide} as shaded into the Intercom SDK (not served): {@code e(ctx)} is {@code with(ctx)}. */
public final class c {
    private c() {
    }

    public static i_2 e(Context context) {
        return new i_2();
    }
}
