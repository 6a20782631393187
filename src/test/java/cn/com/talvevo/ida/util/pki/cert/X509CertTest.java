/*
 * Builds a self-signed SM2 certificate carrying basic-constraints, key-usage,
 * subject-key-identifier and organisation-code extensions, then wraps it as PEM. The test checks
 * that X509Cert reads back its dates, serial, algorithm name and each extension. It also checks
 * that the signature verifies with the certificate's own key but not with the key of a second,
 * unrelated certificate. A separate test feeds bytes that are no certificate and expects a
 * PKIException with a fixed error code.
 */
package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.extension.BasicConstraintsExt;
import cn.com.talvevo.ida.util.pki.extension.KeyUsageExt;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** X509Cert reads a PEM certificate made here: validity, extensions, signature. */
public class X509CertTest {

    @Test
    public void readsValidityAndExtensionsOfAPemCertificate() throws Exception {
        KeyPair keys = CertificateMaker.sm2KeyPair();
        // An hour back, cut to whole seconds: certificate times keep only seconds, so with
        // milliseconds left getNotBefore would not equal this Date.
        Date notBefore = new Date((System.currentTimeMillis() / 1000 - 3600) * 1000);
        // One year in milliseconds is 365L*24*3600*1000 = 31,536,000,000, beyond int range, hence
        // the long literal.
        Date notAfter = new Date(notBefore.getTime() + 365L * 24 * 3600 * 1000);
        byte[] keyId = {1, 2, 3, 4, 5, 6, 7, 8};
        ExtensionsGenerator extensions = new ExtensionsGenerator();
        // BasicConstraints(0) marks a CA with path length 0, the values isCA and
        // getPathLenConstraint are expected to report.
        extensions.addExtension(Extension.basicConstraints, true, new BasicConstraints(0));
        extensions.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        extensions.addExtension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(keyId));
        // An extension under the toolkit's own identifier, stored as a PrintableString and read
        // back through getOrganizationCode.
        extensions.addExtension(X509Extensions.JIT_OrganizationCode, false, new DERPrintableString("MA01ABCD1"));
        // Given in hex so the serial can be compared with getStringSerialNumber as upper-case hex
        // digits.
        BigInteger serial = new BigInteger("1F2E3D4C5B6A", 16);
        byte[] der = CertificateMaker.selfSigned(keys, "CN=alice,O=Example", serial, notBefore, notAfter,
                extensions.generate());
        // The DER goes in as a single unwrapped base64 line between the certificate markers; the
        // second certificate below is passed as raw DER instead.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.toBase64String(der) + "\n-----END CERTIFICATE-----\n";

        X509Cert cert = new X509Cert(pem.getBytes());

        assertEquals(notBefore, cert.getNotBefore());
        assertEquals(notAfter, cert.getNotAfter());
        assertTrue(cert.checkValidity(new Date()));
        // One second past notAfter and one second before notBefore are both outside the window.
        assertFalse(cert.checkValidity(new Date(notAfter.getTime() + 1000)));
        assertFalse(cert.checkValidity(new Date(notBefore.getTime() - 1000)));
        assertEquals("1F2E3D4C5B6A", cert.getStringSerialNumber());
        assertEquals("SM3withSM2Encryption", cert.getSignatureAlgName());

        BasicConstraintsExt basicConstraints = cert.getBasicConstraints();
        assertTrue(basicConstraints.isCA());
        assertEquals(0, basicConstraints.getPathLenConstraint());
        assertTrue(basicConstraints.isCritical());
        KeyUsageExt keyUsage = cert.getKeyUsage();
        assertTrue(keyUsage.hasUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        assertFalse(keyUsage.hasUsage(KeyUsage.keyCertSign));
        assertArrayEquals(keyId, cert.getSubjectKeyIdentifier().getKeyIdentifier());
        assertFalse(cert.getSubjectKeyIdentifier().isCritical());
        assertEquals("MA01ABCD1", cert.getOrganizationCode().getStringValue());
        // This certificate has no CRL distribution points extension, so the getter gives null.
        assertNull(cert.getCRLDistributionPoints());

        // The signature is checked through the software crypto library: the certificate's own key
        // passes, while a different freshly made key must fail.
        assertTrue(cert.verify(cert.getPublicKey(), new JSoftLib()));
        X509Cert other = new X509Cert(CertificateMaker.selfSigned(CertificateMaker.sm2KeyPair(), "CN=mallory",
                BigInteger.TEN, notBefore, notAfter, null));
        assertFalse(cert.verify(other.getPublicKey(), new JSoftLib()));
    }

    @Test
    public void refusesDataThatIsNoCertificate() {
        // Text that is neither PEM nor DER must raise PKIException with code 8161, not another
        // exception type or a half-built object.
        try {
            new X509Cert("this is not a certificate at all".getBytes());
            fail("parsed data that is no certificate");
        } catch (PKIException e) {
            assertEquals("8161", e.getErrCode());
        }
    }
}
