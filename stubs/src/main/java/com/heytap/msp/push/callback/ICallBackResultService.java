// Stand-in for the Heytap (OPPO) push SDK's ICallBackResultService (com.heytap.msp.push.callback), a vendor SDK no registry serves.
package com.heytap.msp.push.callback;

/** Results of the push manager's calls; code 0 is success. */
public interface ICallBackResultService {
    void onRegister(int code, String registerId);

    void onUnRegister(int code);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int code, String message);

    void onSetPushTime(int code, String result);
}
