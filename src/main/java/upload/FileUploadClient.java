/*
 * Uploads a local file or content Uri in one blocking multipart POST and reports progress, the
 * parsed JSON reply or a failure through one UploadCallback. putFile reads the whole source into
 * memory, wraps it in ProgressBody, builds the form and runs the call on the shared client. Any
 * exception on the way ends in onFailure instead of propagating: reading, the request, a non-2xx
 * status or a reply that does not parse as JSON.
 */
package upload;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import ak.im.sdk.manager.AppConfigManager;
import callback.UploadCallback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

import org.json.JSONObject;

/**
 * Qiniu form upload: the file goes as a multipart POST (fields token, key, file and the extra
 * params) to the upload address the server names (qiniu_upload_url_prefix); the JSON answer goes
 * to the callback. Runs on the calling thread.
 */
public class FileUploadClient {
    /**
     * One client for every upload, so its connection pool and dispatcher are shared across calls.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void putFile(Context context, String token, String key, Uri uri, RequestParams params,
                               UploadCallback callback) {
        try {
            byte[] data = read(context, uri);
            // ProgressBody counts these bytes as OkHttp writes them into the request.
            RequestBody file = new ProgressBody(RequestBody.create(MediaType.parse("application/octet-stream"), data), callback);
            // A null token is sent as an empty field rather than left out.
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("token", token == null ? "" : token)
                    .addFormDataPart("key", key);
            // Extra fields go before the file part; a null RequestParams or a null map adds none.
            if (params != null && params.params != null) {
                for (Map.Entry<String, String> e : params.params.entrySet()) {
                    form.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            // The file part's filename is the key.
            form.addFormDataPart("file", key, file);
            // execute() blocks the calling thread; try-with-resources closes the response and its
            // body.
            try (Response response = CLIENT.newCall(new Request.Builder().url(AppConfigManager.getInstance().getServer().getQiniuUploadUrlPrefix()).post(form.build()).build()).execute()) {
                // The body is read once; a missing body counts as empty text, which then fails
                // JSON parsing.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an IOException with the code and body, which the
                    // catch below hands to onFailure.
                    throw new IOException("upload failed " + response.code() + ": " + body);
                }
                // An exception thrown by onSuccess itself is also caught below and reaches
                // onFailure.
                callback.onSuccess(new JSONObject(body));
            }
        } catch (Exception e) {
            callback.onFailure(e);
        }
    }

    /**
     * A Uri with no scheme or the file scheme is read from its path; any other goes through the
     * ContentResolver, which may return null for a stream it cannot open.
     */
    private static byte[] read(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            try (BufferedSource source = Okio.buffer(Okio.source(new File(uri.getPath())))) {
                return source.readByteArray();
            }
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            return Okio.buffer(Okio.source(in)).readByteArray();
        }
    }

    /** Reports the bytes written to the callback's onProcess. */
    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final UploadCallback callback;

        ProgressBody(RequestBody body, UploadCallback callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // total is the wrapped body's length, here the byte array's size, so the last
            // onProcess reports written equal to total.
            long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    // Progress is counted only after the delegate accepted the bytes, so it never
                    // runs ahead of what was handed on.
                    super.write(source, byteCount);
                    written += byteCount;
                    callback.onProcess(written, total);
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            // Flushed but not closed: the bytes must reach the request sink and the last onProcess
            // must fire, while that sink stays owned by OkHttp.
            buffered.flush();
        }
    }
}
