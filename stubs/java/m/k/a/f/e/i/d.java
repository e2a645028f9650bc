package m.k.a.f.e.i;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play services' shortened {@code GoogleApiClient}: nested {@code a} is its Builder ({@code a(api)} addApi, {@code a()} build). */
public final class d extends GoogleApiClient {
    private d(Context context) {
        super(context);
    }

    public static final class a {
        private final Context context;

        public a(Context context) {
            this.context = context;
        }

        public a a(Api api) {
            return this;
        }

        public d a() {
            return new d(context);
        }
    }
}
