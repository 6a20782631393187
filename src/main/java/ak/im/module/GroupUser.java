package ak.im.module;

import android.text.TextUtils;

/**
 * A member of a group: the user plus what belongs to the membership (group nickname, role in the
 * group, whether the member is still in the group or has signed out).
 */
public class GroupUser {

    private User user;
    private String mNickname;
    private String groupRole;
    private String sortLetters;
    private boolean inGroup = true;
    private boolean signOut;

    public GroupUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getName() {
        return user == null ? null : user.getName();
    }

    public String getJID() {
        return user == null ? null : user.getJID();
    }

    public String getNickName() {
        return user == null ? null : user.getNickName();
    }

    public String getAkeyId() {
        return user == null ? null : user.getAkeyId();
    }

    public String getPhone() {
        return user == null ? null : user.getPhone();
    }

    public String getGender() {
        return user == null ? null : user.getGender();
    }

    public String getBindingID() {
        return user == null ? null : user.getBindingID();
    }

    public String getHeadImgThumb() {
        return user == null ? null : user.getHeadImgThumb();
    }

    public String getUser_role_id() {
        return user == null ? null : user.getUser_role_id();
    }

    public String getRemarkNickName() {
        return user == null ? null : user.getRemarkNickName();
    }

    public void setRemarkNickName(String remarkNickName) {
        if (user != null) {
            user.setRemarkNickName(remarkNickName);
        }
    }

    /**
     * The member's nickname in this group.
     */
    public String getmNickname() {
        return mNickname;
    }

    public void setmNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    /**
     * The group nickname, else the user's own nickname, else the name.
     */
    public String getUserNickname() {
        if (!TextUtils.isEmpty(mNickname)) {
            return mNickname;
        }
        return user == null ? null : user.getDisplayNickName();
    }

    /**
     * The remark I gave the user, else the group nickname, else the user's nickname or name.
     */
    public String getDisplayName() {
        if (user != null && !TextUtils.isEmpty(user.getRemarkNickName())) {
            return user.getRemarkNickName();
        }
        return getUserNickname();
    }

    /**
     * "group_owner", "group_manager" or empty for a plain member.
     */
    public String getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(String groupRole) {
        this.groupRole = groupRole;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean isInGroup() {
        return inGroup;
    }

    public void setInGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public boolean isSignOut() {
        return signOut;
    }

    public void setSignOut(boolean signOut) {
        this.signOut = signOut;
    }
}
