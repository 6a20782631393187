package ak.im.ui.activity;

import ak.im.sdk.manager.GlideImageManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;


import carrot.chat.com.R;

import java.util.ArrayList;

/**
 * Shows the images about to be sent ("photodata": their local paths; a tap pages to the next)
 * and, on send, hands the same paths back under "imageUrl" (request code 17), as the image grid
 * does.
 */
public class ImageSelectPreviewActivity extends SwipeBackActivity {
    private ArrayList<String> paths;
    private int index;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_image_layout);
        paths = getIntent().getStringArrayListExtra("photodata");
        if (paths == null || paths.isEmpty()) {
            finish();
            return;
        }
        imageView = findViewById(R.id.media_image);
        imageView.setOnClickListener(v -> show((index + 1) % paths.size()));
        Button send = findViewById(R.id.media_send);
        send.setVisibility(View.VISIBLE);
        send.setText(getString(R.string.media_send_count, paths.size()));
        send.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putStringArrayListExtra("imageUrl", paths);
            setResult(RESULT_OK, data);
            finish();
        });
        show(0);
    }

    private void show(int i) {
        index = i;
        GlideImageManager.getInstance().displayChatMessageImage(paths.get(i), R.drawable.pictures_no, imageView, null, null, false);
    }
}
