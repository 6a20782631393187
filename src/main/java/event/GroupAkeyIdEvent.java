package event;

public class GroupAkeyIdEvent {
    public String simpleName;
    /** "success" when the server took the new ID, else what it answered. */
    public String result;
    public String akeyId;

    /**
     * The outcome of setting the AKey ID of the group with this simple name.
     */
    public GroupAkeyIdEvent(String simpleName, String result, String akeyId) {
        this.simpleName = simpleName;
        this.result = result;
        this.akeyId = akeyId;
    }
}
