/*
 * Asks the server to destroy a group room remotely by sending a room_remote_destroy control stanza
 * to the gremotedestroy service of the configured XMPP domain. The body is a JSON object naming
 * the room's local part, and the generated stanza id also becomes the message.prop.id property.
 * The session's local messages are marked on_destroy just before the send. Any exception in the
 * try puts the stanza on MessageReliabilityManager's offline queue.
 */
package ak.im.handler;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.packet.Message;

public class RoomRemoteDestroyHandler implements DbWork{
    private final String tag=getClass().getName();
    private final String with;

    public RoomRemoteDestroyHandler(String with) {
        this.with=with;
    }

    @Override
    public void execute() {
        String time= TimeUtils2.getCurDateStr();
        long rightTime = TimeUtils2.getRightTime();
        JSONObject objBody = new JSONObject();
        Message message = new Message();
        message.setType(Message.Type.groupchat);
        try{
            MessageManager.addProperty(message,"message.prop.type","message.prop.type.ctrl");
            MessageManager.addProperty(message,"message.prop.time",time);
            MessageManager.addProperty(message,"message.prop.timestamp",rightTime+"");
            MessageManager.addProperty(message,"message.prop.with",with);
            MessageManager.addProperty(message,"message.prop.ctrl.msgtype", "room_remote_destroy");
            // Replaces the groupchat type set above, so the control stanza goes out as a chat
            // message.
            message.setType(Message.Type.chat);

            Server server = AppConfigManager.getInstance().getServer();
            // Without a server config, the address is only the bare "gremotedestroy." prefix with
            // no domain.
            message.setTo(server != null ? "gremotedestroy." + server.getXmppDomain() : "gremotedestroy.");
            // A null connection throws here, before the local update and the send, so the stanza
            // is queued offline and no messages are marked.
            message.setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
            String mroom=with.split("@")[0];
            objBody.clear();
            objBody.put("mucroom",mroom);
            message.setBody(objBody.toString());
            String id= StringResUtils.genCtrlMessageUniqueId();
            message.setStanzaId(id);

            // Runs before the send, so local messages are marked on_destroy even if sending then
            // throws and the stanza is queued offline.
            MessageManager.getInstance().updateMessagesBySession(with, "on_destroy");

            MessageManager.addProperty(message, "message.prop.id",id);
            XMPPConnectionManager.Companion.getInstance().getConnection().sendStanza(message);
        }catch (Exception e){
            e.printStackTrace();
            MessageReliabilityManager.getInstance().addOFFLineMessage(message);
        }
    }
}
