/*
 * onCreate chooses one source in the order the class comment gives. If none of the three yields a
 * uri, the screen logs and closes at once. Otherwise a VideoView with a MediaController plays it,
 * and the screen closes when playback completes.
 */
package ak.im.ui.activity;

import ak.im.module.Attachment;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.utils.Log;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import carrot.chat.com.R;

import java.io.File;

/**
 * Plays the video (or audio) of a message: the local file under "attachment.file.path.key" when
 * there is one, else the message's cached file, else its remote file. The message is found by
 * the unique id under "message.im.key".
 */
public class VideoPreviewActivity extends SwipeBackActivity {
    private static final String TAG = "VideoPreviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_video_layout);
        // The message may be null when the id is missing or unknown; only the local path can then
        // be played.
        ChatMessage message = MessageManager.getInstance().getOneMessageByUniqueId(getIntent().getStringExtra("message.im.key"));
        String path = getIntent().getStringExtra("attachment.file.path.key");
        Uri uri = null;
        // A local path that is set but no longer exists on disk falls through to the message's
        // sources.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            uri = Uri.fromFile(new File(path));
        } else if (message != null) {
            // The cache is looked up by the message's unique id, and the path it returns is used
            // as is.
            String cached = GlideImageManager.getInstance().getCachedPath(message.getUniqueId(), false);
            Attachment a = message.getAttachment();
            if (!TextUtils.isEmpty(cached)) {
                uri = Uri.fromFile(new File(cached));
            } else if (a != null && !TextUtils.isEmpty(a.getSrcUri())) {
                // The attachment's source is passed through getRealUrl before parsing, so the
                // player gets the resolved address rather than the stored one.
                uri = Uri.parse(GlideImageManager.getInstance().getRealUrl(a.getSrcUri()));
            }
        }
        if (uri == null) {
            Log.w(TAG, "nothing to play");
            finish();
            return;
        }
        VideoView videoView = findViewById(R.id.media_video);
        videoView.setMediaController(new MediaController(this));
        // Closing on completion means the screen never stays open on a finished video.
        videoView.setOnCompletionListener(mp -> finish());
        videoView.setVideoURI(uri);
        videoView.start();
    }
}
