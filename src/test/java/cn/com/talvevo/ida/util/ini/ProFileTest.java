/*
 * Round-trips an INI file through ProFile. A file with a comment line, two sections, a blank line
 * and CRLF line ends is written, loaded and read by section and key. One value is then changed, a
 * new section is added, and the file is rewritten. A fresh ProFile loads it to check that the
 * changes and the untouched values both survived.
 */
package cn.com.talvevo.ida.util.ini;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ProFile reads an INI file, takes changes and writes them back. */
public class ProFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsChangesAndWritesAnIniFile() throws Exception {
        File file = folder.newFile("pkitool.ini");
        FileOutputStream output = new FileOutputStream(file);
        // The leading ';' comment, the blank line and the CRLF endings check that the loader skips
        // them and leaves no trailing '\r' in the values.
        output.write("; key store settings\r\n[keystore]\r\nmode=STORAGEAREA\r\nlabel=main>store\r\n\r\n[device]\r\nbind=0A1B\r\n"
                .getBytes("UTF-8"));
        output.close();

        ProFile profile = new ProFile();
        profile.load(file.getPath());
        assertEquals("STORAGEAREA", profile.getValue("keystore", "mode"));
        // The file holds main>store but mainstore is expected, so getValue hands the value back
        // without its '>' character.
        assertEquals("mainstore", profile.getValue("keystore", "label"));
        assertEquals("0A1B", profile.getValue("device", "bind"));
        // A key missing from a section that exists gives null, not an exception.
        assertNull(profile.getValue("device", "pin"));

        profile.storeValue("keystore", "mode", "SDKEY");
        // Storing into a section that does not exist yet creates it, as the reread section list
        // shows.
        profile.storeValue("server", "host", "127.0.0.1");
        profile.writeToFile(file.getPath());

        ProFile reread = new ProFile();
        reread.load(file.getPath());
        String[] sections = reread.getSections();
        // Sorted first because the loader keeps sections in a HashMap, so their order after
        // loading is not fixed.
        Arrays.sort(sections);
        assertEquals(Arrays.asList("device", "keystore", "server"), Arrays.asList(sections));
        assertEquals("SDKEY", reread.getValue("keystore", "mode"));
        assertEquals("127.0.0.1", reread.getValue("server", "host"));
        assertEquals("0A1B", reread.getValue("device", "bind"));
        assertTrue(reread.isExistsKey("keystore", "label"));
        assertFalse(reread.isExistsSection("network"));
    }
}
