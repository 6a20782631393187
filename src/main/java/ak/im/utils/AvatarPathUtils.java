package ak.im.utils;

import java.io.File;
import java.io.IOException;

/**
 * Avatar files and small file writes.
 */
public class AvatarPathUtils {

    /**
     * The path of a group's avatar picture in the user's image folder:
     * &lt;user root&gt;image/group_avatar_&lt;simple name&gt; (callers may append a time).
     */
    public static String generateGroupAvatarAbsolutePath(String groupSimpleName) {
        File dir = new File(FileUtil.getUserRootPath(), "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "group_avatar_" + groupSimpleName).getAbsolutePath();
    }

    /** Whether the file decodes as a picture. */
    public static boolean isImage(String path) {
        return ImageFileUtil.isImage(path);
    }

    /** Writes the bytes to path (replacing it, creating its folders). */
    public static void saveFile(byte[] bytes, String path) throws IOException {
        ImageFileUtil.saveFile(bytes, path);
    }

    /** Writes the bytes into the file (replacing it, creating its folders). */
    public static void write(File file, byte[] bytes) throws IOException {
        ImageFileUtil.saveFile(bytes, file.getAbsolutePath());
    }
}
