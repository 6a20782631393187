package ak.im.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.telecom.ConnectionService;
import android.text.TextUtils;

import ak.im.module.User;
import ak.im.ui.activity.NewUnStableChatActivity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The unstable (not stored, voice-call like) chats: which peer the one on screen is with, and who
 * opened each chat (its owner, whose key the chat runs under).
 */
public class UnstableChatManager {

    /** peer JID -> JID of the user who opened the chat */
    private final ConcurrentHashMap<String, String> owners = new ConcurrentHashMap<>();
    private volatile String mActiveUnstableChatJID;

    private UnstableChatManager() {
    }

    private static class InstanceHolder {
        private static final UnstableChatManager instance = new UnstableChatManager();
    }

    public static UnstableChatManager getIntance() {
        return InstanceHolder.instance;
    }

    /** The peer of the unstable chat now open, or null. */
    public String getmActiveUnstableChatJID() {
        return mActiveUnstableChatJID;
    }

    public void setmActiveUnstableChatJID(String jid) {
        mActiveUnstableChatJID = jid;
    }

    /**
     * Records who opened the chat with the peer (the first record stays until the chat ends).
     */
    public void setUnstableChatOwner(String peer, String owner) {
        if (!TextUtils.isEmpty(peer) && !TextUtils.isEmpty(owner)) {
            owners.putIfAbsent(peer, owner);
        }
    }

    /**
     * The owner of the chat between me and the peer: the one who opened it; me when the chat is
     * opened now.
     */
    public String getUnstableChatOwner(String me, String peer) {
        if (TextUtils.isEmpty(peer)) {
            return me;
        }
        String owner = owners.get(peer);
        if (owner == null && !TextUtils.isEmpty(me)) {
            owner = owners.putIfAbsent(peer, me);
            if (owner == null) {
                owner = me;
            }
        }
        return owner;
    }

    /**
     * Opens an unstable chat with the friend, owned by me, the way AkeyChatUtils opens one; the
     * connection service is the one the chat screen that asks was given.
     */
    public void createUnstableChat(User friend, Activity activity, ConnectionService service) {
        if (friend == null || activity == null) {
            return;
        }
        String me = UserManager.getInstance().getUserMe().getJID();
        Intent intent = new Intent(activity, NewUnStableChatActivity.class);
        intent.putExtra("message.prop.chattype", "unstable");
        intent.putExtra("unstable.key", getUnstableChatOwner(me, friend.getJID()));
        intent.putExtra("aim_user", friend.getJID());
        activity.startActivity(intent);
    }

    /**
     * The chat with the peer ended: its owner is forgotten, and it is no longer the open one.
     */
    public void endUnstableChat(String peer) {
        if (TextUtils.isEmpty(peer)) {
            return;
        }
        owners.remove(peer);
        if (peer.equals(mActiveUnstableChatJID)) {
            mActiveUnstableChatJID = null;
        }
    }
}
