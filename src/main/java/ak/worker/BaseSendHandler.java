package ak.worker;

import ak.im.handler.DbWork;
import ak.im.handler.SentChatMessageCallback;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.TokenException;
import ak.im.sdk.manager.AKeyManager;
import ak.im.utils.FileUtil;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Message;

/**
 * The base of the send handlers that run as one job (execute): BaseSendMsgHandler's upload of the
 * attachment under the names these handlers use. startUpload uploads the attachment (and its
 * thumbnail) to the server's cloud store, asking fetchUploadToken for each upload's token, and
 * dispatch sends the message once the uploads are done; listener is told how the send ended.
 */
public abstract class BaseSendHandler extends BaseSendMsgHandler implements DbWork {
    protected final SentChatMessageCallback listener;
    protected final String transformId;
    /** The attachment to send; null until set, the message's own attachment is then used. */
    protected Attachment fileAttachment;
    protected AKeyManager.EncryptInfo encryptInfo;
    /** The step the send has reached, set by the handler. */
    protected int state;
    protected Akeychat.GetSeaweedfsUploadTokenResponse seaweedUploadToken;
    protected String qiniuUploadToken;

    BaseSendHandler(boolean isOnline, ChatMessage message, SendContext sendContext) {
        super(isOnline, message, sendContext.callback);
        this.listener = sendContext.callback;
        this.transformId = sendContext.transformId;
    }

    @Override
    public abstract void execute();

    /** The key material the attachment is encrypted with; null when there is none. */
    protected abstract AKeyManager.EncryptInfo getEncryptInfo();

    /** Sets seaweedUploadToken or qiniuUploadToken for an upload of length bytes with the extension. */
    protected abstract void fetchUploadToken(String ext, long length);

    /** The file is encrypted with the key material of getEncryptInfo, as the message body is. */
    @Override
    protected AKeyManager.KeyInfo getKeyInfo() {
        AKeyManager.EncryptInfo info = getEncryptInfo();
        if (info == null) {
            return null;
        }
        AKeyManager.KeyInfo keyInfo = new AKeyManager.KeyInfo();
        keyInfo.masterKey = info.keyMaterial;
        return keyInfo;
    }

    /** Each qiniu upload goes with its own token, named by the file's extension and size. */
    @Override
    protected void prepareUpload(String sessionId, long size) throws TokenException {
        String name = FileUtil.getFileNameByPath(fileName);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
        fetchUploadToken(ext, size);
        uploadName = qiniuUploadToken;
    }

    /** The uploads are done: the message goes out. */
    @Override
    protected void sendChatMessage() {
        dispatch();
    }

    /** Waits for the connection (when the handler was made to) before the message goes out. */
    protected void dispatch() {
        waitForXmppConnection();
    }

    protected void startUpload(String from, Akeychat.ChatType chatType, String fs) {
        uploadAllAttachments(from, chatType, fs);
    }

    /** Nothing to do before the send by default. */
    protected void beforeSend() {
    }

    /** The key material is at hand before the body is encrypted. */
    protected void prepareEncryption() {
        getEncryptInfo();
    }

    /** An attachment already in the cloud store (it has its key) is sent on without an upload. */
    protected boolean isForwardMessage() {
        Attachment a = message.getAttachment();
        return a != null && !TextUtils.isEmpty(a.getKey());
    }

    /** The new encryption format goes with the read-only attachments. */
    protected boolean isNewEncryption(Attachment attachment, ChatMessage msg) {
        return shouldSendWithOnlyRead(attachment, msg);
    }

    /** Adds the message's storage (the uploaded keys and files, or a forward's) to the stanza. */
    protected void finishStanza(Message packet, String type, boolean isUpdateStorage) {
        updateMsgStorage(packet, type, isUpdateStorage);
    }
}
