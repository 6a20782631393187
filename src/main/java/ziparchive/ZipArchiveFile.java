package ziparchive;

import java.nio.charset.Charset;

import net.lingala.zip4j.ZipFile;

/**
 * A zip archive read through zip4j's ZipFile, with the charset of the entry names and the
 * password given as strings.
 */
public class ZipArchiveFile extends ZipFile {

    public ZipArchiveFile(String zipPath) {
        super(zipPath);
    }

    /** The charset of the entry names ("utf-8", "GBK"). */
    public void setFileNameCharset(String charsetName) {
        setCharset(Charset.forName(charsetName));
    }

    public void setPassword(String password) {
        setPassword(password.toCharArray());
    }
}
