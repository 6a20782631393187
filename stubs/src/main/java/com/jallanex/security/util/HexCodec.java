// Stand-in for the SIM security card SDK's hex helper (com.jallanex.security.util.HexCodec), a
// vendor class no registry serves: bytes to upper-case hex text and back.
package com.jallanex.security.util;

import org.bouncycastle.util.encoders.Hex;

public class HexCodec {

    /** Upper-case hex of the bytes; null for null. */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Hex.toHexString(data).toUpperCase();
    }

    /** The bytes of hex text (either case); null for null. */
    public static byte[] decode(String hex) {
        if (hex == null) {
            return null;
        }
        return Hex.decode(hex);
    }
}
