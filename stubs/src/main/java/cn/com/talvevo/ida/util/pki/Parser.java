// Stand-in for the PKI toolkit's encoding helper (cn.com.talvevo.ida.util.pki.Parser), a vendor
// class no registry serves: Base64 detection, DER writing and reading (read objects come back in
// their DER classes, DERSequence / DERSet, as the toolkit's older ASN.1 reader gave them), and
// public keys out of a SubjectPublicKeyInfo.
package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

public class Parser {

    private static final ASN1ObjectIdentifier SM2_CURVE = new ASN1ObjectIdentifier("1.2.156.10197.1.301");

    /** True when every byte is a Base64 character or line break / space, and there is one. */
    public static boolean isBase64Encode(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        for (byte b : data) {
            boolean base64 = (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9')
                    || b == '+' || b == '/' || b == '=' || b == '\r' || b == '\n' || b == ' ' || b == '\t';
            if (!base64) {
                return false;
            }
        }
        return true;
    }

    /** The Base64 text without line breaks and spaces. */
    public static String convertBase64(byte[] data) {
        return new String(data).replaceAll("\\s", "");
    }

    public static byte[] writeDERObj2Bytes(ASN1Encodable obj) throws PKIException {
        try {
            return obj.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PKIException("8130", "DER encoding failed", e);
        }
    }

    /** The object the bytes encode; null when they are not ASN.1. */
    public static ASN1Primitive writeBytes2DERObj(byte[] data) {
        try {
            return toDER(ASN1Primitive.fromByteArray(data));
        } catch (Exception e) {
            return null;
        }
    }

    private static ASN1Primitive toDER(ASN1Primitive obj) {
        if (obj instanceof ASN1Sequence) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (ASN1Encodable element : ((ASN1Sequence) obj).toArray()) {
                v.add(toDER(element.toASN1Primitive()));
            }
            return new DERSequence(v);
        }
        if (obj instanceof ASN1Set) {
            ASN1EncodableVector v = new ASN1EncodableVector();
            for (ASN1Encodable element : ((ASN1Set) obj).toArray()) {
                v.add(toDER(element.toASN1Primitive()));
            }
            return new DERSet(v);
        }
        return obj;
    }

    /** "RSA_Public", "SM2_Public" (an EC key on sm2p256v1) or "ECDSA_Public", holding the SPKI. */
    public static JKey SPKI2Key(SubjectPublicKeyInfo spki) throws PKIException {
        ASN1ObjectIdentifier algorithm = spki.getAlgorithm().getAlgorithm();
        String type;
        if (PKCSObjectIdentifiers.rsaEncryption.equals(algorithm)) {
            type = "RSA_Public";
        } else if (X9ObjectIdentifiers.id_ecPublicKey.equals(algorithm)) {
            type = SM2_CURVE.equals(spki.getAlgorithm().getParameters()) ? "SM2_Public" : "ECDSA_Public";
        } else {
            throw new PKIException("8131", "unsupported public key algorithm: " + algorithm.getId());
        }
        return new JKey(type, writeDERObj2Bytes(spki));
    }

    /** The key's length in bits: the RSA modulus, 256 for SM2, the symmetric key's bits otherwise. */
    public static int getKeyLength(JKey key) throws PKIException {
        String type = key.getKeyType();
        try {
            if ("RSA_Public".equals(type)) {
                SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(key.getKey());
                return RSAPublicKey.getInstance(spki.parsePublicKey()).getModulus().bitLength();
            }
        } catch (Exception e) {
            throw new PKIException("8132", "reading the key length failed", e);
        }
        if (type.startsWith("SM2")) {
            return 256;
        }
        return key.getKey().length * 8;
    }
}
