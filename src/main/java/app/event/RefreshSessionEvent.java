package app.event;

public class RefreshSessionEvent {
    public String reason;

    /**
     * Asks the session list to rebuild; reason goes into its log.
     */
    public RefreshSessionEvent(String reason) {
        this.reason = reason;
    }
}
