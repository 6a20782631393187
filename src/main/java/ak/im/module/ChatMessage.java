/*
 * Extends IMMessage with the message body, its direction, read and burn state, sequence and
 * encryption values, and attached content such as a file, card, articles, web share or approval
 * notice. writeToParcel writes the IMMessage fields first (uniqueId, with, type, chatType, status,
 * notificationBean) and then this class's own fields. The Parcel constructor reads them back in
 * the same order, so the two lists must always change together. Values that are not Parcelable
 * travel in other forms: the at-list as JSON text, the attachment as its dumps text, and the card,
 * share and approval data as Serializable.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.asim.protobuf.Akeychat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chat message as the app shows and stores it. It travels between screens in Intents
 * (Parcelable); the attachment goes as its JSON dump.
 */
public class ChatMessage extends IMMessage implements Parcelable, Cloneable {

    private String id;
    private String from;
    private String content;
    private String dir;
    private String readStatus;
    private String destroy;
    private String security;
    private String time;
    private String timestamp;
    private String msgStorage;
    private long mSeqNO;
    private long encryptVer;
    private String aKeyType;
    private boolean imageFile;
    /** Sent as one of a bulk forward (message.prop.sign.type "bulk_forward"). */
    private boolean newTransform;
    private boolean directory;
    private boolean needCheckWhetherMsgExist;
    private String mAttention;
    /**
     * A fastjson array, not the org.json type that loadsCardInfo uses; it crosses the parcel as
     * its JSON string.
     */
    private JSONArray mBeAtJidsList;
    private String replyInfo;
    private Attachment attachment;
    private CardInfo cardInfo;
    /**
     * Only the first entry feeds getArticleTitle and getArticleImg. A null list and an empty list
     * both make those getters return null.
     */
    private ArrayList<ArticleMsgInfo> articlesInfo;
    private Akeychat.AKWebShare shareInfo;
    private ApprovalNoticeInfo approvalNoticeInfo;
    private ArrayList<String> sendTargets;

    public ChatMessage() {
    }

    /**
     * Reads the card of a card message from its JSON (name, nickname, akeyid, photo_thumb_url,
     * card_type, serverId); unreadable text leaves the card unset.
     */
    public void loadsCardInfo(String json) {
        // Null or empty text returns early and keeps any card set earlier.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            // Only this constructor can throw here; the optString calls below cannot, and their
            // null fallback leaves absent keys null instead of empty.
            JSONObject o = new JSONObject(json);
            CardInfo card = new CardInfo();
            card.name = o.optString("name", null);
            card.nickname = o.optString("nickname", null);
            // The JSON key is the lowercase akeyid, while the field is akeyId.
            card.akeyId = o.optString("akeyid", null);
            card.avatarUrl = o.optString("photo_thumb_url", null);
            card.cardType = o.optString("card_type", null);
            card.serverId = o.optString("serverId", null);
            // The card is assigned only after the parse succeeds, so bad JSON jumps to the catch
            // and leaves the previous cardInfo in place.
            cardInfo = card;
        } catch (JSONException e) {
            // A failure is only printed; the caller's one sign of it is that cardInfo is
            // unchanged.
            e.printStackTrace();
        }
    }

    /**
     * A copy of this message; its attachment is the same object until the caller replaces it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so lists such as sendTargets and articlesInfo, and
        // mBeAtJidsList, are shared with the copy as well.
        return super.clone();
    }

    /**
     * Title of the first article of an article message, or null.
     */
    public String getArticleTitle() {
        // For example, with two articles this returns the first one's articleTitle; later entries
        // are never read.
        return articlesInfo == null || articlesInfo.isEmpty() ? null : articlesInfo.get(0).articleTitle;
    }

    /**
     * Image key of the first article of an article message, or null.
     */
    public String getArticleImg() {
        return articlesInfo == null || articlesInfo.isEmpty() ? null : articlesInfo.get(0).articleImgKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }

    public String getDestroy() {
        return destroy;
    }

    public void setDestroy(String destroy) {
        this.destroy = destroy;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMsgStorage() {
        return msgStorage;
    }

    public void setMsgStorage(String msgStorage) {
        this.msgStorage = msgStorage;
    }

    public long getmSeqNO() {
        return mSeqNO;
    }

    public void setmSeqNO(long mSeqNO) {
        this.mSeqNO = mSeqNO;
    }

    public long getEncryptVer() {
        return encryptVer;
    }

    public void setEncryptVer(long encryptVer) {
        this.encryptVer = encryptVer;
    }

    public String getAKeyType() {
        return aKeyType;
    }

    public void setAKeyType(String aKeyType) {
        this.aKeyType = aKeyType;
    }

    public boolean isImageFile() {
        return imageFile;
    }

    public void setImageFile(boolean imageFile) {
        this.imageFile = imageFile;
    }

    public boolean isDirectory() {
        return directory;
    }

    public boolean isNewTransform() {
        return newTransform;
    }

    public void setNewTransform(boolean newTransform) {
        this.newTransform = newTransform;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isNeedCheckWhetherMsgExist() {
        return needCheckWhetherMsgExist;
    }

    public void setNeedCheckWhetherMsgExist(boolean needCheckWhetherMsgExist) {
        this.needCheckWhetherMsgExist = needCheckWhetherMsgExist;
    }

    public String getmAttention() {
        return mAttention;
    }

    public void setmAttention(String mAttention) {
        this.mAttention = mAttention;
    }

    public JSONArray getmBeAtJidsList() {
        return mBeAtJidsList;
    }

    public void setmBeAtJidsList(JSONArray mBeAtJidsList) {
        this.mBeAtJidsList = mBeAtJidsList;
    }

    public String getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        this.replyInfo = replyInfo;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public ArrayList<ArticleMsgInfo> getArticlesInfo() {
        return articlesInfo;
    }

    public void setArticlesInfo(ArrayList<ArticleMsgInfo> articlesInfo) {
        this.articlesInfo = articlesInfo;
    }

    public Akeychat.AKWebShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(Akeychat.AKWebShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public ApprovalNoticeInfo getApprovalNoticeInfo() {
        return approvalNoticeInfo;
    }

    public void setApprovalNoticeInfo(ApprovalNoticeInfo approvalNoticeInfo) {
        this.approvalNoticeInfo = approvalNoticeInfo;
    }

    public ArrayList<String> getSendTargets() {
        return sendTargets;
    }

    public void setSendTargets(ArrayList<String> sendTargets) {
        this.sendTargets = sendTargets;
    }

    /**
     * Used by CREATOR. It reads values in exactly the order writeToParcel writes them, and a
     * single mismatch shifts every value after it.
     */
    protected ChatMessage(Parcel in) {
        uniqueId = in.readString();
        with = in.readString();
        type = in.readString();
        chatType = in.readString();
        status = in.readString();
        // readSerializable returns Object, so each Serializable field is cast back. A null written
        // by writeSerializable reads back as null.
        notificationBean = (NotificationBean) in.readSerializable();
        id = in.readString();
        from = in.readString();
        content = in.readString();
        dir = in.readString();
        readStatus = in.readString();
        destroy = in.readString();
        security = in.readString();
        time = in.readString();
        timestamp = in.readString();
        msgStorage = in.readString();
        mSeqNO = in.readLong();
        encryptVer = in.readLong();
        aKeyType = in.readString();
        // Each boolean crosses the parcel as one byte: 1 for true, 0 for false.
        imageFile = in.readByte() != 0;
        newTransform = in.readByte() != 0;
        directory = in.readByte() != 0;
        needCheckWhetherMsgExist = in.readByte() != 0;
        mAttention = in.readString();
        String at = in.readString();
        // A null string means no at-list was written; otherwise fastjson parses the text back into
        // an array.
        mBeAtJidsList = at == null ? null : JSONArray.parseArray(at);
        replyInfo = in.readString();
        // The attachment is rebuilt from the text that writeToParcel produced with dumps(true).
        attachment = Attachment.loads(in.readString());
        cardInfo = (CardInfo) in.readSerializable();
        // createTypedArrayList rebuilds each entry through ArticleMsgInfo.CREATOR, and a null list
        // written by writeTypedList comes back as null.
        articlesInfo = in.createTypedArrayList(ArticleMsgInfo.CREATOR);
        shareInfo = (Akeychat.AKWebShare) in.readSerializable();
        approvalNoticeInfo = (ApprovalNoticeInfo) in.readSerializable();
        // The last value in the parcel, matching the final writeStringList call below.
        sendTargets = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base-class fields go first because the constructor reads them first.
        dest.writeString(uniqueId);
        dest.writeString(with);
        dest.writeString(type);
        dest.writeString(chatType);
        dest.writeString(status);
        dest.writeSerializable(notificationBean);
        dest.writeString(id);
        dest.writeString(from);
        dest.writeString(content);
        dest.writeString(dir);
        dest.writeString(readStatus);
        dest.writeString(destroy);
        dest.writeString(security);
        dest.writeString(time);
        dest.writeString(timestamp);
        dest.writeString(msgStorage);
        dest.writeLong(mSeqNO);
        dest.writeLong(encryptVer);
        dest.writeString(aKeyType);
        dest.writeByte((byte) (imageFile ? 1 : 0));
        dest.writeByte((byte) (newTransform ? 1 : 0));
        dest.writeByte((byte) (directory ? 1 : 0));
        dest.writeByte((byte) (needCheckWhetherMsgExist ? 1 : 0));
        dest.writeString(mAttention);
        // Writes JSON text, or null when there is no at-list; the constructor tests for null
        // before parsing.
        dest.writeString(mBeAtJidsList == null ? null : mBeAtJidsList.toJSONString());
        dest.writeString(replyInfo);
        // The attachment is written as dumps(true) text so that the constructor can rebuild it
        // with Attachment.loads.
        dest.writeString(attachment == null ? null : attachment.dumps(true));
        dest.writeSerializable(cardInfo);
        dest.writeTypedList(articlesInfo);
        // shareInfo is cast to Serializable to match the writeSerializable signature; the
        // constructor casts the value back to Akeychat.AKWebShare.
        dest.writeSerializable((Serializable) shareInfo);
        dest.writeSerializable(approvalNoticeInfo);
        dest.writeStringList(sendTargets);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this field by name when it unparcels a ChatMessage; createFromParcel passes
     * the Parcel to the protected constructor.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new ChatMessage[size];
        }
    };
}
