/*
 * Records a video through the camera app and keeps a copy in the app cache. onCreate starts the
 * capture. onActivityResult copies the returned content into a .mp4 file and tries to make a .jpg
 * thumbnail beside it. It then runs NewMediaRecordSendCallback, which reads the results through
 * getPath and getThumbPath. Any failure or cancel before that simply finishes the activity.
 */
package ak.im;

import ak.im.ui.activity.BaseActivity;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Records a short video with the device camera, keeps it and a thumbnail in the app cache, and
 * hands both back (request code 14) through NewMediaRecordSendCallback: "video_path_key" and
 * "video_thumb_key".
 */
public class NewMediaRecordActivity extends BaseActivity {
    private static final String TAG = "NewMediaRecordActivity";
    private static final int REQUEST_CAPTURE = 1;
    private String path;
    private String thumbPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the capture only on first creation; after a recreation the pending capture result
        // still arrives in onActivityResult, so starting again would open a second recording.
        if (savedInstanceState == null) {
            Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            try {
                startActivityForResult(capture, REQUEST_CAPTURE);
            } catch (Exception e) {
                Log.w(TAG, "no camera app to record with:" + e.getMessage());
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        // The video and its thumbnail share this timestamped base, differing only in the .mp4 and
        // .jpg endings.
        String base = FileUtil.getGlobalCachePath() + "video_" + System.currentTimeMillis();
        try {
            if (!FileUtil.copyFile(getContentResolver().openInputStream(data.getData()), base + ".mp4")) {
                finish();
                return;
            }
            // Set only after the copy succeeded, so the callback never gets a path whose file was
            // not written.
            path = base + ".mp4";
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
            // A thumbnail that cannot be made leaves thumbPath null; the video is still handed
            // back.
            if (thumb != null) {
                try (FileOutputStream out = new FileOutputStream(new File(base + ".jpg"))) {
                    thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                thumbPath = base + ".jpg";
            }
        } catch (Exception e) {
            Log.w(TAG, "keep recorded video failed:" + e.getMessage());
            finish();
            return;
        }
        // Runs only after path, and thumbPath when it could be made, are set, since the callback
        // reads them through the getters.
        new NewMediaRecordSendCallback(this).invoke(this);
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
