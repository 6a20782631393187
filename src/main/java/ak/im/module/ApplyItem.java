package ak.im.module;

import json.JsonName;

public class ApplyItem {

    public static final String APPLYING = "applying";
    public static final String EJECTED = "ejected";
    public static final String ASSED = "assed";

    @JsonName("group")
    private String group;
    @JsonName("name")
    private String name;
    @JsonName("remark")
    private String remark;
    @JsonName("status")
    private String status;
    @JsonName("suggest")
    private String suggest;
    @JsonName("request_time_stamp")
    private long requestTimestamp;
    @JsonName("sex")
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
