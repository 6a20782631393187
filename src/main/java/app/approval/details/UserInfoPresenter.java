package app.approval.details;

import ak.im.module.Role;
import ak.im.module.User;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import carrot.chat.com.R;
import contract.UserInfoView;

/**
 * The work of the user-info screen for strangers: it reads the stranger's role from the server and
 * acts on what that role allows the current user (chat, add as a friend, or nothing).
 */
public class UserInfoPresenter {
    private static final String TAG = "UserInfoPresenter";
    private final UserInfoView view;

    public UserInfoPresenter(UserInfoView view) {
        this.view = view;
    }

    /**
     * Blocking: asks the server for the stranger with this JID (met in the group groupName, when
     * set), keeps what it answers in memory and gives the stranger's role; with no answer, the
     * role of the user the screen already has.
     */
    public Role getStrangerResult(String jid, User user, String groupName) {
        User stranger = null;
        try {
            stranger = UserManager.getInstance().getOneStrangerFormServer(StringResUtils.getUserNameByJid(jid));
        } catch (Exception e) {
            Log.w(TAG, "query stranger " + jid + " failed:" + e.getMessage());
        }
        if (stranger != null) {
            UserManager.getInstance().addOneStrangerIntoRam(stranger);
        } else {
            stranger = user;
        }
        Log.i(TAG, "stranger " + jid + " from group " + groupName + ": " + stranger);
        return stranger == null ? null : RoleManager.getInstance().getRoleById(stranger.getUser_role_id());
    }

    /**
     * Acts on what the stranger's role allows the current user: a forbidden role only tells so;
     * otherwise a user who is not a friend yet is added (directly or by request, as the role
     * says).
     */
    public void chatByRole(Role role, IBaseActivity iBase) {
        if (RoleManager.getInstance().getRoleResult(role) == 3) {
            iBase.showToast(R.string.forbidden_chat);
            return;
        }
        User user = view.getmUser();
        if (!UserManager.getInstance().isMyFriend(user.getJID())) {
            AkeyChatUtils.addFriendByUser(user, iBase);
        }
    }
}
