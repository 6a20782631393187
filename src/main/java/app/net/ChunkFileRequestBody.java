/*
 * OkHttp request body that streams one byte range of a file, starting at a given offset and
 * running for the given length, and reports progress against the whole file.
 * FileUploadUtil.splitFileToMultipartBodies builds one of these per chunk, so the chunks of a file
 * go out as separate parts that share one ProgressCallback.
 */
package app.net;

import ak.im.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.RequestBody;

public class ChunkFileRequestBody extends RequestBody {
    private final long contentLength;
    private final File file;
    private final ProgressCallback callback;
    private final long offset;
    private final boolean last;
    private final String contentType;

    public ChunkFileRequestBody(File file, long offset, long length, boolean last, String contentType, ProgressCallback callback) {
        this.contentLength = length;
        this.offset = offset;
        this.file = file;
        this.last = last;
        this.contentType = contentType;
        this.callback = callback;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public okhttp3.MediaType contentType() {
        // MediaType.parse returns null for a malformed string, in which case the body declares no
        // content type.
        return okhttp3.MediaType.parse(contentType);
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        okio.Source source = null;
        RandomAccessFile rF = null;
        FileInputStream inputStream = null;
        try {
            try {
                rF = new RandomAccessFile(file,"r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            // The stream is opened on the RandomAccessFile's descriptor, so both share one file
            // position, and the seek on rF below sets where the stream starts reading.
            inputStream = new FileInputStream(rF.getFD());
            source = okio.Okio.buffer(okio.Okio.source(inputStream));
            rF.seek(offset);
            long total = 0;
            long remaining = contentLength;
            long totalFileLength = file.length();
            long current = offset;
            Log.i("ChunkFileRequestBody","check current offset:"+offset);
            try {
                // 只写出本分块的数据，进度按整个文件计算
                for (long readCount, toRead = Math.min(2048, remaining - total); total < remaining && (readCount = source.read(sink.buffer(), toRead)) != -1; toRead = Math.min(2048, remaining - total)) {
                    total += readCount;
                    sink.flush();
                    if (callback != null)
                        callback.onLoading(totalFileLength,current+total);
                }
                rF.close();

            } catch (Exception e) {
                e.printStackTrace();
                // Other exceptions are wrapped so that writeTo only throws IOException, as its
                // signature allows.
                if (e instanceof IOException) throw (IOException) e;
                throw new IOException(e);
            }

        } finally {
            // closeQuietly ignores errors, so closing rF again after the close inside the try does
            // not throw.
            okhttp3.internal.Util.closeQuietly(source);
            okhttp3.internal.Util.closeQuietly(rF);

        }
    }
}
