package app.event;

import ak.im.module.IMMessage;

public class RefreshMessageEvent {
    public IMMessage message;

    /**
     * Carries a received message that the lists must show; the reference is kept as given.
     */
    public RefreshMessageEvent(IMMessage message) {
        this.message = message;
    }
}
