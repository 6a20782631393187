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

    /**
     * The file name under which the source picture of a chat image (its file key) is kept in the
     * chat's image folder: "src_" and the key, with characters unsafe in a file name made "_".
     */
    public static String getLocalSrcImageNameByKey(String key) {
        if (key == null) {
            return "src_";
        }
        return "src_" + key.replaceAll("[^A-Za-z0-9._-]", "_");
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
