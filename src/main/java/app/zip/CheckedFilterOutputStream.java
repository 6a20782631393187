package app.zip;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import model.CipherParameters;

/**
 * Writes zip entries onto the raw stream through java.util.zip. Subclasses count each entry's
 * CRC-32 (crc) and length (updateBytesWritten) as its data passes; both start again at every
 * putNextEntry. The parameters give the entries' compression level.
 */
public class CheckedFilterOutputStream extends FilterOutputStream {
    protected final CRC32 crc = new CRC32();
    private final ZipOutputStream zipOutputStream;
    private long bytesWritten;

    public CheckedFilterOutputStream(OutputStream rawOutputStream, CipherParameters cipher) {
        this(new ZipOutputStream(rawOutputStream), cipher);
    }

    private CheckedFilterOutputStream(ZipOutputStream zipOutputStream, CipherParameters cipher) {
        super(zipOutputStream);
        this.zipOutputStream = zipOutputStream;
        if (cipher != null) {
            zipOutputStream.setLevel(cipher.getCompressionLevel());
        }
    }

    public void putNextEntry(String name) throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(name));
        crc.reset();
        bytesWritten = 0;
    }

    public void closeEntry() throws IOException {
        zipOutputStream.closeEntry();
    }

    protected void updateBytesWritten(long count) {
        bytesWritten += count;
    }

    public long getBytesWritten() {
        return bytesWritten;
    }

    public long getCrc() {
        return crc.getValue();
    }

    @Override
    public void write(byte[] input, int offset, int len) throws IOException {
        zipOutputStream.write(input, offset, len);
    }

    public void finish() throws IOException {
        zipOutputStream.finish();
    }
}
