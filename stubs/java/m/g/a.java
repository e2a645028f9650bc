package m.g;

/** Stand-in for PRDownloader's shortened {@code Error} (the library is not served): {@code a()} isServerError, {@code b()} isConnectionError. */
public class a {
    private final boolean serverError;
    private final boolean connectionError;

    a(boolean serverError, boolean connectionError) {
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public boolean a() {
        return serverError;
    }

    public boolean b() {
        return connectionError;
    }
}
