/*
 * Checks three ECDSAParser conversions on a freshly made SM2 key. Raw 64-byte x||y becomes an
 * X.509 public key encoding, and raw 64-byte r||s becomes a DER signature that an SM3withSM2
 * verifier accepts. A private value d with curve identifier bytes becomes the hard-key custom byte
 * layout. Each raw input is cut from encodings the BouncyCastle provider produces, so a pass ties
 * each conversion back to the standard forms.
 */
package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.cert.CertificateMaker;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ECDSAParser turns raw SM2 key and signature values into their standard encodings. */
public class ECDSAParserTest {

    @Test
    public void convertsRawKeyAndSignatureToStandardForms() throws Exception {
        KeyPair keys = CertificateMaker.sm2KeyPair();
        // BouncyCastle encodes the point uncompressed, as 04||x||y in 65 bytes; skipping byte 0
        // leaves the 64 bytes x||y.
        byte[] point = SubjectPublicKeyInfo.getInstance(keys.getPublic().getEncoded()).getPublicKeyData().getBytes();
        byte[] xy = new byte[64];
        System.arraycopy(point, 1, xy, 0, 64);

        PublicKey converted = KeyFactory.getInstance("EC", CertificateMaker.BC).generatePublic(
                new X509EncodedKeySpec(ECDSAParser.customData2SoftPublicKey(xy, null)));
        // Key equality shows the rebuilt encoding names the same curve and point as the generated
        // key.
        assertEquals(keys.getPublic(), converted);

        // A card hands out r||s; ECDSAParser makes the DER (r, s) that standard verifiers take. The
        // signature is made until r has its top bit set, as about half of them do.
        byte[] message = "sign me".getBytes();
        byte[] raw;
        do {
            Signature signer = Signature.getInstance("SM3withSM2", CertificateMaker.BC);
            signer.initSign(keys.getPrivate());
            signer.update(message);
            ASN1Sequence der = ASN1Sequence.getInstance(signer.sign());
            raw = new byte[64];
            // asUnsignedByteArray(32, …) left-pads r and s to exactly 32 bytes, so a short integer
            // still lands right-aligned in its half: r fills bytes 0..31 and s fills 32..63.
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(der.getObjectAt(0)).getValue()), 0, raw, 0, 32);
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(der.getObjectAt(1)).getValue()), 0, raw, 32, 32);
        } while ((raw[0] & 0x80) == 0);
        Signature verifier = Signature.getInstance("SM3withSM2", CertificateMaker.BC);
        verifier.initVerify(converted);
        verifier.update(message);
        assertTrue(verifier.verify(ECDSAParser.customData2SoftSignData(raw)));

        // d is padded to 32 bytes, so its hex form below is exactly 64 characters.
        byte[] d = BigIntegers.asUnsignedByteArray(32, ((ECPrivateKey) keys.getPrivate()).getS());
        byte[] curve = {0x2A, (byte) 0x81, 0x1C};
        byte[] custom = ECDSAParser.sm2_softKey2HardCustomKey(ECDSAParser.customData2SoftECPrivKey(d, curve));
        // Expected layout by offset: byte 0 is the character '2', byte 2 the character '6', bytes
        // 7..12 the six hex characters of the three curve bytes, bytes 13..14 the text "64", and
        // bytes 18..81 the 64 hex characters of d.
        assertEquals('2', (char) custom[0]);
        assertEquals("6", new String(custom, 2, 1));
        assertArrayEquals(Hex.encode(curve), Arrays.copyOfRange(custom, 7, 13));
        assertEquals("64", new String(custom, 13, 2));
        assertArrayEquals(Hex.encode(d), Arrays.copyOfRange(custom, 18, 82));
    }
}
