package app.event;

import com.asim.protobuf.Akeychat;

public class UpdateUserResultEvent {
    public boolean success;
    public int updateType;
    /** The server's answer; null when it failed. */
    public Akeychat.UserPublicSetResponse response;

    /**
     * The outcome of an UpdateUserEvent of the same updateType.
     */
    public UpdateUserResultEvent(boolean success, int updateType, Akeychat.UserPublicSetResponse response) {
        this.success = success;
        this.updateType = updateType;
        this.response = response;
    }

    /** The updateType, as the profile screen names it. */
    public int getCode() {
        return updateType;
    }

    /** The response, as the profile screen names it. */
    public Akeychat.UserPublicSetResponse getData() {
        return response;
    }
}
