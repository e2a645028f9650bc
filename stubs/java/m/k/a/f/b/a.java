package m.k.a.f.b;

import android.content.Context;
import android.util.Log;

/** Stand-in for an unidentified Play services initialiser ValmeraApplication calls once (result unused): logged. */
public final class a {
    private a() {
    }

    public static void a(Context context) {
        Log.d("PlayServices", "init");
    }
}
