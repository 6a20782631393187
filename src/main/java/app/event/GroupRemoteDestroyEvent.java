package app.event;

public class GroupRemoteDestroyEvent {
    public String group;
    public String reason;

    /**
     * The messages of this group were destroyed remotely, for the given reason.
     */
    public GroupRemoteDestroyEvent(String group, String reason) {
        this.group = group;
        this.reason = reason;
    }
}
