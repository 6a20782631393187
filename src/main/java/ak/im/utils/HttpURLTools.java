package ak.im.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import ak.im.module.AkeyChatX509PrivateCA;
import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import app.net.AccessTokenInterceptor;
import app.net.HostInterceptor;
import app.net.LanguageInterceptor;
import app.net.RetryInterceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The app's HTTP(S) clients. Every client made here sends the app language (LanguageInterceptor),
 * the access token when one is given (X-Access-Token) and retries once on failure
 * (RetryInterceptor, which callers may take out of the list). For https URLs the server
 * certificate is checked by AkeyChatX509PrivateCA for that URL, which also pins the app's own
 * servers to their enterprise.
 */
public class HttpURLTools {

    private static final String TAG = "HttpURLTools";

    private static final int DEFAULT_RETRY = 1;

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /** Reply of sendHttpsPost when the server cannot be reached. */
    public static final String CONNECTION_EXCEPTION = "conn_excp";

    /**
     * Where a URL points: to the app's own servers on the public network, to a box on the local
     * network, or elsewhere.
     */
    public enum UrlType {
        PublicNetworkInternalUrl,
        BoxNetNetworkInternalUrl,
        ExternalUrl
    }

    /** Hosts (without port) of the OSS center, statistics and config servers. */
    private static final Set<String> ossServerHosts = new CopyOnWriteArraySet<>();

    /**
     * Collects the hosts of the OSS center, statistics servers (from the remote configuration,
     * with their defaults) and the given extra hosts, so that their URLs count as internal.
     */
    public static void initOssServerHosts(Collection<String> extraHosts) {
        ossServerHosts.clear();
        AKCAppConfiguration config = AKCAppConfiguration.INSTANCE;
        addHost(config.oss());
        addHost(config.ossIp());
        addHost(config.ossNew());
        addHost(config.ossIpNew());
        addHost(config.stats());
        addHost(config.stats2());
        if (extraHosts != null) {
            for (String host : extraHosts) addHost(host);
        }
        Log.i(TAG, "oss server hosts:" + ossServerHosts);
    }

    private static void addHost(String hostAndPort) {
        String host = hostOf(hostAndPort);
        if (!TextUtils.isEmpty(host)) ossServerHosts.add(host);
    }

    /** The host of a URL or of a host[:port] text, lower case; null when there is none. */
    private static String hostOf(String text) {
        if (TextUtils.isEmpty(text)) return null;
        String s = text.trim();
        int scheme = s.indexOf("://");
        if (scheme >= 0) s = s.substring(scheme + 3);
        int end = s.length();
        for (char c : new char[]{'/', '?', '#'}) {
            int i = s.indexOf(c);
            if (i >= 0 && i < end) end = i;
        }
        s = s.substring(0, end);
        int at = s.lastIndexOf('@');
        if (at >= 0) s = s.substring(at + 1);
        if (s.startsWith("[")) {
            int close = s.indexOf(']');
            s = close > 0 ? s.substring(1, close) : s.substring(1);
        } else {
            int colon = s.indexOf(':');
            if (colon >= 0) s = s.substring(0, colon);
        }
        return s.isEmpty() ? null : s.toLowerCase(Locale.ROOT);
    }

    /** A literal IP address of a private, loopback or link-local network. */
    private static boolean isLocalNetworkAddress(String host) {
        if (!host.matches("[0-9.]+") && !host.contains(":")) return host.endsWith(".local");
        try {
            InetAddress address = InetAddress.getByName(host);
            return address.isSiteLocalAddress() || address.isLinkLocalAddress() || address.isLoopbackAddress();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The kind of the URL: PublicNetworkInternalUrl for the current server's app server and XMPP
     * domain, its download prefixes and the OSS center hosts; BoxNetNetworkInternalUrl for an
     * address on the local network (a box); ExternalUrl for anything else.
     */
    public static UrlType checkHttpUrlType(String url) {
        String host = hostOf(url);
        if (host == null) return UrlType.ExternalUrl;
        Server server = AppConfigManager.getInstance().getServer();
        if (server != null) {
            if (host.equals(hostOf(server.getAppSrvHost())) || host.equals(hostOf(server.getXmppDomain()))) {
                return UrlType.PublicNetworkInternalUrl;
            }
            List<String> prefixes = server.getDownloadPrefixList();
            if (prefixes != null) {
                for (String prefix : prefixes) {
                    if (host.equals(hostOf(prefix))) return UrlType.PublicNetworkInternalUrl;
                }
            }
        }
        if (ossServerHosts.contains(host)) return UrlType.PublicNetworkInternalUrl;
        if (isLocalNetworkAddress(host)) return UrlType.BoxNetNetworkInternalUrl;
        return UrlType.ExternalUrl;
    }

    /**
     * A client builder for requests to url: language, access token (when not empty) and retry
     * interceptors, and for https the certificate check of AkeyChatX509PrivateCA. With
     * ignoreHostname the host name of the certificate is not compared with the URL's host (the
     * server is addressed by IP and named by a Host header); the certificate itself is still
     * checked.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(String url, String accessToken, boolean ignoreHostname) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(LanguageInterceptor.getLanguageInterceptor());
        if (!TextUtils.isEmpty(accessToken)) {
            builder.addInterceptor(new AccessTokenInterceptor(accessToken));
        }
        builder.addInterceptor(new RetryInterceptor(DEFAULT_RETRY));
        if (url != null && url.toLowerCase(Locale.ROOT).startsWith("https")) {
            try {
                AkeyChatX509PrivateCA trustManager = new AkeyChatX509PrivateCA(new URL(url));
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new javax.net.ssl.TrustManager[]{trustManager}, null);
                builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
            } catch (Exception e) {
                Log.w(TAG, "fail to set up certificate check for " + url + ":" + e.getMessage());
            }
            if (ignoreHostname) {
                builder.hostnameVerifier((hostname, session) -> true);
            }
        }
        return builder;
    }

    private static Response get(String url, int timeoutMillis, String accessToken, String domain) throws IOException {
        OkHttpClient.Builder builder = getOkHttpClientBuilder(url, accessToken, false);
        if (!TextUtils.isEmpty(domain)) {
            builder.addInterceptor(new HostInterceptor(domain));
            // the server is addressed by IP: its certificate names the domain
            builder.hostnameVerifier((hostname, session) -> OkHostnameVerifier.INSTANCE.verify(domain, session));
        }
        builder.connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder().url(url).get().build();
        return builder.build().newCall(request).execute();
    }

    /**
     * GETs url and returns the body, or null when the request fails or the server answers with an
     * error. domain, when given, is sent as the Host header.
     */
    public static byte[] getBytesFromHttpsUrl(String url, int timeoutMillis, String accessToken, String domain) {
        if (TextUtils.isEmpty(url)) return null;
        try (Response response = get(url, timeoutMillis, accessToken, domain)) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "get " + url + " failed:" + response.code());
                return null;
            }
            return body.bytes();
        } catch (Exception e) {
            Log.w(TAG, "get " + url + " failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * GETs url and returns the body as a stream the caller reads and closes, or null when the
     * request fails.
     */
    public static InputStream getInputStreamFromOkHttpsUrl(String url, int timeoutMillis, String accessToken, String domain) {
        if (TextUtils.isEmpty(url)) return null;
        try {
            Response response = get(url, timeoutMillis, accessToken, domain);
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Log.w(TAG, "get stream " + url + " failed:" + response.code());
                response.close();
                return null;
            }
            return body.byteStream();
        } catch (Exception e) {
            Log.w(TAG, "get stream " + url + " failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * POSTs the form text (a=1&b=2) to url with the current access token and returns the reply
     * text; CONNECTION_EXCEPTION ("conn_excp") when the server cannot be reached.
     */
    public static String sendHttpsPost(String url, String form) {
        OkHttpClient client = getOkHttpClientBuilder(url, AppConfigManager.getInstance().getAccessToken(), false).build();
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(FORM, form == null ? "" : form)).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            Log.i(TAG, "post " + url + " answered " + response.code());
            return text;
        } catch (IOException e) {
            Log.w(TAG, "post " + url + " failed:" + e.getMessage());
            return CONNECTION_EXCEPTION;
        }
    }
}
