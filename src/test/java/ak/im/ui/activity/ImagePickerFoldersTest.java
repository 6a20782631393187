/*
 * Runs the image picker over a media store provider registered under MediaStore.AUTHORITY that
 * holds three images in two folders. It checks the grid's count, the rows of the folder popup and
 * what picking a folder does. DeviceMedia returns the same three rows for every query, whatever
 * the selection or sort. The test registers it before building the activity, so the picker's first
 * load reads it.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import carrot.chat.com.R;

/**
 * The image picker (ImageGridViewActivity) over a device whose media store holds two camera photos
 * and a screenshot: its folder list (ImageFolderPopup) names each folder with its count, and a
 * picked folder's media fill the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerFoldersTest {
    private static final String CAMERA = "/sdcard/DCIM/Camera";
    private static final String SCREENSHOTS = "/sdcard/Pictures/Screenshots";

    /** The device's media store: images, newest first. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Columns: id, file path, media type and video duration.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Video.VideoColumns.DURATION});
            // Listed newest first. A screenshot sits between the two camera files, so the folder
            // counts must come from grouping by path, not from neighbouring rows.
            String[] files = {CAMERA + "/b.jpg", SCREENSHOTS + "/s.png", CAMERA + "/a.jpg"};
            for (int i = 0; i < files.length; i++) {
                // Ids run 1 to 3. Each row is an image with duration 0.
                cursor.addRow(new Object[]{i + 1, files[i], MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query returns data; the other provider methods return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void pickedFolderFillsTheGrid() {
        ProviderInfo media = new ProviderInfo();
        media.authority = MediaStore.AUTHORITY;
        // Registered under the media store's authority before the picker starts, so the picker's
        // queries reach DeviceMedia.
        Robolectric.buildContentProvider(DeviceMedia.class).create(media);
        ImageGridViewActivity picker = Robolectric.buildActivity(ImageGridViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageGridViewActivity.class).putExtra("maxNum", 9))
                .setup().get();
        GridView grid = picker.findViewById(R.id.media_grid);
        // Before a folder is picked, all three images are in the grid.
        assertEquals(3, grid.getAdapter().getCount());

        TextView folders = picker.findViewById(R.id.media_folders);
        folders.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the folder label opens a popup. The latest popup window is the folder list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no folder list", popup);
        ListView list = popup.getContentView().findViewById(R.id.id_list_dir);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter and read as "name count".
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.id_dir_item_name) + " " + text(row, R.id.id_dir_item_count));
        }
        // Each name is the last segment of the folder path, with counts 2 and 1. Camera comes
        // first.
        assertEquals(Arrays.asList("Camera 2 items", "Screenshots 1 items"), rows);

        // Row 1 is Screenshots.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // After the pick, the label shows the folder, the grid holds only s.png and the popup is
        // closed.
        assertEquals("Screenshots", folders.getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(SCREENSHOTS + "/s.png", grid.getAdapter().getItem(0));
        assertEquals(false, popup.isShowing());
    }

    /**
     * Reads the text of the TextView with the given id in a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
