package ak.im.sdk.manager;

/**
 * The signed-in account as the web pages see it (name, token, id number, the web sign-in base and
 * the pages' cookies), as AppConfigManager holds it.
 */
public class AccountManager {

    private AccountManager() {
    }

    private static class InstanceHolder {
        private static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    public String getUsername() {
        return AppConfigManager.getInstance().getUsername();
    }

    public String getAccessToken() {
        return AppConfigManager.getInstance().getAccessToken();
    }

    public String getIDNO() {
        return AppConfigManager.getInstance().getIDNO();
    }

    public String getM5MBase() {
        return AppConfigManager.getInstance().getM5MBase();
    }

    public String getWebViewCookie(String key) {
        return AppConfigManager.getInstance().getWebViewCookie(key);
    }

    public void saveWebViewCookie(String key, String cookie) {
        AppConfigManager.getInstance().saveWebViewCookie(key, cookie);
    }
}
