// Stand-in for the PKI toolkit's basic constraints extension (cn.com.talvevo.ida.util.pki.extension.
// BasicConstraintsExt), a vendor class no registry serves: read through Bouncy Castle.
package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.BasicConstraints;

import java.math.BigInteger;

public class BasicConstraintsExt extends AbstractExtension {

    public BasicConstraintsExt(ASN1Sequence seq) {
        super(seq);
    }

    public boolean isCA() {
        return BasicConstraints.getInstance(value).isCA();
    }

    /** The path length limit, or -1 when none is set. */
    public int getPathLenConstraint() {
        BigInteger length = BasicConstraints.getInstance(value).getPathLenConstraint();
        return length == null ? -1 : length.intValue();
    }
}
