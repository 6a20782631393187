// Stand-in for the PKI toolkit's X509Extensions (cn.com.talvevo.ida.util.pki.asn1.x509), the
// vendor's copy of Bouncy Castle's class with its own extension identifiers added. Bouncy Castle's
// identifiers are inherited; the added ones are the Chinese certificate-format extensions (GM/T
// 0015: personal identity code, social insurance number, business registration number,
// organisation code, taxation number), the vendor's station and caste codes (their arcs are not
// published; this stand-in gives them the next two arcs of the same branch), and two old names.
package cn.com.talvevo.ida.util.pki.asn1.x509;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

public class X509Extensions extends org.bouncycastle.asn1.x509.X509Extensions {

    public static final ASN1ObjectIdentifier JIT_IdentifyCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1");
    public static final ASN1ObjectIdentifier JIT_InsuranceNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.2");
    public static final ASN1ObjectIdentifier JIT_ICRegistrationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.3");
    public static final ASN1ObjectIdentifier JIT_OrganizationCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.4");
    public static final ASN1ObjectIdentifier JIT_TaxationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.5");
    public static final ASN1ObjectIdentifier JIT_StationCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.6");
    public static final ASN1ObjectIdentifier JIT_CasteCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.7");

    /** The older name of AuthorityInfoAccess. */
    public static final ASN1ObjectIdentifier AuthorityInformationAccess = AuthorityInfoAccess;

    public static final ASN1ObjectIdentifier NetscapeCertType = new ASN1ObjectIdentifier("2.16.840.1.113730.1.1");

    public X509Extensions(ASN1Sequence seq) {
        super(seq);
    }
}
