/*
 * Wraps a stanza with a required send count and counts how many times sendStanza has run, so a
 * caller can resend until isCountEnough turns true. Group-chat messages go through the group's
 * MultiUserChat, everything else straight through the connection.
 */
package ak.im.utils;

import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class CountedPacket {
    String tag = "PacketWithCount";
    int sentCount = 0;
    int requiredCount;
    Stanza stanza;

    public CountedPacket(int requiredCount, Stanza stanza) {
        this.requiredCount = requiredCount;
        this.stanza = stanza;
    }

    public int getCount() {
        return requiredCount;
    }

    public Stanza getPacket() {
        return stanza;
    }

    public boolean isCountEnough() {
        return sentCount >= requiredCount;
    }

    /**
     * The count rises after every attempt, including ones where NotConnectedException or
     * InterruptedException was caught, so isCountEnough counts attempts rather than deliveries.
     */
    public void sendStanza(XMPPConnection connection) {
        Log.i("packet with count", "id is ::" + stanza.getStanzaId() + "::count before send is::" + sentCount);
        try {
            Stanza stanza = getPacket();
            if (stanza instanceof Message) {
                Message message = (Message) stanza;
                if (Message.Type.groupchat == message.getType()) {
                    // The target group id comes from the "message.prop.with" property; with no
                    // MultiUserChat known for it, the message falls back to a plain connection
                    // send.
                    String gid = MessageManager.getStringProperty(message, "message.prop.with");
                    MultiUserChat muc = GroupManager.getInstance().getMUC(gid);
                    if(null == muc){
                        Log.w(tag, "illegal status muc is null");
                        connection.sendStanza(stanza);
                    }else{
                        muc.sendMessage(message);
                    }
                } else {
                    connection.sendStanza(stanza);
                }
            } else {
                connection.sendStanza(stanza);
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sentCount += 1;
    }

    /**
     * Changing the required count leaves sentCount as it is, e.g. after 2 sends a new count of 2
     * is already enough.
     */
    public void setCount(int count) {
        this.requiredCount = count;
    }

    public void setPacket(Stanza stanza) {
        this.stanza = stanza;
    }
}
