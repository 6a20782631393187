// Shared by the push SDK stand-ins (Xiaomi, vivo, Heytap, Honor, Huawei, Meizu, Firebase): the token each hands back.
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random token per vendor, made on first use and kept for the life of the install. */
public final class LocalPushToken {
    private LocalPushToken() {
    }

    public static synchronized String get(Context context, String vendor) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = app.getSharedPreferences("standin_push_tokens", Context.MODE_PRIVATE);
        String token = prefs.getString(vendor, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(vendor, token).commit();
        }
        return token;
    }
}
