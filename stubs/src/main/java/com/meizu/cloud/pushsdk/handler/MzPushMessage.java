// Stand-in for the Meizu push SDK's MzPushMessage (com.meizu.cloud.pushsdk.handler), a vendor SDK no registry serves.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

/** A notification: its title, content and the sender's self-defined content string. */
public class MzPushMessage implements Serializable {
    private final String title;
    private final String content;
    private final String selfDefineContentString;

    public MzPushMessage(String title, String content, String selfDefineContentString) {
        this.title = title;
        this.content = content;
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }

    @Override
    public String toString() {
        return "MzPushMessage{title=" + title + ", content=" + content + ", selfDefineContentString=" + selfDefineContentString + "}";
    }
}
