package handler;

/**
 * What an UploadTask reports for each of its files: the progress, the stored url under the
 * file's id ("numorder_1" for the first uri, "numorder_2" for the second, ...), or the failure.
 */
public interface UploadListener {
    void onProcess(long current, long max);

    void onSuccess(String id, String url);

    void onFailure(Exception ex);
}
