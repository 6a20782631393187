package ak.im.module;

import java.io.Serializable;

/**
 * The notice a notification message carries (e.g. about a complaint or a friend request): its
 * content type ("handled", ...) and content, the id of what it is about (e.g. the complaint), the
 * phone number shown for it, the user it comes from (the requester of a friend request, the inviter
 * into a group), the group it is about (mucroom, the room's name) and, set from the message's type,
 * the notification type (e.g. "friendsandmucrooms_notification.friend_request").
 * The message's body is this notice as JSON.
 */
public class NotificationBean implements Serializable {

    private String content_type;
    private String content;
    private String id = "";
    private String first_phone = "";
    private String username;
    private String mucroom;
    private String notificationType;

    /** The notice of a notification message of this type, from its body; null when the body is no notice. */
    public static NotificationBean loads(String notificationType, String body) {
        NotificationBean bean;
        try {
            bean = com.alibaba.fastjson.JSON.parseObject(body, NotificationBean.class);
        } catch (Exception e) {
            return null;
        }
        if (bean != null) {
            bean.setNotificationType(notificationType);
        }
        return bean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getFirst_phone() {
        return first_phone;
    }

    public void setFirst_phone(String first_phone) {
        this.first_phone = first_phone == null ? "" : first_phone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMucroom() {
        return mucroom;
    }

    public void setMucroom(String mucroom) {
        this.mucroom = mucroom;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
