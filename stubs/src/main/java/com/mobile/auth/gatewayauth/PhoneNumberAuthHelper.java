// Stand-in for the carrier one-key login SDK's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth), a vendor SDK no registry serves.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * No carrier gateway is reached and no login page is shown. getLoginToken always answers onTokenFailed on
 * the main thread with a JSON {"code","msg"} saying one-key login is not available; it never reports
 * success. The page settings are accepted and have no effect, as no page is ever shown.
 */
public class PhoneNumberAuthHelper {
    public static final String CODE_NOT_AVAILABLE = "-1";

    private final TokenResultListener listener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.listener = listener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean useDayLight) {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    public void getLoginToken(Context context, int timeoutMillis) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onTokenFailed("{\"code\":\"" + CODE_NOT_AVAILABLE
                        + "\",\"msg\":\"one-key login is not available on this device\"}");
            }
        });
    }

    /** No page is open; nothing to close. */
    public void quitLoginPage() {
    }
}
