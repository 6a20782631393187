// Stand-in for the PKI client's PKCS#7 signing support (cn.com.talvevo.mctk.process.PKCS7Signer), a
// vendor class no registry serves. PNXClientContext makes it (optionally with an algorithm and a
// validation type) and hands it the key store; no code of the app signs through it, so it keeps
// only that.
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.pnxclient.PNXClientSupport;

public class PKCS7Signer extends PNXClientSupport {

    private final String algorithm;
    private final String validateType;

    public PKCS7Signer() {
        this(null, null);
    }

    public PKCS7Signer(String algorithm, String validateType) {
        this.algorithm = algorithm;
        this.validateType = validateType;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public String getValidateType() {
        return validateType;
    }
}
