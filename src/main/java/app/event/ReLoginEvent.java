package app.event;

import android.content.Intent;

public class ReLoginEvent {
    /** The intent to act on once logged in again. */
    public Intent intent;
    /** The screen the login goes to. */
    public Class<?> targetClass;

    /**
     * Both fields start null; the poster fills them in before sending.
     */
    public ReLoginEvent() {
    }
}
