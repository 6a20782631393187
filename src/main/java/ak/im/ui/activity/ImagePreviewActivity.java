package ak.im.ui.activity;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;


import carrot.chat.com.R;

import java.io.File;

/**
 * Shows the image of a burn-after-reading message; the message is found by the unique id under
 * "message.im.key" (the caller puts it into MessageManager's temporary store first).
 */
public class ImagePreviewActivity extends SwipeBackActivity {
    private static final String TAG = "ImagePreviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_layout);
        ChatMessage message = MessageManager.getInstance().getOneMessageByUniqueId(getIntent().getStringExtra("message.im.key"));
        if (message == null) {
            Log.w(TAG, "no message to preview");
            finish();
            return;
        }
        ImageView imageView = findViewById(R.id.media_image);
        imageView.setOnClickListener(v -> finish());
        showMessageImage(imageView, message, null);
    }

    /**
     * The given local file when it exists, else the message's cached image, else its remote
     * image (thumbnail first).
     */
    static void showMessageImage(ImageView view, ChatMessage message, String filePath) {
        GlideImageManager manager = GlideImageManager.getInstance();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            manager.displayChatMessageImage(filePath, R.drawable.pictures_no, view, message, null, false);
            return;
        }
        String cached = message == null ? "" : manager.getCachedPath(message.getUniqueId(), false);
        if (!TextUtils.isEmpty(cached)) {
            manager.displayChatMessageImage(cached, R.drawable.pictures_no, view, message, null, false);
            return;
        }
        Attachment a = message == null ? null : message.getAttachment();
        String url = a == null ? null : (!TextUtils.isEmpty(a.getSrcUri()) ? a.getSrcUri() : a.getThumbUri());
        manager.displayImage(url, R.drawable.pictures_no, view);
    }
}
