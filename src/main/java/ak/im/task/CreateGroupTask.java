package ak.im.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.jivesoftware.smack.packet.Stanza;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.IBaseActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;
import app.smack.CreateGroupIQ;
import carrot.chat.com.R;

/**
 * Creates a group of the selected users (JIDs or names) with me as its owner (CreateGroupIQ),
 * keeps it and joins its room. With openChat the group's chat then opens, carrying the message to
 * send there (may be null), and the screen that started it closes. The wait dialog shows while it
 * runs; a refusal is shown as a toast. The subject is the group's name; when null, the members'
 * names make it. The params name the job in the log.
 */
public class CreateGroupTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "CreateGroupTask";
    private static final String SUCCESS = "success";
    private static final int MAX_SUBJECT_MEMBERS = 3;

    private final IBaseActivity iBaseActivity;
    private final List<String> users;
    private final ChatMessage message;
    private final boolean openChat;
    private final String subject;
    private Group group;
    private String jobName = "";

    public CreateGroupTask(IBaseActivity iBaseActivity, List<String> users, ChatMessage message, boolean openChat, String subject) {
        this.iBaseActivity = iBaseActivity;
        this.users = users == null ? new ArrayList<>() : users;
        this.message = message;
        this.openChat = openChat;
        this.subject = subject;
    }

    @Override
    protected void onPreExecute() {
        iBaseActivity.showPGDialog(R.string.please_wait);
    }

    /** null when the group was made, else why not. */
    @Override
    protected String doInBackground(String... params) {
        if (params != null && params.length > 0 && params[0] != null) {
            jobName = params[0];
        }
        User me = UserManager.getInstance().getUserMe();
        String simpleName = UUID.randomUUID().toString().replace("-", "");
        Group g = new Group(StringResUtils.getGroupNameBySimpleName(simpleName));
        g.setSimpleName(simpleName);
        g.setOwner(me.getName());
        g.setSecurity(AKeyManager.isSecurity());
        GroupUser owner = new GroupUser(me);
        owner.setGroupRole("group_owner");
        g.setMember(owner);
        StringBuilder names = new StringBuilder(me.getDisplayName());
        int named = 1;
        for (String nameOrJid : users) {
            String name = StringResUtils.getUserNameByJid(nameOrJid);
            if (TextUtils.isEmpty(name) || name.equals(me.getName())) {
                continue;
            }
            User u = UserManager.getInstance().getUserInfoByName(name);
            if (u == null) {
                u = new User(name);
                u.setJID(StringResUtils.getJidByName(name));
            }
            g.setMember(new GroupUser(u));
            if (named < MAX_SUBJECT_MEMBERS) {
                names.append("、").append(TextUtils.isEmpty(u.getDisplayName()) ? name : u.getDisplayName());
                named++;
            }
        }
        g.setNickName(TextUtils.isEmpty(subject) ? names.toString() : subject);
        g.setMemberCount(g.getMemberListName().size());
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance().sendIQDirectly(new CreateGroupIQ(g, ""));
            if (!(reply instanceof CreateGroupIQ)) {
                return "no reply";
            }
            CreateGroupIQ result = (CreateGroupIQ) reply;
            if (!SUCCESS.equals(result.getmCreateResult())) {
                return result.getmCreateResult() == null ? "refused" : result.getmCreateResult();
            }
            g.setmVersionCode(result.getmGroupVersionCode());
            g.setJoined(true);
            GroupManager.getInstance().addGroupIntoRamAndDB(g);
            if (result.getmListVersionCode() != -1) {
                GroupManager.getInstance().updateGroupsListSyncInfo(result.getmListVersionCode());
            }
            // Rooms already joined are skipped, so this joins the new one.
            GroupManager.getInstance().joinAllMucroomToServer();
            group = g;
            return null;
        } catch (Exception e) {
            Log.w(TAG, "task " + jobName + " failed:" + e.getMessage());
            return e.getMessage() == null ? "failed" : e.getMessage();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        Log.i(TAG, "task " + jobName + " end,error:" + error);
        iBaseActivity.dismissPGDialog();
        if (error != null) {
            iBaseActivity.showToast(R.string.create_group_failed);
            return;
        }
        Activity activity = iBaseActivity.getActivity();
        if (!openChat || activity == null || activity.isFinishing()) {
            return;
        }
        AkeyChatUtils.startChatActivity(activity, group.getName(), message, "group", null);
        activity.finish();
    }
}
