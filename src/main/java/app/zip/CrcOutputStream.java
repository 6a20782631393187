/*
 * Counts and checksums every byte written, then hands it to CheckedFilterOutputStream, with
 * optional cipher parameters.
 */
package app.zip;

import java.io.IOException;
import java.io.OutputStream;

import model.CipherParameters;

public class CrcOutputStream extends CheckedFilterOutputStream {
    public CrcOutputStream(OutputStream rawOutputStream) {
        this(rawOutputStream, null);
    }

    public CrcOutputStream(OutputStream rawOutputStream, CipherParameters cipher) {
        super(rawOutputStream, cipher);
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte goes through the three-argument write, so the CRC, the count and the
        // output are all updated on one path.
        byte[] buff = new byte[1];
        buff[0] = (byte) b;
        write(buff, 0, 1);
    }

    @Override
    public void write(byte[] input) throws IOException {
        write(input, 0, input.length);
    }

    @Override
    public void write(byte[] input, int offset, int len) throws IOException {
        // The CRC and the count see the bytes exactly as given, before the superclass writes them.
        crc.update(input, offset, len);
        updateBytesWritten(len);
        super.write(input, offset, len);
    }
}
