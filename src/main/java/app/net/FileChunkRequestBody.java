/*
 * OkHttp request body that streams a whole file in slices of at most 2048 bytes and reports bytes
 * written against the file length to a ProgressCallback after each slice. The file is opened as a
 * RandomAccessFile and read through a stream on its file descriptor, starting at offset 0.
 * contentLength is fixed at construction, while writeTo reads the length again when it runs. The
 * source and the file are both closed in finally whatever the outcome.
 */
package app.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class FileChunkRequestBody extends RequestBody {

    private final File file;
    private final long contentLength;
    private final ProgressCallback listener;

    public FileChunkRequestBody(File file,ProgressCallback listener) {
        this.file = file;
        contentLength = file.length();
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("");
    }

    @Override
    public void writeTo(okio.BufferedSink sink) throws IOException {
        okio.Source source = null;
        RandomAccessFile chunkedFile = null;
        try {

            try {
                chunkedFile=new RandomAccessFile(file,"r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                throw e;
            }
            source = okio.Okio.buffer(okio.Okio.source(new FileInputStream(chunkedFile.getFD())));
            long total = 0;
            long read, len = 0;
            int bufferSize = 2048;
            chunkedFile.seek(total);
            // With total starting at 0, len is the full current file length.
            len =  file.length() - total;
            try {

                //进行数据读取到写入的转移
                //每次读取长度要随剩余长度缩小，避免读出超过文件结尾的数据
                long fileSliceLen = Math.min(bufferSize, len);
                // The loop ends at len even if the file grows afterwards. For example, a 5000-byte
                // file reads 2048, then 2048, then 904 bytes, and reports progress after each
                // read.
                while (total < len && (read = source.read(sink.buffer(), fileSliceLen)) != -1) {
                    total += read;
                    sink.flush();

                    fileSliceLen = Math.min(bufferSize, len - total);
                    if (listener != null) {
                        listener.onLoading(len, total);
                    }
                }
                chunkedFile.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Other exception types are wrapped so that writeTo keeps its IOException contract
                // and the upload fails.
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
        } finally {
            Util.closeQuietly(source);
            Util.closeQuietly(chunkedFile);
        }
    }
}
