package p;

/**
 * Intent actions exchanged with the HiBoard (jwmx) companion app: opening it, telling it the
 * unread count, and its clicks on a notice or on the main tab that come back to this app.
 */
public final class HiBoardConstants {
    public static final String ACTION_HI_OPEN = "ak.im.ACTION_HI_OPEN";
    public static final String ACTION_HI_UPDATE_UNREAD_COUNT = "ak.im.ACTION_HI_UPDATE_UNREAD_COUNT";
    public static final String action_click_notice = "ak.im.action_click_notice";
    public static final String action_click_main_tab_activity = "ak.im.action_click_main_tab_activity";

    private HiBoardConstants() {
    }
}
