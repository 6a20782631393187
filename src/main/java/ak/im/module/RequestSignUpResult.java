package ak.im.module;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the sign-up request step: return_code (0 is success), description, the request id
 * ("reqid") and the user name the server assigns ("username"). The sign-up screens keep the
 * phone, nickname and chosen password here until the sign-up is sent.
 */
public class RequestSignUpResult {

    @SerializedName("return_code")
    private int returnCode;
    @SerializedName("description")
    private String description;
    @SerializedName("reqid")
    private String reqId;
    @SerializedName("username")
    private String userName;
    private String phone;
    private String nickname;
    private String password;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
