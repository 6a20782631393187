package ak.im.listener;

/**
 * Told how far the work on a file (its encryption before upload) has come: loaded of total bytes,
 * for the upload type given.
 */
public interface FileProgressListener {
    void onProgress(long loaded, long total, int type);
}
