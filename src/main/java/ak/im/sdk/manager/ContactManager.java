package ak.im.sdk.manager;

import ak.im.module.User;

/**
 * The contact questions the message senders ask, answered from UserManager's users.
 */
public class ContactManager {

    private ContactManager() {
    }

    private static class InstanceHolder {
        private static final ContactManager instance = new ContactManager();
    }

    public static ContactManager getInstance() {
        return InstanceHolder.instance;
    }

    public User getUserMe() {
        return UserManager.getInstance().getUserMe();
    }

    public String getUserNameByJid(String jid) {
        return UserManager.getInstance().getUserNameByJid(jid);
    }

    public boolean isUserMebyJID(String jid) {
        return UserManager.getInstance().isUserMebyJID(jid);
    }

    /** A bot ("name@bot.domain") or a channel ("name@channel.domain") rather than a person. */
    public boolean isBotOrChannel(String jid) {
        return jid != null && (jid.contains("@bot.") || jid.contains("@channel."));
    }
}
