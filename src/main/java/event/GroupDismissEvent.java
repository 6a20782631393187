package event;

public class GroupDismissEvent {
    private final int mEventType;
    private final String mGroupSimpleName;

    /**
     * The group with this simple name was dismissed or left; eventType says which.
     */
    public GroupDismissEvent(int eventType, String groupSimpleName) {
        this.mEventType = eventType;
        this.mGroupSimpleName = groupSimpleName;
    }

    public int getmEventType() {
        return mEventType;
    }

    public String getmGroupSimpleName() {
        return mGroupSimpleName;
    }
}
