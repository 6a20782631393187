/*
 * Carries the fields every message shares, read and written through plain getters and setters that
 * do no checks of their own. The nested classes are standalone value types. CardInfo and
 * ApprovalNoticeInfo can go through Java serialization. ArticleMsgInfo goes through an Android
 * Parcel, where its constructor reads fields in the exact order writeToParcel writes them.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The base of the app's messages: who the message is with, its kind, chat type and state. The
 * nested classes are the structured contents some message kinds carry (a contact or group card,
 * a channel article, an approval notice).
 */
public class IMMessage {

    protected String uniqueId;
    protected String with;
    protected String type;
    /**
     * chatType and status are free-form strings; this class defines no allowed values for them.
     */
    protected String chatType;
    protected String status;
    protected NotificationBean notificationBean;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getWith() {
        return with;
    }

    public void setWith(String with) {
        this.with = with;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public NotificationBean getNotificationBean() {
        return notificationBean;
    }

    public void setNotificationBean(NotificationBean notificationBean) {
        this.notificationBean = notificationBean;
    }

    /**
     * A shared contact or group card, as the card message's JSON holds it: name, nickname,
     * akeyid, photo_thumb_url, card_type ("single" or "group") and serverId.
     */
    public static class CardInfo implements Serializable {
        /**
         * Public fields with no accessors; all are Strings, so the class serializes without
         * needing any further types.
         */
        public String name;
        public String nickname;
        public String akeyId;
        public String avatarUrl;
        public String cardType;
        public String serverId;

        @Override
        public String toString() {
            // Lists every field for logging, printing unset ones as "null".
            return "CardInfo{name=" + name + ", nickname=" + nickname + ", akeyId=" + akeyId
                    + ", avatarUrl=" + avatarUrl + ", cardType=" + cardType + ", serverId=" + serverId + "}";
        }
    }

    /**
     * One article of a channel's article message.
     */
    public static class ArticleMsgInfo implements Parcelable {
        public String articleId;
        public String articleTitle;
        public String articleImgKey;
        public String channelName;
        public String channelNick;
        public long timestamp;
        public boolean allowForward;

        public ArticleMsgInfo() {
        }

        /**
         * Reads in the same order writeToParcel writes: five strings, then the long, then one
         * byte. Changing either side alone shifts every later field.
         */
        protected ArticleMsgInfo(Parcel in) {
            articleId = in.readString();
            articleTitle = in.readString();
            articleImgKey = in.readString();
            channelName = in.readString();
            channelNick = in.readString();
            timestamp = in.readLong();
            // Any non-zero byte reads as true, matching the 1 or 0 written below.
            allowForward = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(articleId);
            dest.writeString(articleTitle);
            dest.writeString(articleImgKey);
            dest.writeString(channelName);
            dest.writeString(channelNick);
            dest.writeLong(timestamp);
            // The boolean goes into the Parcel as a byte, 1 for true and 0 for false.
            dest.writeByte((byte) (allowForward ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 because no file descriptors are written.
            return 0;
        }

        /**
         * Android finds this static field by name to rebuild the object from a Parcel, so it must
         * stay public, static and named CREATOR.
         */
        public static final Creator<ArticleMsgInfo> CREATOR = new Creator<ArticleMsgInfo>() {
            @Override
            public ArticleMsgInfo createFromParcel(Parcel in) {
                return new ArticleMsgInfo(in);
            }

            @Override
            public ArticleMsgInfo[] newArray(int size) {
                return new ArticleMsgInfo[size];
            }
        };
    }

    /**
     * The approval (workflow) notice a workflow message carries; read with Gson, so data is the
     * form's values as Gson gives them (a LinkedTreeMap).
     */
    public static class ApprovalNoticeInfo implements Serializable {
        /**
         * With no SerializedName annotations, the field names double as the JSON keys Gson reads;
         * renaming one stops it from being filled.
         */
        private String workflowid;
        private String workflowdefineid;
        private String author;
        private String operator;
        private String status;
        /**
         * Typed as Object, so reading form values means casting to the map type Gson produced.
         */
        private Object data;

        public String getWorkflowid() {
            return workflowid;
        }

        public void setWorkflowid(String workflowid) {
            this.workflowid = workflowid;
        }

        public String getWorkflowdefineid() {
            return workflowdefineid;
        }

        public void setWorkflowdefineid(String workflowdefineid) {
            this.workflowdefineid = workflowdefineid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }
}
