package co.valmera.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import co.valmera.app.di.module.ApplicationModule;
import co.valmera.gca.R;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a page that a deep link names is the app's own: on the link's host or under it, or on the server's host. */
    public static boolean isOwnPage(Context context, Uri link, String url) {
        String host = Uri.parse(url).getHost();
        String server = Uri.parse(System.getProperty(ApplicationModule.SERVER_URL_PROPERTY, context.getString(R.string.server_url))).getHost();
        return host != null && (host.equals(server) || host.equals(link.getHost()) || host.endsWith("." + link.getHost()));
    }
}
