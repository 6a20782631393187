// Stand-in for the carrier one-key login SDK's TokenResultListener (com.mobile.auth.gatewayauth), a vendor SDK no registry serves.
package com.mobile.auth.gatewayauth;

/** Told the outcome of a login-token request, as a JSON string. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
