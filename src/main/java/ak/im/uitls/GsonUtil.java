package ak.im.uitls;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's shared Gson: leaves HTML characters ('<', '=', ...) unescaped, as the servers send
 * and expect them.
 */
public class GsonUtil {
    private static final Gson AK_GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson akGson() {
        return AK_GSON;
    }
}
