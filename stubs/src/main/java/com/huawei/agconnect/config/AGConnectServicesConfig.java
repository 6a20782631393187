// Stand-in for Huawei AppGallery Connect's AGConnectServicesConfig (com.huawei.agconnect.config), a vendor SDK no registry serves.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the app's agconnect-services.json from its assets. getString takes a "/"-separated path into that
 * JSON ("client/app_id") and returns null when the file or the value is absent.
 */
public class AGConnectServicesConfig {
    private final JSONObject config;

    private AGConnectServicesConfig(JSONObject config) {
        this.config = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject config = null;
        try (InputStream in = context.getAssets().open("agconnect-services.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            // No config file: every lookup answers null.
        }
        return new AGConnectServicesConfig(config);
    }

    public String getString(String path) {
        if (config == null) {
            return null;
        }
        String[] parts = path.split("/");
        JSONObject node = config;
        for (int i = 0; i < parts.length - 1; i++) {
            node = node.optJSONObject(parts[i]);
            if (node == null) {
                return null;
            }
        }
        Object value = node.opt(parts[parts.length - 1]);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
