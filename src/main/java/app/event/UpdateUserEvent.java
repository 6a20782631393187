package app.event;

import ak.im.module.User;

public class UpdateUserEvent {
    /** A copy of me from before the local change, restored when the server refuses it. */
    public User oldUser;
    /** Which part of my public information changed (1: the avatar). */
    public int updateType;

    /**
     * Asks for my changed public information to be sent to the server.
     */
    public UpdateUserEvent(User oldUser, int updateType) {
        this.oldUser = oldUser;
        this.updateType = updateType;
    }
}
