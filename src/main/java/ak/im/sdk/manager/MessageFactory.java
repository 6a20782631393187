/*
 * Assembles ChatMessage objects ready to send. Every public builder starts from newOutgoing, which
 * fills the fields that all outgoing messages share. Each builder then adds its own payload: text
 * with reply and attention, an article list, a protobuf web-share record, or an image attachment.
 * The image variant is wrapped in an Observable, so reading the file and making the thumbnail run
 * on whatever scheduler the caller subscribes on.
 */
package ak.im.sdk.manager;

import ak.im.module.AKImageInfo;
import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.module.ChatMessageBuilder;
import ak.im.module.IMMessage;
import ak.im.module.User;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.StringResUtils;
import ak.im.utils.TimeUtils2;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;

import io.reactivex.Observable;

/**
 * Builds new outgoing messages (not stored yet): from me, a fresh unique id, the current time,
 * encrypted when the chat needs it.
 */
public class MessageFactory {

    /**
     * Gives each message a new unique id, the send_message direction, the default receipt state
     * and seq -1, because the server has not numbered it yet. An empty destroy becomes never_burn.
     * The sender is set only when the current user is known; otherwise from stays unset.
     */
    private static ChatMessage newOutgoing(String type, String chatType, String with, String destroy) {
        ChatMessage m = new ChatMessage();
        m.setUniqueId(StringResUtils.genMessageUniqueId());
        m.setType(type);
        m.setChatType(chatType);
        m.setWith(with);
        m.setDir("send_message");
        m.setReadStatus("message_default_receipt");
        m.setDestroy(TextUtils.isEmpty(destroy) ? "never_burn" : destroy);
        m.setmSeqNO(-1L);
        User me = UserManager.getInstance().getUserMe();
        if (me != null) {
            m.setFrom(me.getJID());
        }
        // One clock reading feeds both the display date and the timestamp string, so the two
        // always agree.
        long time = TimeUtils2.getRightTime();
        m.setTime(TimeUtils2.getDate(time));
        m.setTimestamp(time + "");
        // needEncryption decides per chat. setSecurity marks the message "encryption" or "plain",
        // and when it encrypts without a key type it picks akey.sw. Encrypted messages also get
        // encryptVer 1; plain ones keep the default.
        boolean enc = AkeyChatUtils.needEncryption(chatType, with);
        MessageManager.setSecurity(m, enc);
        if (enc) {
            m.setEncryptVer(1L);
        }
        return m;
    }

    public static ChatMessage generateOneTextMessage(String content, String chatType, String with, String destroy,
                                                     String attention, String replyInfo) {
        ChatMessage m = newOutgoing("text", chatType, with, destroy);
        m.setContent(content);
        m.setmAttention(attention);
        // An empty replyInfo is stored as null, so "" counts as no reply.
        m.setReplyInfo(TextUtils.isEmpty(replyInfo) ? null : replyInfo);
        return m;
    }

    public static ChatMessage generateOneArticleMessage(ArrayList<IMMessage.ArticleMsgInfo> articles, String chatType, String with) {
        // Article messages always use never_burn.
        ChatMessage m = newOutgoing("articles", chatType, with, "never_burn");
        m.setArticlesInfo(articles);
        return m;
    }

    public static ChatMessage generateOneShareWebMessage(ChatMessageBuilder builder) {
        ChatMessage m = newOutgoing(builder.getMessageContentType(), builder.getChatType(), builder.getWith(), builder.getDestroy());
        Akeychat.AKWebShare.Builder share = Akeychat.AKWebShare.newBuilder();
        // Each field is copied only when present, because generated protobuf setters reject null.
        if (builder.getAppId() != null) share.setAppId(builder.getAppId());
        if (builder.getAppName() != null) share.setAppName(builder.getAppName());
        if (builder.getAppIcon() != null) share.setAppSmallIcon(builder.getAppIcon());
        if (builder.getWebTitle() != null) share.setTitle(builder.getWebTitle());
        if (builder.getWebDes() != null) share.setDescription(builder.getWebDes());
        if (builder.getWebUrl() != null) share.setWebUrl(builder.getWebUrl());
        if (builder.getWebThumbUrl() != null) share.setWebLogoUrl(builder.getWebThumbUrl());
        m.setShareInfo(share.build());
        // The web URL also serves as the message content.
        m.setContent(builder.getWebUrl());
        return m;
    }

    /**
     * An image message for the file at the builder's source path, with its thumbnail made on the
     * calling (io) thread.
     */
    public static Observable<ChatMessage> generateOneImageMessageByRX(ChatMessageBuilder builder) {
        return Observable.fromCallable(() -> {
            String path = builder.getSrcPath();
            // File.length returns 0 for a missing file, so a bad path gives size "0" instead of an
            // error.
            File f = new File(path);
            ChatMessage m = newOutgoing("image", builder.getChatType(), builder.getWith(), builder.getDestroy());
            Attachment a = new Attachment();
            a.setSrcUri(path);
            a.setFilename(f.getName());
            a.setSize(Long.toString(f.length()));
            AKImageInfo thumb = AkeyChatUtils.generateAKImageThumb(path);
            // When no thumbnail can be made, the attachment carries no thumbnail URI, width or
            // height.
            if (thumb != null) {
                a.setThumbUri(thumb.thumbnailPath);
                a.setWidth(Integer.toString(thumb.width));
                a.setHeight(Integer.toString(thumb.height));
            }
            m.setAttachment(a);
            m.setImageFile(true);
            return m;
        });
    }
}
