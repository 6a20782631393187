/*
 * OkHttp request body that takes its length and media type from a delegate body but writes the
 * bytes by streaming the file itself. After each read it reports the bytes written against the
 * file's length to a ProgressCallback. The delegate is used only for contentLength and
 * contentType, so it has to describe the same file for the declared length to match the bytes
 * sent.
 */
package app.net;

import ak.im.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class ProgressFileRequestBody<T> extends RequestBody {
  File file;
  long length;
  MediaType contentType;
  private RequestBody delegate;
  private ProgressCallback<T> listener;
  public ProgressFileRequestBody(RequestBody delegate,ProgressCallback<T> listener, long length, MediaType contentType, File file) {
    this.length = length;
    this.file = file;
    this.delegate=delegate;
    this.contentType = contentType;
    this.listener = listener;
  }
  @Override public long contentLength() throws IOException {
    // Logs the file size next to the delegate's length on each call, which shows whether the two
    // agree.
    Log.i("FileRequestBody"," check leng:"+file.length()+","+delegate.contentLength());
    return delegate.contentLength();
  }

  @Override public MediaType contentType() {
    return delegate.contentType();
  }

  @Override public void writeTo(okio.BufferedSink sink) throws IOException {
    okio.Source source = null;
    try {
      // Whatever happens while reading, the source is closed in finally.
      source = okio.Okio.buffer(okio.Okio.source(new FileInputStream(file)));
      long total = 0;
      // len is read at write time, so the reported total is the file's size when the upload
      // starts.
      long read, len = file.length();
      try {
        // Moves up to 2048 bytes per read and flushes each time; a 5000-byte file reports 2048,
        // 4096, then 5000. An error is printed and rethrown as an IOException so the upload fails.
        while ((read = source.read(sink.buffer(), 2048L)) != -1) {
          total += read;
          sink.flush();
          if (listener != null) {
            listener.onLoading(len, total);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        throw e instanceof IOException ? (IOException) e : new IOException(e);
      }
    } finally {
      Util.closeQuietly(source);
    }
  }

}
