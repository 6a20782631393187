/*
 * Wraps the member list reply. Gson fills the return code, the description and the BoxTalkMember
 * entries, and getMembers hands back the same list object it holds.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the box member management API: return_code, description and the members.
 */
public class BoxMemberListBean {

    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    /**
     * Nothing initialises this list, so it is null when the reply has no members key; check it
     * before iterating.
     */
    @SerializedName("members")
    private java.util.List<BoxTalkMember> members;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public java.util.List<BoxTalkMember> getMembers() {
        return members;
    }

    public void setMembers(java.util.List<BoxTalkMember> members) {
        this.members = members;
    }
}
