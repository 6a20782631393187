package ak.im.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.view.akcencrypt.api.AKCEncryptWrapper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import codec.Base64Codec;

/**
 * The stored phone number as AppConfigManager keeps it: getKey() derives one HKDF output of
 * ivLen + keyLen bytes from a fixed input and splits it into key and IV, savePhone() stores
 * Base64(NativeEncryptData(phone)), decryptPhone() reverses it. The key is the same on every
 * start, so a number saved earlier reads back; another key does not open it.
 */
@RunWith(RobolectricTestRunner.class)
public class StoredPhoneEncryptionTest {

    private static byte[][] deriveKeyAndIv(byte[] input) {
        AKCEncryptWrapper w = AKCEncryptWrapper.getInstance();
        int ivLen = w.NativeEncryptIvLen();
        int keyLen = w.NativeEncryptKeyLen();
        byte[] all = w.NativeHKDF(input, ivLen + keyLen);
        assertEquals(ivLen + keyLen, all.length);
        return new byte[][]{Arrays.copyOfRange(all, 0, keyLen), Arrays.copyOfRange(all, keyLen, all.length)};
    }

    @Test
    public void savedPhoneReadsBackWithTheKeyDerivedAgainAndNotWithAnother() throws Exception {
        AKCEncryptWrapper w = AKCEncryptWrapper.getInstance();
        String phone = "008613800000000";

        byte[][] keyIv = deriveKeyAndIv("HKDF_INPUT_PLACEHOLDER".getBytes());
        byte[] encrypted = w.NativeEncryptData(phone.getBytes(), phone.getBytes().length, keyIv[0], keyIv[1]);
        String stored = Base64Codec.encodeBytes(encrypted);
        assertFalse(stored.contains(phone));

        // Next start: the key and IV are derived again from the same input.
        byte[][] again = deriveKeyAndIv("HKDF_INPUT_PLACEHOLDER".getBytes());
        assertArrayEquals(keyIv[0], again[0]);
        byte[] data = Base64Codec.decode(stored);
        assertEquals(phone, new String(w.NativeDecryptData(data, data.length, again[0], again[1])));

        byte[][] other = deriveKeyAndIv("another input".getBytes());
        assertNull(w.NativeDecryptData(data, data.length, other[0], other[1]));
    }

    @Test
    public void fileKeyHalvesComeFromThirtyTwoDerivedBytes() {
        // BaseSendMsgHandler expands the master key to 32 bytes: 16 for AES, 16 for HMAC.
        byte[] masterKey = "master key material".getBytes();
        byte[] newKey = AKCEncryptWrapper.getInstance().NativeHKDF(masterKey, 32L);
        assertEquals(32, newKey.length);
        // The first bytes of a longer output are the same, as one HKDF stream.
        byte[] longer = AKCEncryptWrapper.getInstance().NativeHKDF(masterKey, AKCEncryptWrapper.getInstance().totalLen());
        assertArrayEquals(newKey, Arrays.copyOf(longer, 32));
    }
}
