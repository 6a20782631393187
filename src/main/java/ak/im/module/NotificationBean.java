package ak.im.module;

import java.io.Serializable;

/**
 * The notice a notification message carries (e.g. about a complaint): its content type
 * ("handled", ...) and content.
 */
public class NotificationBean implements Serializable {

    private String content_type;
    private String content;

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
