package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.sdk.manager.GroupManager;
import ak.im.ui.view.ChatUtilGridView;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.StringResUtils;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The group chat ("aim_group" is the group's full name). "watch_sb_msg_key" (a member's JID)
 * shows only that member's messages; "watch_special_attention_key" = "spec_attn_on" shows only
 * those of the members on the group's special attention list.
 */
public class GroupChatActivity extends BaseChatActivity {
    private String watchMember;
    private boolean watchAttention;

    @Override
    protected String readWith(Intent intent) {
        watchMember = intent.getStringExtra("watch_sb_msg_key");
        watchAttention = "spec_attn_on".equals(intent.getStringExtra("watch_special_attention_key"));
        return intent.getStringExtra("aim_group");
    }

    /** A group's "more" panel: its votes, reviews and check-in, and the reporting pages. */
    @Override
    protected ArrayList<Integer> moreOps(ChatUtilGridView panel) {
        panel.setGroup(true);
        return new ArrayList<>(Arrays.asList(ChatUtilGridView.OP_GROUP_VOTE, ChatUtilGridView.OP_GROUP_REVIEW,
                ChatUtilGridView.OP_GROUP_SIGN, ChatUtilGridView.OP_ZM_REPORT, ChatUtilGridView.OP_ZM_LOG));
    }

    private Group getGroup() {
        return GroupManager.getInstance().getGroupBySimpleName(GroupManager.getInstance().getSimpleNameByGroupname(with));
    }

    /** The group's info (or, for a group not held, its preview). */
    @Override
    protected void openSettings() {
        AkeyChatUtils.startGroupInfoOrGroupPreviewActivity(this, with);
    }

    @Override
    protected String getTitleText() {
        Group g = getGroup();
        return g != null ? g.getNickName() : with;
    }

    @Override
    protected boolean shows(ChatMessage m) {
        if (!super.shows(m)) {
            return false;
        }
        // a member's messages carry the member's name (the room resource) as from
        String sender = m.getFrom() == null ? "" : StringResUtils.getUserNameByJid(m.getFrom());
        if (!TextUtils.isEmpty(watchMember)) {
            return sender.equals(StringResUtils.getUserNameByJid(watchMember));
        }
        if (watchAttention) {
            Group g = getGroup();
            List<String> attention = g == null ? null : g.getAttentionList();
            return attention != null && attention.contains(sender);
        }
        return true;
    }
}
