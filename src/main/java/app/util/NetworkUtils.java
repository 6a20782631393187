package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;

import app.AppContextHolder;

/**
 * Network state from the ConnectivityManager of the application context, and URL helpers.
 */
public class NetworkUtils {

    private static ConnectivityManager manager() {
        Context context = AppContextHolder.get();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Whether there is an active network that is connected (or connecting). */
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable() {
        ConnectivityManager cm = manager();
        if (cm == null) {
            return false;
        }
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network runs over a physical link (Wi-Fi, cellular or Ethernet) and
     * reaches the internet; a VPN alone does not count.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailableInPhysical() {
        ConnectivityManager cm = manager();
        if (cm == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            android.net.NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_VPN;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            return false;
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
    }

    /**
     * The base of a URL for Retrofit: scheme, host and port with a trailing '/', e.g.
     * "https://a.b:8443/" for "https://a.b:8443/x/y?z".
     */
    public static String getHttpBasUrl(String url) {
        Uri uri = Uri.parse(url);
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme()).append("://").append(uri.getHost());
        if (uri.getPort() != -1) {
            sb.append(':').append(uri.getPort());
        }
        return sb.append('/').toString();
    }
}
