package ak.im.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files; a vault path (FileUtil) gets the picture encrypted into the vault.
 */
public class BitmapFileUtils {
    private static final String TAG = "BitmapFileUtils";

    /** Saves the bitmap as PNG. */
    public static boolean saveBitmapFile(Bitmap bitmap, String path) {
        return saveBitmapFile(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /** Saves the bitmap in the format at quality 100 (replacing the file); false when it cannot. */
    public static boolean saveBitmapFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        try {
            if (FileUtil.isVaultPath(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (!bitmap.compress(format, 100, out)) {
                    return false;
                }
                FileUtil.crypto.encryptBytes(out.toByteArray(), FileUtil.getPath(path));
                return true;
            }
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(format, 100, out);
            }
        } catch (IOException e) {
            Log.w(TAG, "save bitmap to " + path + " failed: " + e.getMessage());
            return false;
        }
    }
}
