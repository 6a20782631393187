/*
 * Sends one bulk_remote_destroy control stanza that asks the server to destroy a list of message
 * ids in a group or single chat session. If building or sending throws, the stanza is queued with
 * MessageReliabilityManager. destroyType selects both the address and the JSON body layout. Group
 * sessions go to the gremotedestroy service, from the group owner's full JID. Single sessions go
 * to a per-peer remotedestroy address, from the current user. The connection is captured in the
 * constructor, so execute uses the one that was current then.
 */
package ak.im.handler;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;
import ak.im.utils.TimeUtils2;
import ak.worker.MessageReliabilityManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class SendBuckRemoteDestroyHandler implements DbWork{
    private String destroyType;
    private String with;
    private List<String> msgIds;
    private XMPPConnection connection;

    public SendBuckRemoteDestroyHandler(String type, String with, List<String> ids) {
        this.destroyType=type;
        this.with=with;
        this.msgIds=ids;
        this.connection = XMPPConnectionManager.Companion.getInstance().getConnection();
    }

    @Override
    public void execute() {
        Log.i("SendBuckRemoteDestroyHandler","Handler execute with is:"+with+" destroy type:"+destroyType);
        // A null argument only logs and returns. An empty id list instead throws at msgIds.get(0),
        // and the catch then queues the stanza offline.
        if(destroyType==null||with==null||msgIds==null){
            Log.e("SendBuckRemoteDestroyHandler","value is null");
            return;
        }
        String time= TimeUtils2.getCurDateStr();
        String domainPre="";
        Message msg=new Message();
        JSONObject content=new JSONObject();
        JSONArray msgIdList=new JSONArray();
        try{
            //消息设置消息编号与时间
            MessageManager.addProperty(msg,"message.prop.id",msgIds.get(0));
            MessageManager.addProperty(msg,"message.prop.type","message.prop.type.ctrl");
            MessageManager.addProperty(msg,"message.prop.time",time);
            MessageManager.addProperty(msg,"message.prop.with",with);
            //设置控制消息的动作
            MessageManager.addProperty(msg,"message.prop.ctrl.msgtype","bulk_remote_destroy");
            MessageManager.addProperty(msg,"message.prop.timestamp",TimeUtils2.getRightTime());
            msg.setType(Message.Type.chat);
            if("session_groupchat".equals(destroyType)){
                domainPre="gremotedestroy.";
                String groupname=GroupManager.getInstance().getSimpleNameByGroupname(with);
                Group group=GroupManager.getInstance().getGroupBySimpleName(groupname);
                // An unknown group ends execute without sending or queueing anything.
                if(group==null){
                    Log.e("SendBuckRemoteDestroyHandler","group is null");
                    return;
                }
                // The from address is the owner's JID on the configured domain plus this device's
                // resource. For example, owner "u1", domain "host" and resource "r" give
                // "u1@host/r".
                msg.setFrom(group.getOwner()+"@"+ AppConfigManager.getInstance().getServer().getXmppDomain()+"/"+ AppConfigManager.getInstance().getResource());

            }else if ("session_singlechat".equals(destroyType)){
                domainPre=with.split("@")[0]+"@remotedestroy.";
                msg.setFrom(XMPPConnectionManager.Companion.getInstance().getConnection().getUser());
            }
            // For any other destroyType, domainPre stays empty, so the stanza goes to the bare
            // domain with no from set and an empty JSON object as body.
            msg.setTo(domainPre+ AppConfigManager.getInstance().getServer().getXmppDomain());
            msgIdList.clear();
            content.clear();
            msgIdList.addAll(msgIds);
            // Group bodies carry the room's local part plus the id list under messageidlist.
            // Single bodies carry only the list, under destroy_msgs_id_list_key.
            if("session_groupchat".equals(destroyType)){
                content.put("mucroom",with.split("@")[0]);
                content.put("messageidlist",msgIdList);
            }else if("session_singlechat".equals(destroyType)){
                content.put("destroy_msgs_id_list_key",msgIdList);
            }
            msg.setBody(content.toString());
            connection.sendStanza(msg);
        }catch (Exception e){
            MessageReliabilityManager.getInstance().addOFFLineMessage(msg);
            e.printStackTrace();
        }
    }
}
