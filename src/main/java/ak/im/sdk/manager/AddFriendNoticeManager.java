package ak.im.sdk.manager;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.ChatMessage;
import ak.im.module.User;
import ak.im.utils.Log;

import android.text.TextUtils;

import app.AppContextHolder;

import carrot.chat.com.R;

/**
 * The notices of the home screen's people and message side: the tips that came with a friend
 * request (kept per requester until it is handled), the user now in a voice call with me, and the
 * new-message notifications of chats, bots, channels, customer service and the notification list
 * (posted through NotifyManager).
 */
public class AddFriendNoticeManager {
    private static final String TAG = "AddFriendNoticeManager";
    private static final String NOTICE_KEY_PREFIX = "add_friend_notice_";
    /** the chat of the notification list (system notifications) */
    static final String NOTIFICATION_WITH = "notification.list";

    private AddFriendNoticeManager() {
    }

    private static class InstanceHolder {
        private static final AddFriendNoticeManager instance = new AddFriendNoticeManager();
    }

    public static AddFriendNoticeManager getInstance() {
        return InstanceHolder.instance;
    }

    /** The user in a voice call with me, or null (as CallManager keeps it). */
    public User getmCurrentCallUser() {
        return CallManager.getInstance().getmCurrentCallUser();
    }

    //=======friend request notices=======

    private static String noticeKey(String jid) {
        return NOTICE_KEY_PREFIX + AppConfigManager.getInstance().getUsername() + "_" + jid;
    }

    /**
     * Keeps the tips of the requester's friend request (the text the request carried).
     */
    public void updateAddFriendNoticeTips(String jid, String tips) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        AppConfigManager.getInstance().getMMKV().putString(noticeKey(jid), tips == null ? "" : tips);
    }

    public String getAddFriendNoticeTips(String jid) {
        return TextUtils.isEmpty(jid) ? null : AppConfigManager.getInstance().getMMKV().getString(noticeKey(jid), null);
    }

    /**
     * Drops the requester's notice and its notification.
     */
    public void delNoticeByWith(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        AppConfigManager.getInstance().getMMKV().deleteByField("key", noticeKey(jid));
        NotifyManager.getInstance().clearIMMessageNotify(jid);
    }

    //=======new message notifications=======

    /**
     * A message from a contact; silent is true when only the count goes up (no notification), as
     * does a message that needs no notice.
     */
    public void dispatchIMMessageNotify(User user, boolean silent, boolean needNotice, boolean playSound) {
        if (user == null) {
            Log.w(TAG, "no user to notify");
            return;
        }
        NotifyManager.getInstance().notifyMessage("single", user.getJID(), user.getDisplayName(), null,
                needNotice && !silent, playSound);
    }

    public void dispatchFdMessageNotify(String from, boolean silent, boolean playSound) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        User user = UserManager.getInstance().getUserIncontacters(from);
        String title = user != null ? user.getDisplayName() : from.split("@")[0];
        NotifyManager.getInstance().notifyMessage(null, from, title, null, !silent, playSound);
    }

    public void dispatchBotMessageNotify(AKBot bot, boolean playSound) {
        if (bot == null) {
            Log.w(TAG, "no bot to notify");
            return;
        }
        NotifyManager.getInstance().notifyMessage("bot", UserManager.getJidByName(bot.name),
                TextUtils.isEmpty(bot.nick) ? bot.name : bot.nick, null, true, playSound);
    }

    public void dispatchChannelMessageNotify(AKChannel channel, boolean playSound) {
        if (channel == null) {
            Log.w(TAG, "no channel to notify");
            return;
        }
        NotifyManager.getInstance().notifyMessage("channel", UserManager.getJidByName(channel.name),
                TextUtils.isEmpty(channel.nick) ? channel.name : channel.nick, null, true, playSound);
    }

    /**
     * A message of the notification list: its content is the notification's text.
     */
    public void dispatchNotificationNotify(ChatMessage message, boolean playSound) {
        if (message == null) {
            return;
        }
        NotifyManager.getInstance().notifyMessage(null, NOTIFICATION_WITH,
                AppContextHolder.get().getString(R.string.mgr_notify_notification_title), message.getContent(), true, playSound);
    }

    /**
     * The notification list was seen: its notification goes away.
     */
    public void clearNotificationMessageNotify() {
        NotifyManager.getInstance().clearIMMessageNotify(NOTIFICATION_WITH);
    }
}
