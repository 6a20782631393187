package ak.im.module;

/**
 * One message I sent in a group, for the group's speaking-frequency limit: the group, the
 * message's unique id and the minute it was sent ("yyyy/MM/dd HH:mm").
 */
public class GroupSpeakBean {

    private String groupName;
    private String messageUid;
    private String time;

    public GroupSpeakBean(String groupName, String messageUid, String time) {
        this.groupName = groupName;
        this.messageUid = messageUid;
        this.time = time;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMessageUid() {
        return messageUid;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
