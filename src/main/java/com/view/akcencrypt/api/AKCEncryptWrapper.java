package com.view.akcencrypt.api;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's symmetric crypto: AES-256 in CBC mode with PKCS#7 padding (a 32-byte key and a
 * 16-byte IV), and HKDF with HMAC-SHA256 (RFC 5869, no salt, no info) to derive keys and IVs
 * from key material.
 */
public final class AKCEncryptWrapper {

    private static final int KEY_LEN = 32;
    private static final int IV_LEN = 16;
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String HMAC = "HmacSHA256";

    private static final AKCEncryptWrapper INSTANCE = new AKCEncryptWrapper();

    private AKCEncryptWrapper() {
    }

    public static AKCEncryptWrapper getInstance() {
        return INSTANCE;
    }

    /** Length in bytes of the AES key. */
    public int NativeEncryptKeyLen() {
        return KEY_LEN;
    }

    /** Length in bytes of the IV. */
    public int NativeEncryptIvLen() {
        return IV_LEN;
    }

    /** Length in bytes of a key followed by its IV, as one HKDF output holds them. */
    public int totalLen() {
        return KEY_LEN + IV_LEN;
    }

    /**
     * Encrypts the first len bytes of data; null when the key, the IV or the length is wrong.
     */
    public byte[] NativeEncryptData(byte[] data, int len, byte[] key, byte[] iv) {
        return crypt(Cipher.ENCRYPT_MODE, data, len, key, iv);
    }

    /**
     * Decrypts the first len bytes of data; null when they are not a ciphertext of this key and
     * IV.
     */
    public byte[] NativeDecryptData(byte[] data, int len, byte[] key, byte[] iv) {
        return crypt(Cipher.DECRYPT_MODE, data, len, key, iv);
    }

    private static byte[] crypt(int mode, byte[] data, int len, byte[] key, byte[] iv) {
        if (data == null || key == null || iv == null || key.length != KEY_LEN || iv.length != IV_LEN
                || len < 0 || len > data.length) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, 0, len);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Derives length bytes from the key material (HKDF extract with an all-zero salt, then
     * expand with empty info). The same input always gives the same output, and a shorter
     * output is the start of a longer one.
     */
    public byte[] NativeHKDF(byte[] keyMaterial, long length) {
        if (keyMaterial == null || length < 0 || length > 255L * 32) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance(HMAC);
            mac.init(new SecretKeySpec(new byte[mac.getMacLength()], HMAC));
            byte[] prk = mac.doFinal(keyMaterial);
            mac.init(new SecretKeySpec(prk, HMAC));
            ByteArrayOutputStream okm = new ByteArrayOutputStream();
            byte[] t = new byte[0];
            for (int i = 1; okm.size() < length; i++) {
                mac.update(t);
                mac.update((byte) i);
                t = mac.doFinal();
                okm.write(t, 0, (int) Math.min(t.length, length - okm.size()));
            }
            return okm.toByteArray();
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Stand-in: the maker's native routine combines two secret shares into a key that the app
     * keeps in its code only as encoded shares. Rebuilding those hidden keys is not done in this
     * build (no decoder of hidden keys is written), so it answers null, which its callers take
     * as "no key".
     */
    public byte[] NativeSecretShares(byte[] share1, byte[] share2) {
        return null;
    }
}
