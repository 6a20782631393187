package app.event;

public class GlobalRefreshEvent {
    public String with;
    public String type;

    /**
     * with names the session the refresh comes from and type what changed; both only go into the
     * reason logged with the refresh.
     */
    public GlobalRefreshEvent(String with, String type) {
        this.with = with;
        this.type = type;
    }
}
