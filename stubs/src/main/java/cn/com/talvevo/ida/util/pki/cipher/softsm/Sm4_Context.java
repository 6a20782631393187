// Stand-in for the PKI toolkit's SM4 context (cn.com.talvevo.ida.util.pki.cipher.softsm.Sm4_Context),
// a vendor class no registry serves: direction, key and whether PKCS#7 padding is used.
package cn.com.talvevo.ida.util.pki.cipher.softsm;

public class Sm4_Context {

    /** SM4.SM4_ENCRYPT or SM4.SM4_DECRYPT, set with the key. */
    public int mode = SM4.SM4_ENCRYPT;

    public boolean isPadding = true;

    byte[] key;
}
