package app.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An entry written through CrcOutputStream (its CRC and length counted as the data passes) is read
 * back through CrcInputStream, whose close checks the CRC the archive stores; an entry whose data
 * was changed in the archive is refused at close.
 */
public class CrcStreamTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void entryIsReadBackWithItsCrcCheckedAndAChangedOneIsRefused() throws Exception {
        byte[] data = "a note written into the archive and read back".getBytes(StandardCharsets.UTF_8);
        File archive = folder.newFile("entry.zip");
        try (CrcOutputStream out = new CrcOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry("note.txt");
            out.write(data);
            out.closeEntry();
            CRC32 expected = new CRC32();
            expected.update(data);
            assertEquals(expected.getValue(), out.getCrc());
            assertEquals(data.length, out.getBytesWritten());
        }

        assertArrayEquals(data, readEntry(archive));

        // Deflated data: change the archive's stored CRC of the entry instead of its bytes.
        long crc;
        try (ZipFile zip = new ZipFile(archive)) {
            crc = zip.getEntry("note.txt").getCrc();
        }
        byte[] bytes = Files.readAllBytes(archive.toPath());
        for (int i = 0; i + 4 <= bytes.length; i++) {
            long value = (bytes[i] & 0xffL) | (bytes[i + 1] & 0xffL) << 8 | (bytes[i + 2] & 0xffL) << 16 | (bytes[i + 3] & 0xffL) << 24;
            if (value == crc) bytes[i] ^= 1;
        }
        File changed = folder.newFile("changed.zip");
        Files.write(changed.toPath(), bytes);
        try {
            readEntry(changed);
            fail("a wrong CRC must be refused");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("CRC"));
        }
    }

    private static byte[] readEntry(File archive) throws IOException {
        try (ZipFile zip = new ZipFile(archive)) {
            CrcInputStream in = new CrcInputStream(new ZipEntryInputStream(zip, zip.getEntry("note.txt")));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[16];
            int len;
            while ((len = in.read(buffer)) != -1) read.write(buffer, 0, len);
            in.close();
            return read.toByteArray();
        }
    }
}
