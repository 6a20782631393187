/*
 * Plain account record that fastjson reads and writes through its getters and setters. The full
 * constructor copies its arguments and derives two fields from them: userPhone from the login
 * category, and discoverServerIp from the enterprise info. The Server object never appears in the
 * stored JSON as nested fields; it travels only as the text that getEntData returns and setEntData
 * parses back.
 */
package ak.im.module;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An account that has logged in on this device, kept in the account list (stored with fastjson)
 * so that the user can switch back to it: who it is, how it logged in, its server and
 * enterprise, and the saved-password data. The server is stored as its JSON text ("entData").
 */
public class AccountInfo {

    private String akeyId;
    private String uName;
    private String unitId;
    private String phone;
    private String pwd;
    private Server ent;
    /**
     * -1 marks a login type that was never set; the no-argument constructor leaves this value
     * until setLoginType runs.
     */
    private int loginType = -1;
    /**
     * Only the full constructor ties this to loginType; setUserPhone and setLoginType change the
     * two fields independently, so they can disagree afterwards.
     */
    private boolean userPhone;
    private String headUrl;
    private long savePwdData;
    private int savePwdTag;
    private EnterpriseInfo enterpriseInfo;
    /**
     * Starts empty and the full constructor does not take a country code, so only setCountryCode
     * ever fills it; the name and region are set by the constructor.
     */
    private String countryCode = "";
    private String countryName = "";
    private String countryRegion = "";
    private boolean oneKeyLogin;
    private String serverId;
    /**
     * A copy taken at construction time, so a later setEnterpriseInfo does not change it;
     * setDiscoverServerIp is the only way to update it afterwards.
     */
    private String discoverServerIp;

    /**
     * Needed so that fastjson can create an empty instance and fill it through the setters when
     * the account list is read back.
     */
    public AccountInfo() {
    }

    /**
     * @param loginKey      the login identifier (phone number or account id)
     * @param loginCategory 1 for a phone login, 2 for an account-id login
     * @param pwdSetDate    when the password was saved
     * @param pwdSaveTag    how long the password is kept (days; 0 never, negative always)
     */
    public AccountInfo(String akeyId, String nickName, String username, String loginKey, String password, Server server,
                       int loginCategory, String headUrl, long pwdSetDate, int pwdSaveTag, EnterpriseInfo enterpriseInfo,
                       String countryName, String countryRegion) {
        this.akeyId = akeyId;
        this.uName = nickName;
        this.unitId = username;
        this.phone = loginKey;
        this.pwd = password;
        this.ent = server;
        this.loginType = loginCategory;
        // For example, loginCategory 1 (phone) gives true and 2 (account id) gives false.
        this.userPhone = loginCategory == 1;
        this.headUrl = headUrl;
        this.savePwdData = pwdSetDate;
        this.savePwdTag = pwdSaveTag;
        this.enterpriseInfo = enterpriseInfo;
        this.countryName = countryName;
        this.countryRegion = countryRegion;
        // Without enterprise info, discoverServerIp stays null.
        if (enterpriseInfo != null) {
            this.discoverServerIp = enterpriseInfo.discoverServerIP;
        }
    }

    /**
     * Hidden from fastjson in both directions so the Server is never written as its own nested
     * object; the entData pair below carries it instead.
     */
    @JSONField(serialize = false, deserialize = false)
    public Server getEnt() {
        return ent;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setEnt(Server ent) {
        this.ent = ent;
    }

    /**
     * Appears in the JSON under the key entData; a null server is written as null.
     */
    public String getEntData() {
        return ent == null ? null : ent.getSeverData();
    }

    /**
     * The stored text is turned back into a Server by Server.loads, and whatever that returns
     * replaces ent.
     */
    public void setEntData(String entData) {
        this.ent = Server.loads(entData);
    }

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getAkeyId() {
        return akeyId;
    }

    public void setAkeyId(String akeyId) {
        this.akeyId = akeyId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isUserPhone() {
        return userPhone;
    }

    public void setUserPhone(boolean userPhone) {
        this.userPhone = userPhone;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public long getSavePwdData() {
        return savePwdData;
    }

    public void setSavePwdData(long savePwdData) {
        this.savePwdData = savePwdData;
    }

    public int getSavePwdTag() {
        return savePwdTag;
    }

    public void setSavePwdTag(int savePwdTag) {
        this.savePwdTag = savePwdTag;
    }

    public EnterpriseInfo getEnterpriseInfo() {
        return enterpriseInfo;
    }

    public void setEnterpriseInfo(EnterpriseInfo enterpriseInfo) {
        this.enterpriseInfo = enterpriseInfo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryRegion() {
        return countryRegion;
    }

    public void setCountryRegion(String countryRegion) {
        this.countryRegion = countryRegion;
    }

    public boolean isOneKeyLogin() {
        return oneKeyLogin;
    }

    public void setOneKeyLogin(boolean oneKeyLogin) {
        this.oneKeyLogin = oneKeyLogin;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDiscoverServerIp() {
        return discoverServerIp;
    }

    public void setDiscoverServerIp(String discoverServerIp) {
        this.discoverServerIp = discoverServerIp;
    }

    @Override
    public String toString() {
        // Lists identity, login type, server and save-tag fields only; the password, phone and
        // head URL are not included.
        return "AccountInfo{akeyId=" + akeyId + ", uName=" + uName + ", unitId=" + unitId + ", loginType=" + loginType
                + ", serverId=" + serverId + ", discoverServerIp=" + discoverServerIp + ", savePwdTag=" + savePwdTag + "}";
    }
}
