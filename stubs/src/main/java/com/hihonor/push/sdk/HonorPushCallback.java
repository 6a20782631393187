// Stand-in for the Honor push SDK's HonorPushCallback (com.hihonor.push.sdk), a vendor SDK no registry serves.
package com.hihonor.push.sdk;

/** Told the outcome of an asynchronous Honor push call. */
public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
