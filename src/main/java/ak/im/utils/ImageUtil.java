package ak.im.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageUtil {

    /**
     * Writes the bitmap to path (its folders are made): PNG for a ".png" or ".gif" name (a GIF
     * cannot be encoded, PNG keeps it lossless), JPEG at quality 100 otherwise. False when the
     * file cannot be written.
     */
    public static boolean saveImage(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        Bitmap.CompressFormat format = lower.endsWith(".png") || lower.endsWith(".gif")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            android.util.Log.w("ImageUtil", "save image to " + path + " failed: " + e.getMessage());
            return false;
        }
    }
}
