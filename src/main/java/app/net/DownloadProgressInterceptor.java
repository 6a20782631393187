/*
 * OkHttp interceptor that lets the request complete, reports a file name to the DownloadCallback,
 * and swaps the response body for one that reports read progress. The name comes from the
 * filename= part of Content-Disposition, or from the default name given at construction when that
 * header or part is absent. The network response's Content-Length is passed on so progress can
 * still be computed when the body does not know its own length.
 */
package app.net;

import ak.im.handler.DownloadCallback;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class DownloadProgressInterceptor implements Interceptor {

    private DownloadCallback listener;

    private String downloadUrl;

    private String defaultFileName;

    public DownloadProgressInterceptor(DownloadCallback listener, String downloadUrl) {
        this(listener, downloadUrl, null);
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public DownloadProgressInterceptor(DownloadCallback listener, String downloadUrl, String defaultFileName) {
        this.listener = listener;
        this.downloadUrl = downloadUrl;
        this.defaultFileName = defaultFileName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        String fileName = null;

        // Example: 'attachment; filename="a.txt"' splits on ';'. The part ' filename="a.txt"'
        // matches once trimmed, the text after '=' is taken, and the surrounding quotes are
        // stripped to give a.txt.
        String headerInfo = originalResponse.header("Content-Disposition");
        if (headerInfo != null) {
            String[] strings = headerInfo.split(";");
            for (String str : strings) {
                if (str.trim().startsWith("filename=")) {
                    String name = str.split("=")[1];
                    int start = name.startsWith("\"") ? 1 : 0;
                    int end = name.length();
                    fileName = name.substring(start, name.endsWith("\"") ? end - 1 : end);
                    break;
                }
            }
            // The header exists but has no filename= part, so the default name (possibly null) is
            // reported instead.
            if (fileName == null) {
                fileName = this.defaultFileName;
            }

            listener.receiveFileName(fileName);
        } else {
            listener.receiveFileName(defaultFileName);
        }

        // networkResponse is null for a response served only from cache, in which case no
        // Content-Length is passed on.
        Response networkResponse = originalResponse.networkResponse();
        String contentLength = networkResponse != null ? networkResponse.header("Content-Length") : null;

        return originalResponse.newBuilder()
                .body(new DownloadProgressResponseBody(originalResponse.body(), listener, getDownloadUrl(), contentLength))
                .build();
    }
}
