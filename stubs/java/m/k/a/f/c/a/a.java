package m.k.a.f.c.a;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

/** Stand-in for Play services' shortened {@code Auth}: {@code e} is CREDENTIALS_API, {@code g} is CredentialsApi. */
public final class a {
    public static final Api e = Auth.CREDENTIALS_API;
    public static final CredentialsApi g = Auth.CredentialsApi;

    private a() {
    }
}
