package ak.im.module;

/**
 * A file being uploaded or downloaded in the approval screens: its id and URL (with the URL's
 * MD5), name, local path, file key once uploaded, progress (percent) and status code.
 */
public class TransmissionBean {

    public String id;
    public String url;
    public String urlMd5;
    public String name;
    public String localPath;
    public String fileKey;
    public int progress;
    public int status;
}
