/*
 * Builds SM2 test material with a single BouncyCastle provider object. sm2KeyPair generates an EC
 * key on the named curve sm2p256v1. sm2PrivateKey wraps the key's scalar in the toolkit's JKey
 * type. selfSigned fills a v3 to-be-signed certificate whose issuer and subject are the same name,
 * signs its DER bytes with the pair's private key, and wraps tbs, algorithm and signature into a
 * DER certificate. The provider object is passed to each getInstance call, so no Security
 * registration is needed.
 */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

/** Makes SM2 key pairs and self-signed SM3withSM2 certificates for the PKI tests. */
public final class CertificateMaker {

    /**
     * A single instance serves every getInstance call here and in the tests that use BC.
     */
    public static final Provider BC = new BouncyCastleProvider();

    private CertificateMaker() {
    }

    public static KeyPair sm2KeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /** The toolkit's form of the private key: "SM2_Private" with the 32-byte value d. */
    public static JKey sm2PrivateKey(KeyPair keys) {
        // getS may carry a sign byte or fewer than 32 bytes; asUnsignedByteArray strips or pads it
        // to exactly 32.
        return new JKey("SM2_Private", BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) keys.getPrivate()).getS()));
    }

    /** A DER certificate for the subject, signed with its own key (SM3withSM2). */
    public static byte[] selfSigned(KeyPair keys, String subject, BigInteger serial, Date notBefore, Date notAfter,
            Extensions extensions) throws Exception {
        // The same AlgorithmIdentifier goes both into the tbs signature field and into the outer
        // certificate, which X.509 requires to match.
        AlgorithmIdentifier signatureAlgorithm = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
        X500Name name = new X500Name(subject);
        V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
        generator.setSerialNumber(new ASN1Integer(serial));
        generator.setSignature(signatureAlgorithm);
        generator.setIssuer(name);
        generator.setSubject(name);
        generator.setStartDate(new Time(notBefore));
        generator.setEndDate(new Time(notAfter));
        // The key info is taken from the public key's own X.509 encoding, so the certificate
        // carries exactly the generated key.
        generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()));
        // With null, the certificate gets no extensions block at all.
        if (extensions != null) {
            generator.setExtensions(extensions);
        }
        TBSCertificate tbs = generator.generateTBSCertificate();
        Signature signer = Signature.getInstance("SM3withSM2", BC);
        signer.initSign(keys.getPrivate());
        // The signature covers only the DER encoding of the tbs part; a verifier re-encodes tbs as
        // DER, so any other encoding would fail.
        signer.update(tbs.getEncoded(ASN1Encoding.DER));
        // A certificate is SEQUENCE { tbs, algorithm, BIT STRING signature }; the signer's DER (r,
        // s) output goes into the bit string unchanged.
        return new DERSequence(new ASN1Encodable[]{tbs, signatureAlgorithm, new DERBitString(signer.sign())})
                .getEncoded(ASN1Encoding.DER);
    }
}
