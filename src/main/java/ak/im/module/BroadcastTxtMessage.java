/*
 * Adds the text body to the broadcast base fields; content stays null until it is set.
 */
package ak.im.module;

/**
 * A text broadcast.
 */
public class BroadcastTxtMessage extends BroadcastBaseMessage {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
