package app.event;

import ak.im.module.Group;

public class GroupChangedEvent {
    public Group group;

    /**
     * Carries the group whose information changed; the reference is kept as given.
     */
    public GroupChangedEvent(Group group) {
        this.group = group;
    }
}
