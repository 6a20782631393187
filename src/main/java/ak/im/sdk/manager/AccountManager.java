package ak.im.sdk.manager;

import ak.im.utils.Log;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import codec.Base64Codec;

import com.sxca.mybsdk.vo.Result;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * The signed-in account as the web pages see it (name, token, id number, the web sign-in base and
 * the pages' cookies), as AppConfigManager holds it.
 */
public class AccountManager {

    private AccountManager() {
    }

    private static class InstanceHolder {
        private static final AccountManager instance = new AccountManager();
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    public String getUsername() {
        return AppConfigManager.getInstance().getUsername();
    }

    public String getAccessToken() {
        return AppConfigManager.getInstance().getAccessToken();
    }

    public String getIDNO() {
        return AppConfigManager.getInstance().getIDNO();
    }

    public String getM5MBase() {
        return AppConfigManager.getInstance().getM5MBase();
    }

    public String getWebViewCookie(String key) {
        return AppConfigManager.getInstance().getWebViewCookie(key);
    }

    public void saveWebViewCookie(String key, String cookie) {
        AppConfigManager.getInstance().saveWebViewCookie(key, cookie);
    }

    /**
     * Signs the data a web page hands over ("myb-sign") with the user's signing key on this device
     * (EC P-256, SHA256withECDSA, kept in the Android key store under "myb_" + the user name and
     * made on first use): result code "0" with the Base64 signature, else "-1" with the reason.
     */
    public Result signWithMYBAPI(String data) {
        if (TextUtils.isEmpty(data)) {
            return new Result("-1", "nothing to sign");
        }
        String alias = "myb_" + getUsername();
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
                generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN)
                        .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                        .setDigests(KeyProperties.DIGEST_SHA256)
                        .build());
                generator.generateKeyPair();
            }
            PrivateKey key = (PrivateKey) keyStore.getKey(alias, null);
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(key);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return new Result("0", Base64Codec.encodeBytes(signature.sign()));
        } catch (Exception e) {
            Log.w("AccountManager", "sign failed:" + e.getMessage());
            return new Result("-1", String.valueOf(e.getMessage()));
        }
    }
}
