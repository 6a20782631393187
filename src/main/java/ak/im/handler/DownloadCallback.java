package ak.im.handler;

/**
 * Callbacks of a file download (FileDownloader with DownloadProgressInterceptor): the file name the
 * server gives, the bytes received so far and the outcome.
 */
public interface DownloadCallback {

    /**
     * @return true to stop the download
     */
    boolean onRecvProgress(long progress, long max, String url);

    void receiveFileName(String fileName);

    void onRecvResult(boolean success, String msg, String url);
}
