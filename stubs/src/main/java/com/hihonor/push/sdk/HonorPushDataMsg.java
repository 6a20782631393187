// Stand-in for the Honor push SDK's HonorPushDataMsg (com.hihonor.push.sdk), a vendor SDK no registry serves.
package com.hihonor.push.sdk;

/** A data message: its payload string. */
public class HonorPushDataMsg {
    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
