package ak.im.ui.view;

/**
 * One banner page: a top line, a bottom line and a background drawable.
 */
public class EventBus2 {
    private final String topString;
    private final String bottomString;
    private final int sourceId;

    public EventBus2(String topString, String bottomString, int sourceId) {
        this.topString = topString;
        this.bottomString = bottomString;
        this.sourceId = sourceId;
    }

    public String getTopString() {
        return topString;
    }

    public String getBottomString() {
        return bottomString;
    }

    /** Drawable resource of the page background. */
    public int getSourceId() {
        return sourceId;
    }
}
