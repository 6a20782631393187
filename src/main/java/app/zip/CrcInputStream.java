/*
 * Reads a zip entry through a ZipEntryInputStream and feeds every byte it returns into that
 * stream's unzip engine CRC. When the stream is closed, the engine checks the CRC. Reads and close
 * pass through to the wrapped stream, and a ZipException from closing or checking is rethrown as
 * an IOException.
 */
package app.zip;

import java.io.IOException;
import java.io.InputStream;

import net.lingala.zip4j.exception.ZipException;

public class CrcInputStream extends InputStream {
    private ZipEntryInputStream inputStream;

    public CrcInputStream(ZipEntryInputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public int available() throws IOException {
        return this.inputStream.available();
    }

    @Override
    public void close() throws IOException {
        close(false);
    }

    @Override
    public int read() throws IOException {
        int readByte = this.inputStream.read();
        // A return of -1 marks end of stream and is never added to the CRC.
        if (readByte != -1) {
            this.inputStream.getUnzipEngine().updateCRC(readByte);
        }
        return readByte;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipped bytes never reach updateCRC, so they are left out of the accumulated CRC.
        return this.inputStream.skip(n);
    }

    public void close(boolean skipCRCCheck) throws IOException {
        try {
            this.inputStream.close();
            // Passing true closes the entry without calling checkCRC. The check also runs only
            // when an unzip engine exists.
            if (!skipCRCCheck && this.inputStream.getUnzipEngine() != null) {
                this.inputStream.getUnzipEngine().checkCRC();
            }
        } catch (ZipException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public int read(byte[] buff) throws IOException {
        return read(buff, 0, buff.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int readLen = this.inputStream.read(b, off, len);
        if (readLen > 0 && this.inputStream.getUnzipEngine() != null) {
            this.inputStream.getUnzipEngine().updateCRC(b, off, readLen);
        }
        return readLen;
    }
}
