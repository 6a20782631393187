/*
 * Shows the notification message currently held by NotificationManger in a bare TextView built in
 * code, with no layout file.
 */
package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.module.NotificationBean;
import ak.im.sdk.manager.NotificationManger;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The notification the user opened in the notification list (NotificationManger's
 * notificationChatMsg): its text.
 */
public class NotificationDetailsActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView content = new TextView(this);
        ChatMessage message = NotificationManger.getInstance().getNotificationChatMsg();
        NotificationBean bean = message == null ? null : message.getNotificationBean();
        // The bean's content is preferred. If the bean or its content is missing, the message's
        // own content is used, and an empty string when there is no message at all.
        content.setText(bean != null && bean.getContent() != null ? bean.getContent() : message == null ? "" : message.getContent());
        setContentView(content);
    }
}
