package ak.im.ui.activity;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import carrot.chat.com.R;

import java.util.ArrayList;

/**
 * Shows the image of a chat message: "message.im.key.count" carries the message itself,
 * "message.im.key" the unique ids of the images to page through, and
 * "attachment.file.path.key" the local file of the message shown first. A tap shows the next
 * image of the list; past the last one the screen closes.
 */
public class ChatImagePreviewActivity extends SwipeBackActivity {
    private ArrayList<String> uniqueIds;
    private int index;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_layout);
        Intent intent = getIntent();
        uniqueIds = intent.getStringArrayListExtra("message.im.key");
        ChatMessage message = intent.getParcelableExtra("message.im.key.count");
        if (message == null && uniqueIds != null && !uniqueIds.isEmpty()) {
            message = MessageManager.getInstance().getOneMessageByUniqueId(uniqueIds.get(0));
        }
        if (message != null && uniqueIds != null) {
            index = Math.max(0, uniqueIds.indexOf(message.getUniqueId()));
        }
        imageView = findViewById(R.id.media_image);
        imageView.setOnClickListener(v -> showNext());
        ImagePreviewActivity.showMessageImage(imageView, message, intent.getStringExtra("attachment.file.path.key"));
    }

    private void showNext() {
        if (uniqueIds == null || index + 1 >= uniqueIds.size()) {
            finish();
            return;
        }
        index++;
        ImagePreviewActivity.showMessageImage(imageView, MessageManager.getInstance().getOneMessageByUniqueId(uniqueIds.get(index)), null);
    }
}
