package app.smack;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * The "asim-response" label of the SASL answer: a checksum that ties the client's answer to the
 * installed app, a CRC-32 over the SHA-256 digest of the app's signing certificates followed by
 * the answer itself.
 */
public class LoginCheck {

    private LoginCheck() {
    }

    public static int getCheckLabel_(Context context, String response) {
        CRC32 crc = new CRC32();
        crc.update(signingDigest(context));
        if (response != null) {
            crc.update(response.getBytes(StandardCharsets.UTF_8));
        }
        return (int) (crc.getValue() & 0x7fffffff);
    }

    @SuppressWarnings("deprecation")
    private static byte[] signingDigest(Context context) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            if (context != null) {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                if (info.signatures != null) {
                    for (Signature signature : info.signatures) {
                        sha.update(signature.toByteArray());
                    }
                }
            }
            return sha.digest();
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
