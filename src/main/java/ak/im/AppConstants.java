package ak.im;

import android.os.Environment;

/**
 * Constants of the app's storage.
 */
public final class AppConstants {
    /**
     * The root of the shared storage, under which the app keeps the files it shows and sends;
     * a path starting with it is a local file.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath();

    private AppConstants() {
    }
}
