package security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import app.AppContextHolder;

/**
 * The master key of the user's vault (the encrypted-file area of FileUtil): a random 256-bit AES
 * key, made on first use and kept in the app's private preferences. Setting null forgets it, so
 * files encrypted with the old key can no longer be read; the next use makes a new one.
 */
public final class MasterKeyManager {
    private static final String PREFS = "vault_master_key";
    private static final String KEY = "master_key";

    private static volatile MasterKeyManager instance;

    private byte[] masterkey;

    private MasterKeyManager() {
    }

    public static MasterKeyManager getInstance() {
        if (instance == null) {
            synchronized (MasterKeyManager.class) {
                if (instance == null) {
                    instance = new MasterKeyManager();
                }
            }
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.get().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized byte[] getMasterkey() {
        if (masterkey == null) {
            String stored = prefs().getString(KEY, null);
            if (stored != null) {
                masterkey = Base64.decode(stored, Base64.NO_WRAP);
            } else {
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                setMasterkey(key);
            }
        }
        return masterkey;
    }

    public synchronized void setMasterkey(byte[] key) {
        masterkey = key;
        SharedPreferences.Editor editor = prefs().edit();
        if (key == null) {
            editor.remove(KEY);
        } else {
            editor.putString(KEY, Base64.encodeToString(key, Base64.NO_WRAP));
        }
        editor.commit();
    }
}
