// Stand-in for the PKI toolkit's algorithm name (cn.com.talvevo.ida.util.pki.cipher.Mechanism), a
// vendor class no registry serves: the names the toolkit's sessions know, such as
// "SM3withSM2Encryption", "SHA256withRSAEncryption", "SM2_RAW", "RSA/ECB/PKCS1PADDING", "SM4",
// "SM4_ECB", "DESede/ECB/PKCS7Padding".
package cn.com.talvevo.ida.util.pki.cipher;

public class Mechanism {

    private final String mechanismType;
    private final Object param;

    public Mechanism(String mechanismType) {
        this(mechanismType, null);
    }

    public Mechanism(String mechanismType, Object param) {
        this.mechanismType = mechanismType;
        this.param = param;
    }

    public String getMechanismType() {
        return mechanismType;
    }

    public Object getParam() {
        return param;
    }
}
