package ak.im.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.FolderPreviewItem;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A folder message: the folder is zipped by ZipUtils (as the log upload zips its folder), the
 * received archive (one that can't be written counts as not made) is unzipped into the message's folder (AkeyChatUtils.unzipFolderArchive, zip4j
 * checking each entry's CRC) and listed for the preview (listFolderItem: folders first). An archive
 * whose stored CRC does not match its data is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderArchiveTest {

    @Test
    public void folderArchiveIsUnzippedAndListedAndACorruptedOneIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getFilesDir(), "outgoing/report");
        write(new File(folder, "b.txt"), "bee");
        write(new File(folder, "docs/a.txt"), "the first document");
        String archive = ZipUtils.getZipFileName("report");
        assertTrue(ZipUtils.zipFile(folder.getPath(), archive));
        // an archive that can't be written is no archive
        assertFalse(ZipUtils.zipFile(folder.getPath(), new File(folder, "no-such-folder/report.zip").getPath()));

        ChatMessage message = folderMessage("m1", archive);
        assertEquals(0, AkeyChatUtils.unzipFolderArchive(message));

        List<FolderPreviewItem> items = AkeyChatUtils.listFolderItem(message);
        assertEquals(2, items.size());
        assertTrue(items.get(0).isFolder());
        assertEquals("docs", items.get(0).getFileName());
        assertEquals("b.txt", items.get(1).getFileName());
        assertEquals("txt", items.get(1).getType());
        assertEquals("bee", read(new File(items.get(1).getPath())));
        assertEquals("the first document", read(new File(items.get(0).getPath(), "a.txt")));

        // The same archive with every copy of b.txt's CRC changed (local and central headers).
        long crc;
        try (ZipFile zip = new ZipFile(archive)) {
            crc = zip.getEntry("b.txt").getCrc();
        }
        byte[] bytes = Files.readAllBytes(new File(archive).toPath());
        int copies = 0;
        for (int i = 0; i + 4 <= bytes.length; i++) {
            if (littleEndian(bytes, i) == crc) {
                bytes[i] ^= 1;
                copies++;
            }
        }
        assertTrue(copies >= 2);
        File corrupted = new File(context.getFilesDir(), "corrupted.zip");
        Files.write(corrupted.toPath(), bytes);

        assertEquals(-1, AkeyChatUtils.unzipFolderArchive(folderMessage("m2", corrupted.getPath())));
    }

    private static ChatMessage folderMessage(String uniqueId, String archive) {
        ChatMessage message = new ChatMessage();
        message.setUniqueId(uniqueId);
        message.setWith("bob@im.example");
        message.setFrom("bob@im.example");
        Attachment attachment = new Attachment();
        attachment.setSrcUri(archive);
        message.setAttachment(attachment);
        return message;
    }

    private static long littleEndian(byte[] bytes, int at) {
        return (bytes[at] & 0xffL) | (bytes[at + 1] & 0xffL) << 8 | (bytes[at + 2] & 0xffL) << 16 | (bytes[at + 3] & 0xffL) << 24;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
