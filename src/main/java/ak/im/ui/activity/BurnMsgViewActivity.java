package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.Log;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import app.event.MessageDestroyedEvent;

import carrot.chat.com.R;

/**
 * Shows a burn-after-read message (looked up by the unique id under "message.im.key"). A received
 * message is burnt when the screen closes, not when it is only rebuilt for a configuration change:
 * deleted and announced as destroyed. "burn_message_left_or_right_tag" and
 * "burn_message_single_or_group_tag" tell the side and the chat type it came from.
 */
public class BurnMsgViewActivity extends SwipeBackActivity {
    private static final String TAG = "BurnMsgViewActivity";
    private ChatMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_burn_view);
        message = MessageManager.getInstance().getOneMessageByUniqueId(getIntent().getStringExtra("message.im.key"));
        if (message == null) {
            Log.w(TAG, "no message to show");
            mAbnormalStart = true;
            finish();
            return;
        }
        Log.i(TAG, "open burn message of " + getIntent().getStringExtra("burn_message_single_or_group_tag")
                + " chat on the " + getIntent().getStringExtra("burn_message_left_or_right_tag"));
        TextView content = findViewById(R.id.chat_burn_content);
        content.setText("text".equals(message.getType()) || message.getAttachment() == null
                ? message.getContent() : message.getAttachment().getFilename());
        content.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        if (!mAbnormalStart && !isChangingConfigurations() && "recv_message".equals(message.getDir())) {
            MessageManager.getInstance().delMessageByUniqueId(message.getUniqueId());
            EventBusHelper.sendEvent(new MessageDestroyedEvent(message));
        }
        super.onDestroy();
    }
}
