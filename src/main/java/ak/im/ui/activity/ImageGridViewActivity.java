/*
 * onCreate reads the whole media store once, building a newest-first list of paths and a map from
 * each video's path to its VideoInfo. The adapter, the folder popup and the send button all work
 * from these two collections. Selection changes arrive as ImageGridAdapter.ImagesChangedEvent over
 * EventBus, which is registered in onCreate and unregistered in onDestroy. Each event recounts the
 * send button. The folder grouping is rebuilt from the path list every time the popup opens.
 */
package ak.im.ui.activity;

import ak.im.module.ImageFolder;
import ak.im.ui.view.ImageFolderPopup;
import ak.im.ui.view.ImageGridAdapter;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import carrot.chat.com.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Picks images and videos from the device's media store, newest first. "maxNum" caps the
 * selection (9 without it); the chosen absolute paths go back under "imageUrl" (request code 17),
 * together with the "purpose" the caller gave. The folders button opens ImageFolderPopup (each
 * folder's name, first image and count), and the grid then shows the picked folder's media.
 */
public class ImageGridViewActivity extends SwipeBackActivity {
    /**
     * Holds the selection; the send button's count and the returned paths both come from its
     * getSelectedImagePathList.
     */
    private ImageGridAdapter adapter;
    private Button sendButton;

    /**
     * A video of the grid: its content uri, file, thumbnail file (may be empty) and duration text.
     */
    public static class VideoInfo {
        private final Uri uri;
        private final String filePath;
        /**
         * Null when the thumbnail table has no row for the video, as findVideoThumb returns.
         */
        private final String thumbPath;
        /**
         * Already-formatted text from formatDuration, not milliseconds.
         */
        private final String duration;

        public VideoInfo(Uri uri, String filePath, String thumbPath, String duration) {
            this.uri = uri;
            this.filePath = filePath;
            this.thumbPath = thumbPath;
            this.duration = duration;
        }

        public Uri getUri() {
            return uri;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public String getDuration() {
            return duration;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_grid_layout);
        int maxNum = getIntent().getIntExtra("maxNum", 9);
        List<String> paths = new ArrayList<>();
        HashMap<String, VideoInfo> videos = new HashMap<>();
        // Fills both collections in place, synchronously, before the adapter is built; the folder
        // popup later reuses the same objects.
        loadMedia(paths, videos);
        // The adapter lets one more than its maxSelect be chosen.
        adapter = new ImageGridAdapter(this, paths, R.layout.media_grid_item, "", true, maxNum - 1, videos);
        GridView grid = findViewById(R.id.media_grid);
        grid.setAdapter(adapter);
        TextView folderButton = findViewById(R.id.media_folders);
        folderButton.setOnClickListener(v -> showFolders(folderButton, paths, videos));
        sendButton = findViewById(R.id.media_send);
        sendButton.setOnClickListener(v -> sendSelected());
        refreshSendButton();
        // Registered last, after adapter and sendButton are set, because each event calls
        // refreshSendButton, which uses both.
        EventBus.getDefault().register(this);
    }

    /**
     * Paths keep the query's newest-first order; only video rows get a VideoInfo keyed by their
     * path, so image paths have no entry in videos.
     */
    private void loadMedia(List<String> paths, HashMap<String, VideoInfo> videos) {
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Video.VideoColumns.DURATION};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? or " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        // Try-with-resources closes the cursor; a null cursor from query ends the loop through its
        // null check and is not closed.
        try (Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, args,
                MediaStore.Files.FileColumns.DATE_ADDED + " desc")) {
            while (c != null && c.moveToNext()) {
                // Column indices follow the projection: 0 id, 1 path, 2 media type, 3 duration.
                String path = c.getString(1);
                // Rows without a path are dropped, so they appear neither in the grid nor in any
                // folder.
                if (path == null) {
                    continue;
                }
                paths.add(path);
                if (c.getInt(2) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    long id = c.getLong(0);
                    // The Files table id is reused as the video id to build the video's content
                    // uri.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    // Each video costs a second query, for its thumbnail.
                    videos.put(path, new VideoInfo(uri, path, findVideoThumb(id), formatDuration(c.getLong(3))));
                }
            }
        }
    }

    /** The folders of the media, newest first, each with its media; a pick shows that folder's. */
    private void showFolders(TextView folderButton, List<String> paths, HashMap<String, VideoInfo> videos) {
        // Both maps keep first-seen order over newest-first paths, so the folder holding the
        // newest item comes first, and each folder's first image is its newest.
        LinkedHashMap<String, List<String>> byFolder = new LinkedHashMap<>();
        LinkedHashMap<String, ImageFolder> folders = new LinkedHashMap<>();
        for (String path : paths) {
            String dir = new File(path).getParent();
            if (!folders.containsKey(dir)) {
                ImageFolder folder = new ImageFolder();
                folder.setName(new File(dir).getName());
                folder.setFirstImagePath(path);
                folders.put(dir, folder);
                byFolder.put(dir, new ArrayList<>());
            }
            // Each path adds one to its folder's count and is appended to that folder's list.
            folders.get(dir).setCount(folders.get(dir).getCount() + 1);
            byFolder.get(dir).add(path);
        }
        ImageFolderPopup popup = new ImageFolderPopup(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new ArrayList<>(folders.values()), getLayoutInflater().inflate(R.layout.media_folder_popup, null));
        popup.setOnImageDirSelected(folder -> {
            // The directory is recovered from the folder's first image path, which matches one of
            // the keys built above.
            String dir = new File(folder.getFirstImagePath()).getParent();
            // The adapter gets the picked folder's paths with the full videos map; paths outside
            // the folder are simply never looked up.
            adapter.refreshData(dir, byFolder.get(dir), true, videos);
            folderButton.setText(folder.getName());
            popup.dismiss();
        });
        popup.showAsDropDown(folderButton);
    }

    @SuppressWarnings("deprecation")
    private String findVideoThumb(long videoId) {
        try (Cursor c = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Thumbnails.DATA}, MediaStore.Video.Thumbnails.VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)}, null)) {
            // The path of the first matching thumbnail row, or null when there is none.
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Whole seconds shown as minutes:seconds, with minutes not capped at 60: 125500 ms is 125 s,
     * giving 2:05; 3700000 ms is 3700 s, giving 61:40.
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImageGridAdapter.ImagesChangedEvent event) {
        refreshSendButton();
    }

    private void refreshSendButton() {
        int count = adapter.getSelectedImagePathList().size();
        // Enabled only with at least one pick; the text formats media_send_count with the count,
        // so it reads 0 at start with nothing chosen.
        sendButton.setEnabled(count > 0);
        sendButton.setText(getString(R.string.media_send_count, count));
    }

    private void sendSelected() {
        Intent data = new Intent();
        data.putStringArrayListExtra("imageUrl", adapter.getSelectedImagePathList());
        // The caller's purpose is passed back unchanged, or null when none was given.
        data.putExtra("purpose", getIntent().getStringExtra("purpose"));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base onDestroy so that no selection event reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
