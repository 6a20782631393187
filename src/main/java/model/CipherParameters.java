package model;

import java.util.zip.Deflater;

/** How the entries of a zip are written: their deflate level. */
public class CipherParameters {
    private int compressionLevel = Deflater.DEFAULT_COMPRESSION;

    public int getCompressionLevel() {
        return compressionLevel;
    }

    public void setCompressionLevel(int compressionLevel) {
        this.compressionLevel = compressionLevel;
    }
}
