package ak.im.utils;

/**
 * File sizes for people.
 */
public class FileSizeUtils {

    /** "512B", "1.50KB", "2.25MB", "1.02GB" (as FileUtil.longSizeToStr). */
    public static String generateFileSize(long size) {
        return FileUtil.longSizeToStr(size);
    }
}
