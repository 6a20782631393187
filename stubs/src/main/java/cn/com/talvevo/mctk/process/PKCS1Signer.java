// Stand-in for the PKI client's PKCS#1 signing support (cn.com.talvevo.mctk.process.PKCS1Signer), a
// vendor class no registry serves. PNXClientContext makes it (optionally with an algorithm name)
// and hands it the key store; no code of the app signs through it, so it keeps only that.
package cn.com.talvevo.mctk.process;

import cn.com.talvevo.pnxclient.PNXClientSupport;

public class PKCS1Signer extends PNXClientSupport {

    private final String algorithm;

    public PKCS1Signer() {
        this(null);
    }

    public PKCS1Signer(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
