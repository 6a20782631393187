package contract;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;

import java.util.List;

/**
 * The notification list as its presenter (NotificationPresenter) fills it (NotificationListFragment).
 */
public interface NotificationListView {
    IBaseActivity getIBaseActivity();

    void showLoading();

    /** The notifications this list shows, e.g. "type_notification_fragment_all". */
    String getNotificationListType();

    /** Appends a further page; returns the page. */
    List<ChatMessage> addData(List<ChatMessage> chatMessageList);

    /** Shows the first page instead of what is shown (an empty or null one: the empty hint); returns the page. */
    List<ChatMessage> refreshData(List<ChatMessage> chatMessageList);

    void notifyDataChanged();

    void deleteMessageInList(ChatMessage chatMessage);
}
