package presenter;

import ak.im.module.ChatMessage;

/**
 * Answers the request a notification carries (a friend request).
 */
public interface NotificationHandler {
    void accept(ChatMessage chatMessage);

    void reject(ChatMessage chatMessage);
}
