package h0;

import ak.im.module.WebFileDownloadModel;

/**
 * A list of web file downloads (DownloadFragment) as DownloadFileManager tells it of downloads.
 */
public interface IDownloadView {
    /** A download has started. */
    void addDownloadBean(WebFileDownloadModel model);

    /** Bytes arrived for the download with this record id. */
    void refreshDownloadProgress(String record_id, int downloadStatus, long dataLength, long downloadPos);

    /** The download's status changed (1 = finished). */
    void refreshDownloadState(WebFileDownloadModel model);
}
