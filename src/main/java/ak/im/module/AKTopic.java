package ak.im.module;

import android.text.TextUtils;

/**
 * A topic of a chat ("#topic#" at the start of a message) and the chat it belongs to.
 */
public class AKTopic {

    public String topic;
    public String with;

    public AKTopic(String topic, String with) {
        this.topic = topic;
        this.with = with;
    }

    /**
     * The topic the text starts with, "#...#" (leading spaces skipped), or null when it starts
     * with none.
     */
    public static String findTopic(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String t = text.trim();
        if (t.length() < 3 || t.charAt(0) != '#') {
            return null;
        }
        int end = t.indexOf('#', 1);
        if (end <= 1) {
            return null;
        }
        return t.substring(0, end + 1);
    }
}
