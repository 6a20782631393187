// Stand-in for the PKI toolkit's envelope recipient (cn.com.talvevo.ida.util.pki.cipher.param.
// p7recCertKey), a vendor class no registry serves: a recipient's private key and certificate.
package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

public class p7recCertKey {

    private final JKey privateKey;
    private final X509Cert cert;

    public p7recCertKey(JKey privateKey, X509Cert cert) {
        this.privateKey = privateKey;
        this.cert = cert;
    }

    public JKey getPrivateKey() {
        return privateKey;
    }

    public X509Cert getCert() {
        return cert;
    }
}
