package m.k.b.k;

/** Stand-in for Firebase's {@code InstanceIdResult}: {@code l()} is getToken. */
public final class a {
    private final String token;

    public a(String token) {
        this.token = token;
    }

    public String l() {
        return token;
    }
}
