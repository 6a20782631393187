package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the reset-password steps (request id, SMS code, verify, reset): return_code (0 is
 * success), description and the request id ("reqid"); the phone is filled in locally.
 */
public class ResetPwdData {

    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("reqid")
    private String reqId;
    private String phone;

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

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
