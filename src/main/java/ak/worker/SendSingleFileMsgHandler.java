package ak.worker;

import ak.im.module.ChatMessage;
import ak.im.module.Server;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;
import org.jxmpp.jid.impl.JidCreate;

/**
 * Sends one file message to the peer of a one-to-one chat, as SendGroupFileMsgHandler does to a
 * group: a fresh file is uploaded first (a SingleChat attachment of the server's cloud store); a
 * forwarded one, which already has storage, goes straight to dispatch. The chat stanza carries the
 * attachment's JSON and the message's storage. The message goes out plain: this client keeps no
 * key for a one-to-one attachment (getEncryptInfo is null).
 */
public class SendSingleFileMsgHandler extends BaseSendHandler {
    private static final String TAG = "SendSingleFileMsgHandler";

    private boolean transmit;

    public SendSingleFileMsgHandler(boolean isOnline, ChatMessage mSendMsg, SendContext sendContext) {
        super(isOnline, mSendMsg, sendContext);
    }

    @Override
    public void execute() {
        transmit = !TextUtils.isEmpty(message.getMsgStorage()) && isForwardMessage();
        Server server = AppConfigManager.getInstance().getServer();
        String fs = server == null ? null : server.getCloudFS();
        if (transmit) {
            dispatch();
        } else if ("seaweedfs".equals(fs) || "aliyun".equals(fs) || "aws".equals(fs) || "qiniu".equals(fs)) {
            startUpload("singlechat", Akeychat.ChatType.SingleChat, fs);
        } else {
            Log.w(TAG, "unknown cloudfs type:" + fs);
            message.setStatus("error");
            listener.onSentResult(message, null);
        }
    }

    /** Only the qiniu upload asks for its token here; the other stores are asked by the upload itself. */
    @Override
    protected void fetchUploadToken(String ext, long length) {
        int attachmentType = message.getAttachment() == null ? -1 : message.getAttachment().getAttType();
        qiniuUploadToken = TokenManager.getSingleton().getUploadToken(message.getWith().split("@")[0],
                Akeychat.ChatType.SingleChat, length, attachmentType);
    }

    @Override
    protected void dispatch() {
        super.dispatch();
        try {
            Message stanza = new Message();
            stanza.setStanzaId(message.getUniqueId());
            stanza.setType(Message.Type.chat);
            stanza.setTo(JidCreate.from(message.getWith()));
            stanza.setBody(message.getAttachment().dumps(false));
            MessageManager.addProperty(stanza, "message.prop.id", message.getUniqueId());
            MessageManager.addProperty(stanza, "message.prop.ctrl.msgtype", message.getType());
            MessageManager.addProperty(stanza, "message.prop.chattype", message.getChatType());
            MessageManager.addProperty(stanza, "message.prop.with", message.getWith());
            MessageManager.addProperty(stanza, "message.prop.destroy", message.getDestroy());
            MessageManager.addProperty(stanza, "message.prop.security", "plain");
            MessageManager.addProperty(stanza, "message.prop.time", message.getTime());
            MessageManager.addProperty(stanza, "message.prop.timestamp", message.getTimestamp());
            MessageManager.addProperty(stanza, "message.prop.attention", message.getmAttention());
            finishStanza(stanza, message.getType(), transmit);
            XMPPConnectionManager.Companion.getInstance().getConnection().sendStanza(stanza);
            MessageManager.getInstance().updateMsgStorageAndAttachment(message.getUniqueId(),
                    message.getMsgStorage(), message.getAttachment().dumps(true));
            message.setStatus("success");
        } catch (Exception e) {
            Log.w(TAG, "send file failed:" + message.getUniqueId() + "," + e.getMessage());
            message.setStatus("error");
        }
        listener.onSentResult(message, null);
    }

    @Override
    protected AKeyManager.EncryptInfo getEncryptInfo() {
        return null;
    }
}
