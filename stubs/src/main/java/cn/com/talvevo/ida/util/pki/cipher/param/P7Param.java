// Stand-in for the PKI toolkit's PKCS#7 parameters (cn.com.talvevo.ida.util.pki.cipher.param.P7Param),
// a vendor class no registry serves: for an envelope, the symmetric key and algorithm and each
// recipient's certificate with its key-encryption algorithm.
package cn.com.talvevo.ida.util.pki.cipher.param;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

public class P7Param {

    private JKey symmetricKey;
    private Mechanism symmetricMechanism;
    private X509Cert[] recipientCerts;
    private Mechanism[] asymmetricMechanisms;

    public void SetEnvParam(JKey symmetricKey, Mechanism symmetricMechanism, X509Cert[] recipientCerts,
            Mechanism[] asymmetricMechanisms) {
        this.symmetricKey = symmetricKey;
        this.symmetricMechanism = symmetricMechanism;
        this.recipientCerts = recipientCerts;
        this.asymmetricMechanisms = asymmetricMechanisms;
    }

    public JKey getSymmetricKey() {
        return symmetricKey;
    }

    public Mechanism getSymmetricMechanism() {
        return symmetricMechanism;
    }

    public X509Cert[] getRecipientCerts() {
        return recipientCerts;
    }

    public Mechanism[] getAsymmetricMechanisms() {
        return asymmetricMechanisms;
    }
}
