package app.event;

public class SingleSessionRemoteDestroyEvent {
    public String with;

    /**
     * The messages of the single chat with this peer were destroyed remotely.
     */
    public SingleSessionRemoteDestroyEvent(String with) {
        this.with = with;
    }
}
