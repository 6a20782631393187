// Stand-in for the app's Flutter page router (i.FlutterRouter), which needs the Flutter engine and the app's Flutter module; neither is served by a registry.
package i;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

/**
 * Without the Flutter module there are no Flutter pages: the set of workspace routes that Flutter
 * supports is empty (the workspace then says the entry is unsupported), and a request to open a
 * page is logged and not carried out.
 */
public final class FlutterRouter {
    private static final String TAG = "FlutterRouter";

    /** The flutter:// URLs of the workspace that a Flutter page answers. */
    public static final Set<String> WORK_SPACE_SUPPOT_FLUTTER = Collections.emptySet();

    private FlutterRouter() {
    }

    public static void openPageByUrl(Context context, String url, Bundle params) {
        Log.w(TAG, "no flutter page for " + url);
    }
}
