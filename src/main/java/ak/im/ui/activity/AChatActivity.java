package ak.im.ui.activity;

/**
 * A chat screen whose files are picked without the burn check of the one-to-one and group chats
 * (see AkeyChatUtils.handleFileSendAction); otherwise the chat of BaseChatActivity.
 */
public class AChatActivity extends BaseChatActivity {
}
