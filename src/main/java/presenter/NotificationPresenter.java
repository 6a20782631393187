package presenter;

import ak.im.module.ChatMessage;

/**
 * Loads the notifications of a notification list (NotificationListView) page by page.
 */
public interface NotificationPresenter {
    /** Loads the first page again. */
    void loadNotifications();

    /** Loads the page after the last one loaded. */
    void loadNextPage();

    /** The list's notifications were seen: none counts as unread any more. */
    void clearUnread();

    /** Whether the notification belongs to the list's type. */
    boolean isCurrentPageMsg(ChatMessage chatMessage);
}
