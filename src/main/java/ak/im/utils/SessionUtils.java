package ak.im.utils;

import android.text.TextUtils;

/**
 * Session ids derived on the client when no stored session holds one: both sides of a chat derive
 * the same id from the two names (the peer's local part and the user's own name).
 */
public class SessionUtils {

    private SessionUtils() {
    }

    /**
     * The two names in sorted order, joined by "_"; so "bob" and "alice" give "alice_bob" on both
     * ends. An empty name leaves the other one alone.
     */
    public static String getSessionIdByName(String name, String myName) {
        if (TextUtils.isEmpty(name)) {
            return myName;
        }
        if (TextUtils.isEmpty(myName)) {
            return name;
        }
        return name.compareTo(myName) <= 0 ? name + "_" + myName : myName + "_" + name;
    }
}
