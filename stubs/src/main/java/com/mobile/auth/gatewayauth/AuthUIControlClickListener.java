// Stand-in for the carrier one-key login SDK's AuthUIControlClickListener (com.mobile.auth.gatewayauth), a vendor SDK no registry serves.
package com.mobile.auth.gatewayauth;

import android.content.Context;

/** Told of clicks on the login page's controls: a code naming the control and a JSON payload. */
public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
