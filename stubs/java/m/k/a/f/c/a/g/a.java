package m.k.a.f.c.a.g;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

/** Stand-in for Play services' shortened {@code SmsRetriever}: {@code a(activity)} is getClient. */
public final class a {
    private a() {
    }

    public static SmsRetrieverClient a(Activity activity) {
        return SmsRetriever.getClient(activity);
    }
}
