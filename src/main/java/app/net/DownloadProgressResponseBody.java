/*
 * Wraps an OkHttp ResponseBody so that reading its source reports the cumulative bytes read, the
 * total size and the download URL to a DownloadCallback. The total is the wrapped body's own
 * length, or, when that is -1, the Content-Length string parsed at construction. The wrapped
 * source is built lazily on the first source() call and then cached, so every reader shares one
 * byte count.
 */
package app.net;

import ak.im.handler.DownloadCallback;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class DownloadProgressResponseBody extends ResponseBody {
    //实际的待包装响应体
    private ResponseBody responseBody;
    // 响应内容length
    private long contentLength;
    private DownloadCallback listener;
    private BufferedSource bufferedSource;//包装完成的BufferedSource
    private String tag = "DownloadProgressResponseBody";
    private String downloadUrl;

    public DownloadProgressResponseBody(ResponseBody responseBody, DownloadCallback listener, String downloadUrl, String contentLengthString) {
        this.responseBody = responseBody;
        this.listener = listener;
        this.downloadUrl = downloadUrl;
        // If the Content-Length string is empty or cannot be parsed, the field stays at 0.
        // Progress callbacks are then suppressed whenever the body's own length is also unknown.
        if (!TextUtils.isEmpty(contentLengthString)) {
            try {
                this.contentLength = Long.parseLong(contentLengthString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 包装 source，读取时回调下载进度
     */
    private Source wrapSource(BufferedSource source) {

        return new ForwardingSource(source) {
            //当前读取字节长度
            public long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                // At end of stream the read returns -1, which adds nothing to the total, so one
                // last callback repeats the final count.
                long bytesReadOneTime = super.read(sink, byteCount);
                bytesRead += bytesReadOneTime != -1 ? bytesReadOneTime : 0;
                if (listener != null) {
                    long tempContentLength = contentLength();
                    if (tempContentLength == -1) {
                        tempContentLength = contentLength;
                    }
                    // Progress is reported only when a positive total is known. For example, after
                    // 512 bytes of a 2048-byte body the callback receives 512 and 2048.
                    if (tempContentLength > 0) {
                        listener.onRecvProgress(bytesRead, tempContentLength, downloadUrl);
                    }
                }
                return bytesReadOneTime;
            }
        };
    }

    @Override
    public long contentLength() {
        // -1 is OkHttp's marker for an unknown length, and the progress code above treats it as
        // such.
        if (responseBody == null)
            return -1;
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        if (responseBody == null)
            return null;
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }
}
