// Stand-in for the PKI client's helpers (cn.com.talvevo.pnxclient.util.CommonUtil), a vendor class no
// registry serves: empty-string test and the device id the client binds certificates to (the
// SM3 hash of the device's ANDROID_ID, hex).
package cn.com.talvevo.pnxclient.util;

import android.content.Context;
import android.provider.Settings;

import cn.com.talvevo.pnxclient.exception.PNXClientException;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

public class CommonUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static String genDeviceId(Context context) throws PNXClientException {
        String androidId = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isEmpty(androidId)) {
            throw new PNXClientException("C0000005", "no device id");
        }
        byte[] input = androidId.getBytes();
        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return Hex.toHexString(hash);
    }
}
