package app.event;

public class SlidingMenuLockEvent {
    public boolean lock;

    /**
     * true locks the sliding menu of the main screen, false unlocks it.
     */
    public SlidingMenuLockEvent(boolean lock) {
        this.lock = lock;
    }
}
