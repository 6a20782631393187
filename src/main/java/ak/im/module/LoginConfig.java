/*
 * Carries login state as plain mutable fields, each reached only through its own getter and
 * setter, with no checks, conversion or logic linking one field to another. Callers fill the
 * fields they need and read them back later; a new instance starts with every String and the
 * server null, every int 0 and every flag false.
 */
package ak.im.module;

/**
 * What the app needs to log in: the account (username, login key and category, phone, password
 * in MD5 and encrypted form), the country chosen, the server, and the local root path and uuid.
 * Login category 1 is a phone login, 2 an account-id login.
 */
public class LoginConfig {

    private String username;
    /**
     * Separate from username: setUsername leaves this value and userNameVersion untouched, so a
     * caller that renames must set both itself.
     */
    private String oldUserName;
    private int userNameVersion;
    private String loginKey;
    /**
     * Starts at 0 until set, which is neither of the two categories in the class comment, so code
     * that branches on 1 or 2 treats an unset config as neither.
     */
    private int loginCategory;
    private String phone;
    /**
     * Stored as given; setPassword does not fill encryptedPassword or the reverse, so the caller
     * must set both.
     */
    private String password;
    private String encryptedPassword;
    private String countryCode;
    private String countryName;
    private String countryRegion;
    /**
     * The Server reference is kept as passed, not copied, so later changes to that object show
     * through getServer.
     */
    private Server server;
    private String rootPath;
    private String uuid;
    private String collect_log;
    private String reSendCollectLogNotice;
    /**
     * The three flags start false and change only through their setters; nothing here derives them
     * from the other fields.
     */
    private boolean token;
    private boolean online;
    private boolean complete;

    public String getUsername() {
        return username;
    }

    /**
     * Accepts null, and getUsername then returns null rather than an empty string.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getOldUserName() {
        return oldUserName;
    }

    public void setOldUserName(String oldUserName) {
        this.oldUserName = oldUserName;
    }

    public int getUserNameVersion() {
        return userNameVersion;
    }

    public void setUserNameVersion(int userNameVersion) {
        this.userNameVersion = userNameVersion;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public int getLoginCategory() {
        return loginCategory;
    }

    public void setLoginCategory(int loginCategory) {
        this.loginCategory = loginCategory;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    public void setEncryptedPassword(String encryptedPassword) {
        this.encryptedPassword = encryptedPassword;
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

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getCollect_log() {
        return collect_log;
    }

    public void setCollect_log(String collect_log) {
        this.collect_log = collect_log;
    }

    public String getReSendCollectLogNotice() {
        return reSendCollectLogNotice;
    }

    public void setReSendCollectLogNotice(String reSendCollectLogNotice) {
        this.reSendCollectLogNotice = reSendCollectLogNotice;
    }

    public boolean isToken() {
        return token;
    }

    public void setToken(boolean token) {
        this.token = token;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
