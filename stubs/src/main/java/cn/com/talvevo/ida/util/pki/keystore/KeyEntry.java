// Stand-in for the PKI toolkit's key-store entry (cn.com.talvevo.ida.util.pki.keystore.KeyEntry), a
// vendor class no registry serves: a certificate with its private key (null for a public entry).
package cn.com.talvevo.ida.util.pki.keystore;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

public class KeyEntry {

    private X509Cert cert;
    private JKey key;

    public KeyEntry() {
    }

    public KeyEntry(X509Cert cert, JKey key) {
        this.cert = cert;
        this.key = key;
    }

    public X509Cert getCert() {
        return cert;
    }

    public void setCert(X509Cert cert) {
        this.cert = cert;
    }

    public JKey getKey() {
        return key;
    }

    public void setKey(JKey key) {
        this.key = key;
    }
}
