// Stand-in for the Meizu push SDK's RegisterStatus (com.meizu.cloud.pushsdk.platform.message), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

/** The outcome of a registration: code "200" with the push id on success. */
public class RegisterStatus implements Serializable {
    public String code;
    public String message;
    private final String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        this.code = code;
        this.message = message;
        this.pushId = pushId;
    }

    public String getPushId() {
        return pushId;
    }
}
