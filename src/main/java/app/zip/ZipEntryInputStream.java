package app.zip;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.lingala.zip4j.exception.ZipException;

/**
 * The data of one entry of a zip file, read through java.util.zip. Its unzip engine keeps the
 * CRC-32 of what the reader counted and checks it against the CRC the archive stores for the entry
 * (java.util.zip.ZipFile does not check it itself).
 */
public class ZipEntryInputStream extends FilterInputStream {
    private final UnzipEngine unzipEngine;

    public ZipEntryInputStream(ZipFile zipFile, ZipEntry entry) throws IOException {
        super(zipFile.getInputStream(entry));
        this.unzipEngine = new UnzipEngine(entry);
    }

    public UnzipEngine getUnzipEngine() {
        return unzipEngine;
    }

    /** The running CRC-32 of the bytes read from an entry, and its check against the stored one. */
    public static class UnzipEngine {
        private final ZipEntry entry;
        private final CRC32 crc = new CRC32();

        UnzipEngine(ZipEntry entry) {
            this.entry = entry;
        }

        public void updateCRC(int b) {
            crc.update(b);
        }

        public void updateCRC(byte[] buff, int offset, int len) {
            crc.update(buff, offset, len);
        }

        /** Throws when the entry stores a CRC and the bytes read do not match it. */
        public void checkCRC() throws ZipException {
            if (entry.getCrc() != -1 && entry.getCrc() != crc.getValue()) {
                throw new ZipException("invalid CRC for file: " + entry.getName());
            }
        }
    }
}
