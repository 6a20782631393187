package app;

/**
 * String constants the code reads as ActionRes.NAME (not Android resources): broadcast intent
 * actions, the markers of the contact list rows, server versions that features need, and a few
 * values shared at run time.
 */
public final class ActionRes {

    // Broadcast intent actions, sent and received inside the app.
    public static final String ACTION_MODIFY_USER = "ak.im.ACTION_MODIFY_USER";
    public static final String ACTION_REFRESH_USER = "ak.im.ACTION_REFRESH_USER";
    public static final String ACTION_UPDATE_CONTACT = "ak.im.ACTION_UPDATE_CONTACT";
    public static final String ACTION_SECURITY_MODE_CHANGED = "ak.im.ACTION_SECURITY_MODE_CHANGED";
    public static final String AKEY_STATUS_CHANGED = "ak.im.AKEY_STATUS_CHANGED";
    public static final String AKEY_STATUS_UPDATE = "ak.im.AKEY_STATUS_UPDATE";
    public static final String CHANGE_GROUP_INFO = "ak.im.CHANGE_GROUP_INFO";
    public static final String REFRESH_GROUP_INFO = "ak.im.REFRESH_GROUP_INFO";
    public static final String REFRESH_GROUP_PERMISSION = "ak.im.REFRESH_GROUP_PERMISSION";
    public static final String REFRESH_GROUP_SETTING = "ak.im.REFRESH_GROUP_SETTING";
    public static final String UNSTABLE_CALL_STATUS = "ak.im.UNSTABLE_CALL_STATUS";
    public static final String UPDATE_TITLE_STYLE_ACTION = "ak.im.UPDATE_TITLE_STYLE_ACTION";

    // Values of User.contacFriend that mark the rows of the phone-contacts list: the titles of
    // its three groups and the contacts waiting to be added or already added.
    public static final String CONTACT_WAIT_ADD_TITLE = "contact_wait_add_title";
    public static final String CONTACT_NO_REG_TITLE = "contact_no_reg_title";
    public static final String CONTACT_ADDED_TITLE = "contact_added_title";
    public static final String CONTACT_WAIT_ADD = "contact_wait_add";
    public static final String CONTACT_ADDED = "contact_added";

    // Server versions ({major, minor, patch}) for AppConfigManager.isOldServer: a server at or
    // below the version counts as old and lacks the feature.
    /** Raising screenshot punishment in a group also raises it for read-only messages. */
    public static final int[] SCREENSHOT_PUNISH_VERSION = {12, 7, 129};
    /** Screenshot punishment settings of a single chat. */
    public static final int[] r0 = SCREENSHOT_PUNISH_VERSION;
    /** The screenshot-punishment panel of the privacy settings. */
    public static final int[] SCREEN_PUNISH_SERVER_VERSION = {12, 7, 129};

    /**
     * The MMKV key of the read-receipt default of the current enterprise and user; set when the
     * setting is read, then used by everything that reads or writes it.
     */
    public static String hadOpenReadKey;

    /**
     * The token marker of the login: while it is non-empty, the next password login drops its
     * SASL client and clears the marker.
     */
    public static String sc;

    /**
     * Paths set at run time.
     */
    public static final class PathHolder {
        /** The data folder of the chosen enterprise; set when an enterprise is chosen. */
        public static String appDataPath;

        private PathHolder() {
        }
    }

    private ActionRes() {
    }
}
