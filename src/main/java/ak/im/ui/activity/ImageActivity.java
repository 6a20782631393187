package ak.im.ui.activity;

import ak.im.sdk.manager.GlideImageManager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;


import carrot.chat.com.R;

/**
 * Shows one image full screen: "image_uri" is a local path when "image_type" is "file", else a
 * URL (an avatar or a web image). An optional "group_name_key" is shown as the title.
 */
public class ImageActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_layout);
        Intent intent = getIntent();
        String uri = intent.getStringExtra("image_uri");
        String type = intent.getStringExtra("image_type");
        TextView titleView = findViewById(R.id.media_title);
        titleView.setText(intent.getStringExtra("group_name_key"));
        ImageView imageView = findViewById(R.id.media_image);
        imageView.setOnClickListener(v -> finish());
        if ("file".equals(type)) {
            GlideImageManager.getInstance().displayChatMessageImage(uri, R.drawable.pictures_no, imageView, null, null, false);
        } else {
            GlideImageManager.getInstance().displayImage(uri, R.drawable.pictures_no, imageView);
        }
    }
}
