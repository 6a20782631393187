/*
 * Holds the sign-up input as plain text fields, each with a getter and a setter. Nothing here
 * checks, trims or combines the fields, and every field stays null until its setter runs. A caller
 * fills the fields it has and reads them back through the getters; the optional contact ids may
 * simply stay null.
 */
package ak.im.module;

/**
 * What a sign-up sends: the request id, the account (user name, nickname, password), the bound
 * key (sn, keydata, passcode) and the optional contact ids.
 */
public class SignUpBuilder {

    private String reqId;
    private String userName;
    private String nickname;
    /**
     * password and passcode are kept in memory exactly as given, with no hashing or clearing here.
     */
    private String password;
    private String passcode;
    private String sn;
    private String keydata;
    /**
     * The fields from emailAddress to whatsAppId are the optional contact ids; the class treats
     * null like any other value.
     */
    private String emailAddress;
    private String weChatNickName;
    private String bdsId;
    private String thurayaId;
    private String whatsAppId;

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

    public String getPasscode() {
        return passcode;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getKeydata() {
        return keydata;
    }

    public void setKeydata(String keydata) {
        this.keydata = keydata;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getWeChatNickName() {
        return weChatNickName;
    }

    public void setWeChatNickName(String weChatNickName) {
        this.weChatNickName = weChatNickName;
    }

    public String getBdsId() {
        return bdsId;
    }

    public void setBdsId(String bdsId) {
        this.bdsId = bdsId;
    }

    public String getThurayaId() {
        return thurayaId;
    }

    public void setThurayaId(String thurayaId) {
        this.thurayaId = thurayaId;
    }

    public String getWhatsAppId() {
        return whatsAppId;
    }

    public void setWhatsAppId(String whatsAppId) {
        this.whatsAppId = whatsAppId;
    }
}
