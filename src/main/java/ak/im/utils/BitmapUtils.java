package ak.im.utils;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /** The bitmap scaled to width x height (filtered). */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** Writes the bitmap to path, PNG for ".png" names and JPEG otherwise (see ImageUtil). */
    public static boolean saveImage(Bitmap bitmap, String path) {
        return ImageUtil.saveImage(bitmap, path);
    }

    /** Whether the file starts with a GIF signature ("GIF87a" or "GIF89a"). */
    public static boolean isGifImage(String path) {
        if (path == null) {
            return false;
        }
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        String signature = new String(head, java.nio.charset.StandardCharsets.US_ASCII);
        return "GIF87a".equals(signature) || "GIF89a".equals(signature);
    }
}
