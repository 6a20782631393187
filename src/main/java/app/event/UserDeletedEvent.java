package app.event;

import ak.im.module.User;

public class UserDeletedEvent {
    public User user;

    /**
     * Carries the contact that was deleted; the reference is kept as given.
     */
    public UserDeletedEvent(User user) {
        this.user = user;
    }
}
