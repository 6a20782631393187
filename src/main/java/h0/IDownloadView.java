package h0;

import ak.im.module.WebFileDownloadModel;

/**
 * A list of web file downloads (DownloadFragment) as DownloadFileManager tells it of downloads.
 */
public interface IDownloadView {
    /** A download has started. */
    void addDownloadBean(WebFileDownloadModel model);

    /**
     * Bytes arrived for the download with this record key: its percent, the bytes so far and the
     * total (in the order FileDownloadAdapter.updateProgress takes them).
     */
    void refreshDownloadProgress(String record_id, int downloadStatus, long dataLength, long downloadPos);

    /** The download's status changed (1 = finished, 2 = failed). */
    void refreshDownloadState(WebFileDownloadModel model);
}
