/*
 * Each getter looks the value up on AppConfigManager's singleton when it is called, so nothing is
 * cached here and a change there shows up at the next call.
 */
package ak.im.sdk.manager;

import ak.im.module.ChatMessage;
import ak.im.module.Server;

/**
 * The account settings the message senders read, as AppConfigManager holds them.
 */
public class SettingsManager {

    /**
     * Private, so getInstance is the only way to get one.
     */
    private SettingsManager() {
    }

    /**
     * The JVM loads this holder class on the first getInstance call, which makes the single
     * instance lazy and thread-safe without locking.
     */
    private static class InstanceHolder {
        private static final SettingsManager instance = new SettingsManager();
    }

    public static SettingsManager getInstance() {
        return InstanceHolder.instance;
    }

    public String getAccessToken() {
        return AppConfigManager.getInstance().getAccessToken();
    }

    public Server getServer() {
        return AppConfigManager.getInstance().getServer();
    }

    public String getUsername() {
        return AppConfigManager.getInstance().getUsername();
    }

    public boolean isOnlyReadSession() {
        return AppConfigManager.getInstance().isOnlyReadSession();
    }

    public boolean isUseNewEncryptFile() {
        return AppConfigManager.getInstance().isUseNewEncryptFile();
    }

    /**
     * All three arguments pass through unchanged; the read-only decision is made by
     * AppConfigManager.
     */
    public boolean judgeOnlyReadByFileName(String fileNameOrUrl, boolean isFocus, ChatMessage msg) {
        return AppConfigManager.getInstance().judgeOnlyReadByFileName(fileNameOrUrl, isFocus, msg);
    }
}
