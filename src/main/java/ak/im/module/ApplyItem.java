/*
 * Gson-mapped record of one user's request to join a group, holding the group, applicant name,
 * remark, status, suggestion, gender and request time read from the JSON keys in its annotations.
 */
package ak.im.module;

import com.google.gson.annotations.SerializedName;

public class ApplyItem {

    /**
     * Status values this class defines; status is a plain string, and Gson does not restrict it to
     * these.
     */
    public static final String APPLYING = "applying";
    public static final String EJECTED = "ejected";
    public static final String ASSED = "assed";

    @SerializedName("group")
    private String group;
    @SerializedName("name")
    private String name;
    @SerializedName("remark")
    private String remark;
    @SerializedName("status")
    private String status;
    @SerializedName("suggest")
    private String suggest;
    @SerializedName("request_time_stamp")
    private long requestTimestamp;
    /**
     * Filled from the JSON key "sex".
     */
    @SerializedName("sex")
    private String gander;

    public String getGander() {
        return gander;
    }

    public String getGroup() {
        return group;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public long getRequestTimestamp() {
        // The stored value is seconds and is returned in milliseconds, e.g. 1500 becomes 1500000;
        // the setter stores the raw value, so it expects seconds.
        return requestTimestamp * 1000;
    }

    public String getStatus() {
        return status;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setGander(String gander) {
        this.gander = gander;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }
}
