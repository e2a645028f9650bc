package k.c;

import android.view.View;

import butterknife.internal.Utils;

/** Stand-in for ButterKnife's shortened {@code butterknife.internal.Utils} name: hands on to the real class. */
public final class c {
    private c() {
    }

    public static View a(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    public static <T> T a(View view, int id, String who, Class<T> cls) {
        return Utils.castView(view, id, who, cls);
    }

    public static <T> T c(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
