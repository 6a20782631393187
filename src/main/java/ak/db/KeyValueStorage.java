package ak.db;

import com.tencent.mmkv.MMKV;

/**
 * The app-wide key-value store (MMKV's default store), for values kept outside any user's
 * database, such as the cached app configuration and debug switches.
 */
public class KeyValueStorage {

    private KeyValueStorage() {
    }

    public static MMKV KV() {
        return MMKV.defaultMMKV();
    }
}
