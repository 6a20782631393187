package ak.db;

import android.content.Context;

import java.io.File;

/**
 * Where each user's chat database lives: one file per user name, in the app's database folder.
 */
public class DbUtil {

    private DbUtil() {
    }

    /**
     * The file name of the user's database; the domain part of a bare JID is dropped, so
     * "alice" and "alice@example.org" share one file.
     */
    public static String getDatabaseName(String username) {
        String name = username;
        int at = name.indexOf('@');
        if (at > 0) {
            name = name.substring(0, at);
        }
        return "akey_" + name + ".db";
    }

    /**
     * The file of the user's database (it need not exist yet).
     */
    public static File getEncryptedDatabasePath(Context context, String username) {
        return context.getDatabasePath(getDatabaseName(username));
    }
}
