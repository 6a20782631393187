// Stand-in for the PKI toolkit's PKCSObjectIdentifiers (cn.com.talvevo.ida.util.pki.asn1.pkcs), the
// vendor's copy of Bouncy Castle's interface with signature and Chinese (GM) identifiers added.
// Bouncy Castle's identifiers are inherited; the added ones are the standard arcs.
package cn.com.talvevo.ida.util.pki.asn1.pkcs;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public interface PKCSObjectIdentifiers extends org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers {

    /** ecdsa-with-SHA1 (ANSI X9.62). */
    ASN1ObjectIdentifier sha1WithECEncryption = X9ObjectIdentifiers.ecdsa_with_SHA1;
    /** id-dsa-with-sha1 (ANSI X9.57). */
    ASN1ObjectIdentifier sha1WithDSA = X9ObjectIdentifiers.id_dsa_with_sha1;
    /** The OIW sha1WithRSA identifier that older certificates carry. */
    ASN1ObjectIdentifier sha1WithRSAEncryption_v1 = new ASN1ObjectIdentifier("1.3.14.3.2.29");
    /** SM2 signature with SM3 (GM/T 0006). */
    ASN1ObjectIdentifier sm2_with_sm3 = new ASN1ObjectIdentifier("1.2.156.10197.1.501");
    /** SM2 public-key encryption (GM/T 0006). */
    ASN1ObjectIdentifier gm_SM2_encryption = new ASN1ObjectIdentifier("1.2.156.10197.1.301.3");
    /** SM4 block cipher (GM/T 0006). */
    ASN1ObjectIdentifier gm_SM4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");
    /** The GM/T 0010 PKCS#7 content types: data and enveloped data. */
    ASN1ObjectIdentifier gm_PKCS7_data = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
    ASN1ObjectIdentifier gm_PKCS7_envelopedData = new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
}
