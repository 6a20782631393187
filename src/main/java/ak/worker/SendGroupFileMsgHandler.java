/*
 * Sends a file message to a group chat. execute resolves the group's multi-user chat and decides
 * whether the message is a forward of already-stored content; it then calls dispatch directly or
 * starts an upload through the base class, and fetchUploadToken supplies the token for the
 * configured storage type. dispatch runs sendXmppMsg on the calling thread to build the stanza,
 * encrypt the attachment and apply the group's speaking rules, then passes the resulting "send",
 * "finish" or "error" string to sendMessage on an io thread. The message, attachment, stanza,
 * listener, transformId and cached encrypt info are shared with the base handler.
 */
package ak.worker;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.GroupSpeakBean;
import ak.im.module.Server;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.RoleManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.EventBusHelper;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.AppContextHolder;
import carrot.chat.com.R;
import app.event.ChatMessageEvent2;
import app.event.EmptyMarkerD;
import app.event.MessageDestroyedEvent;
import app.event.ToastEventFactory;

import com.asim.protobuf.Akeychat;
import com.view.akcencrypt.api.AKCEncryptWrapper;

import io.reactivex.Observable;

import codec.Base64Codec;

import io.reactivex.schedulers.Schedulers;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class SendGroupFileMsgHandler extends  BaseSendHandler{

    /**
     * Set in execute from the group's name. It stays null when the group is unknown, and execute
     * then reports an error and stops before any send.
     */
    private MultiUserChat muc;
    /**
     * Resolved once in the constructor and may be null, which execute checks before any other use.
     */
    private final Group group;
    /**
     * True for forwards of already-stored content. These skip the upload and the source-file
     * check, and afterwards only their storage field is updated.
     */
    private boolean transmit;
    public SendGroupFileMsgHandler(boolean isOnline, ChatMessage mSendMsg,SendContext sendContext,String to)
    {
        super(isOnline,mSendMsg,sendContext);
        // The recipient is reduced to a simple group name first, because the group is looked up by
        // that name.
        String name = GroupManager.getInstance().getSimpleNameByGroupname(to);
        this.group = GroupManager.getInstance().getGroupBySimpleName(name);

    }

    //返回 send 表示可以发送xmpp消息，返回 finish 表示不再发送；
    //发言受限等情况下抛出异常
    private String sendXmppMsg() throws Exception{
        // The unique id also serves as the stanza id and as the key for deleting or updating the
        // stored row.
        String msgId = message.getUniqueId();
        // A message already marked for destruction is never sent. A destroyed event is posted and
        // its row is deleted.
        if (MessageManager.isInDestroy(msgId)) {
            EventBusHelper.sendEvent(new MessageDestroyedEvent(message));
            MessageManager.getInstance().delMessageByUniqueId(msgId);
            Log.w("SendGroupFileMsgHandler","you destroy msg so we burn it and del it in db:" + msgId);
            return "finish";
        }

        // A fileAttachment already held by the handler is kept. Only when it is null does the
        // message's own attachment get used, and a message with no attachment ends here.
        if( null == fileAttachment )
        {
            fileAttachment = message.getAttachment();
            if( null == fileAttachment )
            {
                Log.i("SendGroupFileMsgHandler", "error msg do not continue");
                return "finish";
            }
        }

        //检查内容
        if(AppConfigManager.getInstance().checkSensitive(message)) {
            // A sensitive hit removes the message instead of failing it: a toast is shown, the row
            // is deleted, the session's last message is recalculated and a change event lets the
            // chat view drop it.
            String toast = ResourceUtils.getString(AppContextHolder.getResource(),R.string.lng_sensitive_file_fobid_send_info);
            EventBusHelper.sendEvent(ToastEventFactory.newToastEvent(toast));
            Log.i("SendGroupFileMsgHandler","checkSensitive del msg is "+MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId()));
            SessionManager.getInstance().updateSessionLastMsgWhenDelLastMsg(message);
            EventBusHelper.sendEvent(new ChatMessageEvent2(message));
            return "finish";
        }

        // A new stanza is built on each call. Its properties mark it as a control-type group
        // message and carry the id, both times, the target, and the destroy and attention flags.
        xmppMessage = new Message();
        MessageManager.addProperty(xmppMessage, "message.prop.id", msgId);
        MessageManager.addProperty(xmppMessage, "message.prop.type", "message.prop.type.ctrl");
        MessageManager.addProperty(xmppMessage, "message.prop.time", message.getTime());
        MessageManager.addProperty(xmppMessage, "message.prop.timestamp", message.getTimestamp());
        MessageManager.addProperty(xmppMessage, "message.prop.with",  message.getWith());
        MessageManager.addProperty(xmppMessage, "message.prop.destroy", message.getDestroy());
        MessageManager.addProperty(xmppMessage, "message.prop.attention", message.getmAttention());
        MessageManager.addProperty(xmppMessage, "message.prop.chattype", "group");
        // The at-list is sent in its toString form, and only when one exists.
        if(message.getmBeAtJidsList()!=null) {
            MessageManager.addProperty(xmppMessage, "message.prop.at", message.getmBeAtJidsList().toString());
        }
        if(message.isNewTransform()){
            MessageManager.addProperty(xmppMessage, "message.prop.sign.type","bulk_forward");
        }
        // The connection user is a full JID. The segment after the first slash names the sending
        // device, so "a@b/phone" yields "phone". Without a slash, no device property is added.
        String from_device;
        from_device = XMPPConnectionManager.Companion.getInstance().getConnection().getUser().toString();
        if (from_device.contains("/")) {
            from_device = from_device.split("/")[1];
            MessageManager.addProperty(xmppMessage, "message.prop.source_device", from_device);
        }
        xmppMessage.setStanzaId(message.getUniqueId());//这里用msg的id作为stanzaId
        xmppMessage.setType(Message.Type.groupchat);
        xmppMessage.setTo(message.getWith());
        Attachment attachment = fileAttachment;

        prepareEncryption();

        // Any security value other than "plain" selects the encrypted branch.
        boolean useEncrypt = !message.getSecurity().equals("plain");

        // Quote fields are read from the attachment up front. The encrypted branch may replace the
        // quoted body with its ciphertext, while the check below still tests the original.
        String refUId = attachment.getRefUid();
        long refSeq = attachment.getRefSeq();
        String refSrc = attachment.getRefSrc();
        String refBody = attachment.getRefBody();
        byte[] refMsgHead = attachment.getRefMsgHead();
        String refMsgType = attachment.getRefMsgType();
        // limitTip holds whatever judgeSpeakLimitByRole returns for the original text length and
        // row count. Whether it is empty feeds the frequency check, and a non-empty value later
        // aborts the send with that text.
        String limitTip="";
        if(message.getAttachment()!=null){
            Attachment att = message.getAttachment();
            int originTextLen = att.getOriginTextLen();
            int originTextRow = att.getOriginTextRow();
            limitTip = RoleManager.getInstance().judgeSpeakLimitByRole(originTextLen,originTextRow);
        }
        boolean useNewEncryptFile = AppConfigManager.getInstance().isUseNewEncryptFile();
        // 实际放入消息的引用内容（加密时为加密后的引用内容）
        String sentRefBody;

        if (useEncrypt) {

            AKeyManager.EncryptInfo encryptInfo = getEncryptInfo();
            // With the new file encryption, a missing file key is derived by HKDF from the group
            // key material, at the length the native wrapper reports, and stored in Base64. An
            // existing key is left unchanged.
            if (useNewEncryptFile) {
                if(TextUtils.isEmpty(fileAttachment.getFileKeyBase64())) {
                    attachment.setFileKeyBase64(Base64Codec.encodeBytes(AKCEncryptWrapper.getInstance().NativeHKDF(getEncryptInfo().keyMaterial, AKCEncryptWrapper.getInstance().totalLen())));
                }
                attachment.setVerson(1);
            }
            // encryptVer records the body format: 2 when isNewEncryption holds, otherwise 1. The
            // same flag sets the attachment's read-only mark.
            boolean newEncryptFormat = isNewEncryption(fileAttachment,message);
            if(newEncryptFormat)
            {
                MessageManager.addProperty(xmppMessage,"message.prop.encryptVer",2L);
            }else
            {
                MessageManager.addProperty(xmppMessage,"message.prop.encryptVer",1L);
            }
            fileAttachment.setReadOnly(newEncryptFormat);

            // The wire copy uses dumps(false); the stored copy written at the end uses
            // dumps(true).
            String attachmentStr = attachment.dumps(false);
            Log.i("SendGroupFileMsgHandler","test attachment length is "+attachmentStr.length());
            String encryptText[];
            // The new path encrypts against the group and the older one against the cached
            // EncryptInfo. In both, element 0 of the result becomes the body, and element 1, if
            // present, becomes the quoted body.
            if (useNewEncryptFile) {
                encryptText = AKeyManager.getInstance().encryptAttachment(group,attachmentStr,refBody,refMsgHead,message);
            } else {
                encryptText = AKeyManager.getInstance().encryptAttachment(encryptInfo,attachmentStr ,refBody,refMsgHead,message);
            }

            // A null result means encryption produced nothing. The message is reported as error
            // and the stanza is never sent.
            if (encryptText == null) {
                message.setStatus("error");
                listener.onSentResult(message,null);
                Log.w("SendGroupFileMsgHandler","encrypted data is null");
                return "finish";
            }
            xmppMessage.setBody(encryptText[0]);

            // 在此处重新设置message的security字段
            MessageManager.addProperty(xmppMessage, "message.prop.security", message.getSecurity());

            // An empty key type falls back to "akey.sw".
            String AkeyType = message.getAKeyType();
            if (TextUtils.isEmpty(AkeyType)) {
                AkeyType = "akey.sw";
            }
            MessageManager.addProperty(xmppMessage, "message.prop.akey", AkeyType);

            if (encryptText.length > 1) {
                sentRefBody = encryptText[1];
            } else {
                sentRefBody = null;
            }
        } else {
            // In plain mode the quoted body goes out unchanged, with an empty one turned into
            // null.
            MessageManager.addProperty(xmppMessage, "message.prop.security", "plain");
            String attachmentStr = attachment.dumps(false);
            xmppMessage.setBody(attachmentStr);
            if (TextUtils.isEmpty(refBody)) {
                sentRefBody = null;
            } else {
                sentRefBody = refBody;
            }
        }


        // Quote properties are added only when uid, source and original quoted body are all
        // non-empty. ref_body then carries sentRefBody, which is ciphertext in encrypted mode and
        // may be null.
        if (!TextUtils.isEmpty(refUId) &&
                !TextUtils.isEmpty(refSrc) &&
                !TextUtils.isEmpty(refBody)) {
            MessageManager.addProperty(xmppMessage, "message.prop.ref_uid", refUId);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_seq", "" + refSeq);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_src", refSrc);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_body", sentRefBody);
            MessageManager.addProperty(xmppMessage, "message.prop.ref_original_msg_type", refMsgType);
        }
        Log.i("SendGroupFileMsgHandler","send file with attachment: " + xmppMessage.getBody());
        String msgtype = message.getType();
        MessageManager.addProperty(xmppMessage, "message.prop.ctrl.msgtype", msgtype);
        // A non-forward needs its local source file to still exist, and the message must still be
        // in the database. If either fails, the message is reported as error and not sent.
        if (transmit || FileUtil.isFileExist(message.getAttachment().getSrcUri())){
            if ((MessageManager.getInstance().getOneMessageByUniqueId(message.getUniqueId()) != null))
            {

            } else {
                message.setStatus("error");
                listener.onSentResult(message,null);
                return "finish";
            }
        } else {
            message.setStatus("error");
            listener.onSentResult(message,null);
            return "finish";
        }

        // Attention messages are refused when the group forbids them and the sender is neither
        // owner nor manager. A tip from the owner is generated, and the thrown exception reaches
        // dispatch, which turns it into an "error" result.
        if("attention".equals(message.getmAttention())&&group.isForbiddenBlackBoard()
                &&!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())){
            message.setStatus("error");
            MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils2.getRightTime(),
                    StringResUtils.getStrByResId(R.string.group_no_black_board), true);
            throw new Exception();
        }

        group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername());
        // A member ban posts EmptyMarkerD, marks the message as error and adds a fixed tip from
        // the owner before aborting.
        if(group.isMemberBanSpeak(AppConfigManager.getInstance().getUsername())){
            EventBusHelper.sendEvent(new EmptyMarkerD());
            message.setStatus("error");
            MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner()), group.getName(), "group", "recv_message", TimeUtils2.getRightTime(),
                    "您已被禁言", true);
            throw new Exception();
        }

        // For ordinary members, an owner-only-voice group blocks the send in the same way. Owners
        // and managers skip this check.
        if(!group.isOwnerOrManager(UserManager.getInstance().getUserMe().getJID())){

            if(group.isOnlyOwnerVoice()){
                EventBusHelper.sendEvent(new EmptyMarkerD());
                message.setStatus("error");
                MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner()), group.getName(), "group","recv_message", TimeUtils2.getRightTime(),
                        "该群已被禁言", true);
                throw new Exception();
            }else{
                Log.i("SendGroupFileMsgHandler", "group is no speak,"+group.getName()+"version is "+group.getmVersionCode());
            }
        }else{
            Log.i("SendGroupFileMsgHandler", "user is manager,"+group.getName());
        }

        //检测群组发言频率
        if (!AppConfigManager.getInstance().CheckGroupSpeakBeans(new GroupSpeakBean(group.getName(),message.getUniqueId(),
                TimeUtils2.format2ymFormat(message.getTime())),true,TextUtils.isEmpty(limitTip))) {
            // The frequency check was given the group, the id, the minute-formatted time and
            // whether limitTip is empty. On failure, the limit shown depends on the group's speak
            // frequency: 1 gives "10", 0 gives the sender role's own limit, and any other value
            // gives "5". For 0, the formatted tip drops its first two characters; the others use
            // it whole.
            Log.d("lxw",TimeUtils2.format2ymFormat(message.getTime())+"send time is "+message.getTime());
            String message_speak_limit;
            String tip_group_speak_limite=null;
            if (group.getSpeakFrenquency() == 1) {
                message_speak_limit = "10";
            }else if(group.getSpeakFrenquency() == 0){
                message_speak_limit = RoleManager.getInstance().getUserMeRole().getRole_send_message_limit();
                tip_group_speak_limite = ResourceUtils.getString(AppContextHolder.getResource(),R.string.tips_group_speak_limite,message_speak_limit).substring(2);
            }else{
                message_speak_limit = "5";
            }
            String roleSpeak = tip_group_speak_limite==null?ResourceUtils.getString(AppContextHolder.getResource(),R.string.tips_group_speak_limite,message_speak_limit):tip_group_speak_limite;
            MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner()), group.getName(), "group","recv_message",
                    TimeUtils2.getRightTime(),roleSpeak, true);
            throw new Exception();
        }
        // Even when the frequency check passes, a non-empty role limit tip aborts the send and is
        // shown as a tip message.
        if (!TextUtils.isEmpty(limitTip)){
            MessageManager.getInstance().generateOneTipsMessage(StringResUtils.getJidByName(group.getOwner()), group.getName(), "group","recv_message",
                    TimeUtils2.getRightTime(),limitTip, true);
            throw new Exception();
        }

        // The stanza goes to the base class's finishStanza only after every check above has
        // passed.
        finishStanza(xmppMessage,msgtype,transmit);

        // Forwards update only the stored content. Other messages also save the attachment, dumped
        // with dumps(true) after the changes made above.
        if (transmit) {
            MessageManager.getInstance().updateMsgStorage(message.getUniqueId(), message.getMsgStorage());
        } else {
            MessageManager.getInstance().updateMsgStorageAndAttachment(
                    message.getUniqueId(), message.getMsgStorage(), 
                    message.getAttachment().dumps(true));
        }

        return "send";
    }
    
    
    /**
     * Runs on an io thread. Only "send" transmits the stanza; "finish" and "error" are both
     * reported to the listener as error. The transform entry is removed on each path through the
     * try block.
     */
    private void sendMessage(String result) throws Exception{
        try {
            String msg = result;
            if(result.equals("send")) {
                muc.sendMessage(xmppMessage);
                Log.i("SendGroupFileMsgHandler", "sendXMPPMessage " + msg);
            }
            MessageManager.getInstance().removeFromTransformTable(transformId);
            if(!msg.equals("send")) {
                message.setStatus("error");
                listener.onSentResult(message,null);
                return;
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.w("SendGroupFileMsgHandler","send group file excp");
            MessageReliabilityManager.getInstance().addOFFLineMessage(xmppMessage);
            MessageManager.getInstance().removeFromTransformTable(transformId);
            return;
        }

        // Reached only when a "send" result went out without an exception.
        message.setStatus("success");
        listener.onSentResult(message,null);

    }
    /**
     * Called when sendMessage throws. It closes the send event and clears the transform entry
     * without setting any status.
     */
    private void onError(Throwable throwable) throws Exception{
        throwable.printStackTrace();
        Log.d("lxw","mSendMsg is "+ message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(transformId);
    }
    /**
     * Runs after sendMessage returns normally and closes the send event for the message. RxJava
     * calls either this or onError, never both.
     */
    private void onComplete() throws Exception{
        Log.d("lxw","mSendMsg is "+ message.getMsgStorage());
        MessageManager.remindSendEventFinish(message);
        MessageManager.getInstance().removeFromTransformTable(transformId);
    }

    @Override
    protected void fetchUploadToken(String ext, long length) {
        // Stays -1 when the message has no attachment or reading its type throws.
        int attachmentType = -1;
        try {
            attachmentType = message.getAttachment().getAttType();
        } catch (Exception e) {
            // attachmentType stays -1
        }
        // The token depends on the server's storage type. seaweedfs and qiniu fetch a group-chat
        // token sized by length and attachment type, with qiniu also keyed by the group's simple
        // name. aliyun and aws fetch nothing here, and any other type is only logged.
        if ("seaweedfs".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
            seaweedUploadToken = TokenManager.getSingleton().getSeaweedUploadTokenFromServer(ext, length, Akeychat.ChatType.GroupChat, attachmentType);
        } else if ("qiniu".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
            qiniuUploadToken = TokenManager.getSingleton().getUploadToken(group.getSimpleName(), Akeychat.ChatType.GroupChat, length, attachmentType);
        } else if ("aliyun".equals(AppConfigManager.getInstance().getServer().getCloudFS()) ||
                "aws".equals(AppConfigManager.getInstance().getServer().getCloudFS())) {
            return;
        } else {
            Log.w("SendGroupFileMsgHandler", "unknown cloudfs type:" + AppConfigManager.getInstance().getServer().getCloudFS());
        }
    }

    /**
     * Calls the base dispatch, then builds and checks the stanza on the calling thread. Only the
     * group send and the result reporting move to the io scheduler.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void dispatch() {
        super.dispatch();
        // Starts as "error", so any exception from sendXmppMsg, including the speak-limit ones,
        // still yields a failure result.
        String msg = "error";

        try {
            msg = sendXmppMsg();
        }catch(Exception e)
        {

        }
        // Observable.just emits one item and then completes, so sendMessage runs once, followed by
        // onComplete, or by onError if it throws.
        Observable.just(msg)
                .observeOn(Schedulers.io())
                .subscribe(msg1 -> {
                    sendMessage(msg1);
                }, (throwable) -> {
                    onError(throwable);
                }, () -> {
                    onComplete();
                });
    }

    @Override
    public void execute() {
        // Order matters: muc and transmit must be set before dispatch or upload, and the encrypt
        // info is fetched and cached before state becomes 4.
        Log.d("SendGroupFileMsgHandler", "Handler execute");
        if (group != null) {
            muc = GroupManager.getInstance().getMUC(group.getName());
        } else {
            Log.w("SendGroupFileMsgHandler", "group doesn't exist.");
            muc = null;
        }
        // A positive forwardInterval pauses this thread for that many milliseconds before sending.
        if (AKCAppConfiguration.instance.forwardInterval() > 0) try {
            Thread.sleep(AKCAppConfiguration.instance.forwardInterval());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        {
            // A message counts as a forward only if it has stored content and the base class's
            // isForwardMessage also returns true.
            transmit = !TextUtils.isEmpty(message.getMsgStorage()) && isForwardMessage();
            Log.d("SendGroupFileMsgHandler", "is transmit " + transmit);
        }
        // Without a multi-user chat, the message fails here, and its send event and transform
        // entry are closed directly because dispatch never runs.
        if(muc== null)
        {
            Log.w("SendGroupFileMsgHandler","muc is null");
            message.setStatus("error");
            listener.onSentResult(message,null);
            MessageManager.remindSendEventFinish(message);
            MessageManager.getInstance().removeFromTransformTable(transformId);
            return;
        }

        Log.i("SendGroupFileMsgHandler", "mGroup :" + group.getName());
        Log.i("SendGroupFileMsgHandler", "mGroup.isjion :" + group.isJoined());

        beforeSend();
        getEncryptInfo();
        state = 4;

        Server server = AppConfigManager.getInstance().getServer();

        // Forwards dispatch at once because their content is already stored. Other messages start
        // an upload for the four known storage types. An unknown type or a missing server is only
        // logged, and the listener is not told.
        if (transmit) {
            dispatch();
        } else if (server != null) {
            if ("seaweedfs".equals(server.getCloudFS()) ||
                    "aliyun".equals(server.getCloudFS()) ||
                    "aws".equals(server.getCloudFS()) ||
                    "qiniu".equals(server.getCloudFS())) {
                startUpload("groupchat", Akeychat.ChatType.GroupChat, server.getCloudFS());
            } else {
                Log.w("SendGroupFileMsgHandler", "unknown cloudfs type:" + server.getCloudFS());
            }
        } else
            Log.i("SendGroupFileMsgHandler", "server is null");

    }

    /**
     * Computes the group attachment key info for the attachment's source path on first use and
     * caches it, so later calls, including those from sendXmppMsg, reuse the same info.
     */
    @Override
    protected AKeyManager.EncryptInfo getEncryptInfo() {
        if (encryptInfo == null) {
            String filePath = message.getAttachment().getSrcUri();
            encryptInfo = AKeyManager.getInstance().getGroupAttachEncryptInfo(group, filePath);
        }
        return encryptInfo;
    }
}
