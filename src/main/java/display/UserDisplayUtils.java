package display;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;

/**
 * The names shown for users and group members.
 */
public final class UserDisplayUtils {

    private UserDisplayUtils() {
    }

    /**
     * The display name with the user's organisation in brackets before it, when there is one.
     */
    public static String getUserDisplayNameWithOrg(User user) {
        return user.getGroupAndNickName();
    }

    /**
     * The display name alone: my remark, else the nickname, else the name.
     */
    public static String getUserDisplayNameWithoutOrgGroup(User user) {
        return user.getDisplayName();
    }

    /**
     * A member's name in a group: my remark, else the group nickname, else the user's own.
     */
    public static String getGroupUserDisplayNameWithoutOrgGroup(GroupUser groupUser) {
        return groupUser.getDisplayName();
    }

    /**
     * A member's name without my remark: the group nickname, else the user's own nickname or
     * name, as the other members see it.
     */
    public static String getGroupUserDisplayNameWithoutOrgGroupIgnorRemark(GroupUser groupUser) {
        return groupUser.getUserNickname();
    }

    /**
     * A member's name in this group; when the group prohibits group nicknames, the group
     * nickname is skipped and the user's own display name is shown.
     */
    public static String getUserDisplayNameWithGroupProhibit(GroupUser groupUser, Group group) {
        if (group != null && group.isProhibitedNickname() && groupUser.getUser() != null) {
            return groupUser.getUser().getDisplayName();
        }
        return groupUser.getDisplayName();
    }
}
