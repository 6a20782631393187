package app.event;

public class GroupStatusEvent {
    public String groupSimpleName;
    /** "success" or "failed". */
    public String result;

    /**
     * Both fields start null; the poster fills them in before sending.
     */
    public GroupStatusEvent() {
    }
}
