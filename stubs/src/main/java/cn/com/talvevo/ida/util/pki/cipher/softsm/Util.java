// Stand-in for the PKI toolkit's SM2 key helper (cn.com.talvevo.ida.util.pki.cipher.softsm.Util), a
// vendor class no registry serves: between an "SM2_Private" JKey (the 32-byte value d) and d.
package cn.com.talvevo.ida.util.pki.cipher.softsm;

import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

public class Util {

    public static BigInteger getPrivKeyD(JKey key) throws Exception {
        if (key == null || !"SM2_Private".equals(key.getKeyType())) {
            throw new Exception("not an SM2 private key");
        }
        return new BigInteger(1, key.getKey());
    }

    /** d as 32 bytes, big-endian. */
    public static byte[] byteconvert32(BigInteger d) {
        return BigIntegers.asUnsignedByteArray(32, d);
    }

    public static JKey getPrvKey(byte[] d) throws Exception {
        if (d == null || d.length != 32) {
            throw new Exception("an SM2 private key is 32 bytes");
        }
        return new JKey("SM2_Private", d);
    }
}
