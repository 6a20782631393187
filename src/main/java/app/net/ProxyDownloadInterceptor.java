/*
 * OkHttp interceptor for downloads that, when the requested URL fails, retries the same download
 * key through a proxy prefix and through a list of cloud download prefixes. It first sends the
 * request unchanged and returns any 200. Otherwise it derives a download key from the URL through
 * AppConfigManager and StringResUtils, and goes on only if that key is non-empty and a Server is
 * configured. Alternatives are tried in this order: the proxy, then each cloud prefix, each
 * followed by a proxy attempt with that cloud's host in X-OSS-Host. If all of these fail, the
 * original request is sent once more and its outcome returned.
 */
package app.net;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ProxyDownloadInterceptor implements Interceptor {

    private String interceptorName = "AkProxyGlideInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String path = request.url().toString();
        Log.debug(interceptorName, "original path is " + path);
        final String key = AppConfigManager.getInstance().getKeyByUrl(path).first;
        String downloadKey = StringResUtils.parseForDownloadKey(key, path);
        Response nxtRequest = null;
        IOException ex = null;
        // Stays true when the first attempt throws or fails with any status other than 404. A 404
        // sets it false, which skips the first proxy attempt but still walks the cloud list.
        boolean needContinue = true;
        try {
            nxtRequest = chain.proceed(request);
            if (nxtRequest.isSuccessful() && nxtRequest.code() == 200) {
                return nxtRequest;
            } else {
                needContinue = nxtRequest.code() != 404;
                Log.i(interceptorName, "original code is " + nxtRequest.code());
            }
        } catch (IOException e) {
            AkeyChatUtils.logException(e);
            // Kept so it can be rethrown when no alternative is tried. nxtRequest is null only on
            // this path, so ex is set whenever it is thrown below.
            ex = e;
        }
        // An empty key means the URL is not a cloud download. The first response is returned
        // whatever its status, or the first exception is rethrown.
        if (TextUtils.isEmpty(downloadKey)) {
            Log.i(interceptorName, "not clouds url ,drop:" + path);
            if (nxtRequest == null)
                throw ex;
            return nxtRequest;
        }
        String downloadPrePath;
        Server server = AppConfigManager.getInstance().getServer();
        if (server != null) {
            Log.i(interceptorName, "path is " + path);
            try {
                List<String> downloadPaths = server.getDownloadPrefixList();
                downloadPrePath = AppConfigManager.getInstance().getDownloadUrl();
                List<String> actualDownloads = new ArrayList<>();
                if (downloadPaths != null)
                    actualDownloads.addAll(downloadPaths);
                // The configured download URL goes last, after the server's prefixes. The list is
                // walked only when getDownloadPrefixList is non-null.
                actualDownloads.add(downloadPrePath);
                String proxyPrePath = AppConfigManager.getInstance().getProxyDownload();
                boolean needProxy = needContinue;
                if (needProxy) {
                    // Proxying is skipped when the path already starts with the proxy prefix, when
                    // configuration disallows it, or for seaweedfs fid downloads, so an already
                    // proxied URL is not proxied again.
                    boolean canProxy = !path.startsWith(proxyPrePath)
                            && AKCAppConfiguration.instance.canProxy() && !path.contains("/app/seaweedfsdownload?fid=");
                    needProxy &= canProxy;
                }
                // 原地址失败时，先尝试通过代理下载
                if (needProxy) {
                    if (nxtRequest != null) {
                        // The first response is closed before another call goes down the chain,
                        // which frees its connection.
                        nxtRequest.close();
                    }
                    String nextPath = AppConfigManager.getInstance().getProxyDownload() + downloadKey;
                    final Uri uri = Uri.parse(path);
                    final String host = uri.getHost() == null ? "" : uri.getHost();
                    Log.i(interceptorName, "first proxy,path is " + nextPath + ",host is " + host);
                    // The proxy URL is the proxy prefix followed by the download key. X-OSS-Host
                    // carries the original URL's host, or an empty string if it has none.
                    Request nextRequest = request.newBuilder().url(nextPath).header("X-OSS-Host", host).build();
                    Response nextResponse = null;
                    try {
                        nextResponse = chain.proceed(nextRequest);
                        if (nextResponse.isSuccessful() && nextResponse.code() == 200) {
                            return nextResponse;
                        }
                        Log.i(interceptorName, "proxy code " + nextResponse.code());
                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    if (nextResponse != null) {
                        nextResponse.close();
                    }
                    Log.i(interceptorName, "proxy failed");
                }
                // Without server prefixes, the cloud loop is skipped. If the first response was
                // closed for the proxy attempt it cannot be returned, so the original request is
                // sent again instead.
                if (downloadPaths == null) {
                    Log.i(interceptorName, "not clouds url ,drop:" + path);
                    if (nxtRequest == null)
                        throw ex;
                    if (needProxy)
                        return chain.proceed(request);
                    return nxtRequest;
                }
                // When the proxy was tried, the first response is already closed; otherwise it is
                // closed here before the loop reuses nxtRequest.
                if (!needProxy && nxtRequest != null)
                    nxtRequest.close();
                // 依次尝试各云存储地址，失败时再经代理访问
                Log.i(interceptorName, "change cloud");
                for (String downPath : actualDownloads) {
                    String nextPath = downPath + downloadKey;
                    Log.i(interceptorName, "next path is " + nextPath);
                    // Reset on each pass so that, if proceed throws, the response closed in the
                    // previous pass is not closed again.
                    nxtRequest = null;
                    Request newRequest = request.newBuilder().url(nextPath).build();
                    try {
                        nxtRequest = chain.proceed(newRequest);
                        if (nxtRequest.isSuccessful() && nxtRequest.code() == 200) {
                            return nxtRequest;
                        }
                        // A 404 from a cloud prefix moves straight to the next prefix, with no
                        // proxy attempt for this one.
                        if (nxtRequest.code() == 404) {
                            nxtRequest.close();
                            continue;
                        }
                        Log.i(interceptorName, "next code " + nxtRequest.code());

                    } catch (Exception e) {
                        AkeyChatUtils.logException(e);
                    }
                    if (nxtRequest != null)
                        nxtRequest.close();
                    Log.i(interceptorName, "next failed");
                    // Any other failure gets one proxy attempt, unless proxying is disabled or
                    // this candidate is a seaweedfs fid path.
                    if (!AKCAppConfiguration.instance.canProxy() || nextPath.contains("/app/seaweedfsdownload?fid="))
                        Log.i(interceptorName, "next failed,unSupport proxy");
                    else {
                        String proxyPath = AppConfigManager.getInstance().getProxyDownload() + downloadKey;
                        Log.i(interceptorName, "next failed,use proxy," + proxyPath);
                        final Uri uri = Uri.parse(nextPath);
                        final String host = uri.getHost() == null ? "" : uri.getHost();
                        Log.i(interceptorName, "clouds proxy,path is " + nextPath + ",host is " + host);
                        // The proxy URL is the same for every prefix; only X-OSS-Host changes,
                        // naming the host of the cloud URL that just failed.
                        Request nextRequest = request.newBuilder().url(proxyPath).header("X-OSS-Host", host).build();
                        Response nextResponse = null;
                        try {
                            nextResponse = chain.proceed(nextRequest);
                            if (nextResponse.isSuccessful() && nextResponse.code() == 200) {
                                return nextResponse;
                            }
                        } catch (Exception e) {
                            AkeyChatUtils.logException(e);
                        }
                        if (nextResponse != null) {
                            nextResponse.close();
                        }
                        Log.i(interceptorName, "next failed,use proxy failed");
                    }
                }
                // Reached when every prefix has failed, and control falls through to the resend
                // below. Any exception thrown inside this block is swallowed and leads to the same
                // resend.
                Log.i(interceptorName, "change clouds finish ,all failed");
            } catch (Exception e) {
            }
        } else {
            // With no Server configured, no alternative is tried: the first response is returned,
            // or its exception rethrown.
            Log.i(interceptorName, "server is null drop:" + path);
            if (nxtRequest == null)
                throw ex;
            return nxtRequest;
        }
        // Final fallback: the unmodified original request is sent again, and its response or
        // exception goes to the caller.
        return chain.proceed(request);
    }
}
