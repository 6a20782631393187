package contract;

import ak.im.module.ChatMessage;
import ak.im.ui.activity.IBaseActivity;

/**
 * The screen on which the user accepts or rejects a notification's request (NotificationHandler).
 */
public interface HandleNotificationView {
    IBaseActivity getIBaseActivity();

    void showLoading();

    /** The request of the notification was handled ("accept" or "reject"): the notification goes. */
    void handleFriendRequestResult(ChatMessage chatMessage, String type);

    default void showToast(String text) {
        getIBaseActivity().showToast(text);
    }

    /** Closes the screen. */
    default void finish() {
        getIBaseActivity().getActivity().finish();
    }
}
