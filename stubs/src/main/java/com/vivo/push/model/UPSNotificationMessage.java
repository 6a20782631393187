// Stand-in for the vivo push SDK's UPSNotificationMessage (com.vivo.push.model), a vendor SDK no registry serves.
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A notification: its title, content and custom params. */
public class UPSNotificationMessage implements Serializable {
    private final String title;
    private final String content;
    private final HashMap<String, String> params;

    public UPSNotificationMessage(String title, String content, Map<String, String> params) {
        this.title = title;
        this.content = content;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "UPSNotificationMessage{title=" + title + ", content=" + content + ", params=" + params + "}";
    }
}
