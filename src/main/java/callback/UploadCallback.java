package callback;

import org.json.JSONObject;

/**
 * What FileUploadClient.putFile reports: the bytes sent so far, the store's JSON answer (its
 * "key" and "hash"), or the failure.
 */
public interface UploadCallback {
    void onProcess(long current, long total);

    void onSuccess(JSONObject res);

    void onFailure(Exception error);
}
