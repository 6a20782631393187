package ak.im.module;

/**
 * A file downloaded from a web page: its key, name and local path, the byte counts and progress
 * (percent), and the download status (1 when finished).
 */
public class WebFileDownloadModel {

    public String key;
    public String name;
    public String localPath;
    public long currentBytes;
    public long totalBytes;
    public int progress;
    public int downloadStatus;
}
