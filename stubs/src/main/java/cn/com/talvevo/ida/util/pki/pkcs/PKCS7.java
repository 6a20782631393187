// Stand-in for the PKI toolkit's PKCS#7 (cn.com.talvevo.ida.util.pki.pkcs.PKCS7), a vendor class no
// registry serves; here its digital envelope. genP7_Env writes a ContentInfo holding EnvelopedData
// (the PKCS#7 structures, written with Bouncy Castle's ASN.1 classes): the content encrypted with the symmetric key,
// and for each recipient (issuer and serial number of its certificate) that key encrypted with the
// recipient's public key. SM2 recipients give the GM/T 0010 content types, SM2 encryption and SM4;
// RSA recipients the PKCS ones. The session passed in does the cryptography. load reads one back
// and verifyP7Env opens it with a recipient's private key.
package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.P7Param;
import cn.com.talvevo.ida.util.pki.cipher.param.p7recCertKey;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class PKCS7 {

    private static final Map<String, ASN1ObjectIdentifier> ALGORITHM_OIDS = new HashMap<>();
    private static final Map<ASN1ObjectIdentifier, String> OID_ALGORITHMS = new HashMap<>();

    static {
        register("SM2_RAW", PKCSObjectIdentifiers.gm_SM2_encryption);
        register("RSA/ECB/PKCS1PADDING", PKCSObjectIdentifiers.rsaEncryption);
        register("SM4_ECB", PKCSObjectIdentifiers.gm_SM4.branch("1"));
        register("DESede/ECB/PKCS7Padding", new ASN1ObjectIdentifier("1.3.14.3.2.17"));
    }

    private static void register(String mechanism, ASN1ObjectIdentifier oid) {
        ALGORITHM_OIDS.put(mechanism, oid);
        OID_ALGORITHMS.put(oid, mechanism);
    }

    protected final Session session;
    /** The loaded envelope's recipient infos and encrypted content info. */
    private ASN1Set recipientInfos;
    private ASN1Sequence encryptedContentInfo;

    public PKCS7(Session session) {
        this.session = session;
    }

    public byte[] genP7_Env(byte[] msg, P7Param param) throws PKIException {
        X509Cert[] certs = param.getRecipientCerts();
        Mechanism[] asymmetric = param.getAsymmetricMechanisms();
        JKey symmetricKey = param.getSymmetricKey();
        boolean gm = true;
        ASN1EncodableVector recipients = new ASN1EncodableVector();
        for (int i = 0; i < certs.length; i++) {
            String mechanism = asymmetric[i].getMechanismType();
            gm &= "SM2_RAW".equals(mechanism);
            byte[] encryptedKey = session.encrypt(asymmetric[i], certs[i].getPublicKey(), symmetricKey.getKey());
            recipients.add(sequence(new ASN1Integer(0),
                    sequence(certs[i].getCertStructure().getIssuer(), new ASN1Integer(certs[i].getSerialNumber())),
                    new AlgorithmIdentifier(algorithmOid(mechanism), DERNull.INSTANCE),
                    new DEROctetString(encryptedKey)));
        }
        Mechanism symmetric = param.getSymmetricMechanism();
        byte[] encrypted = session.encrypt(symmetric, symmetricKey, msg);
        ASN1Sequence content = sequence(gm ? PKCSObjectIdentifiers.gm_PKCS7_data : PKCSObjectIdentifiers.data,
                new AlgorithmIdentifier(algorithmOid(symmetric.getMechanismType())),
                new DERTaggedObject(false, 0, new DEROctetString(encrypted)));
        ASN1Sequence enveloped = sequence(new ASN1Integer(0), new DERSet(recipients), content);
        ASN1Sequence info = sequence(
                gm ? PKCSObjectIdentifiers.gm_PKCS7_envelopedData : PKCSObjectIdentifiers.envelopedData,
                new DERTaggedObject(true, 0, enveloped));
        try {
            return info.getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new PKIException("8301", "writing the envelope failed", e);
        }
    }

    public void load(byte[] p7) throws PKIException {
        try {
            ASN1Sequence info = ASN1Sequence.getInstance(p7);
            ASN1Sequence enveloped = ASN1Sequence.getInstance(
                    ASN1TaggedObject.getInstance(info.getObjectAt(1)).getExplicitBaseObject());
            recipientInfos = ASN1Set.getInstance(enveloped.getObjectAt(1));
            encryptedContentInfo = ASN1Sequence.getInstance(enveloped.getObjectAt(2));
        } catch (Exception e) {
            throw new PKIException("8302", "reading the PKCS#7 data failed", e);
        }
    }

    /** What the loaded envelope says: its symmetric algorithm. */
    public P7Param GetP7Cnt() throws PKIException {
        if (encryptedContentInfo == null) {
            throw new PKIException("8303", "no PKCS#7 data loaded");
        }
        P7Param param = new P7Param();
        param.SetEnvParam(null, new Mechanism(mechanismOf(
                AlgorithmIdentifier.getInstance(encryptedContentInfo.getObjectAt(1)).getAlgorithm())), null, null);
        return param;
    }

    /** Opens the loaded envelope with the first given recipient it was made for. */
    public byte[] verifyP7Env(p7recCertKey[] recipients, Object param) throws PKIException {
        if (encryptedContentInfo == null) {
            throw new PKIException("8303", "no PKCS#7 data loaded");
        }
        for (p7recCertKey recipient : recipients) {
            for (ASN1Encodable element : recipientInfos.toArray()) {
                ASN1Sequence info = ASN1Sequence.getInstance(element);
                ASN1Sequence id = ASN1Sequence.getInstance(info.getObjectAt(1));
                X509Cert cert = recipient.getCert();
                if (!ASN1Integer.getInstance(id.getObjectAt(1)).getValue().equals(cert.getSerialNumber())
                        || !X500Name.getInstance(id.getObjectAt(0)).equals(cert.getCertStructure().getIssuer())) {
                    continue;
                }
                byte[] key = session.decrypt(new Mechanism(mechanismOf(AlgorithmIdentifier.getInstance(info.getObjectAt(2)).getAlgorithm())),
                        recipient.getPrivateKey(), ASN1OctetString.getInstance(info.getObjectAt(3)).getOctets());
                Mechanism symmetric = new Mechanism(mechanismOf(
                        AlgorithmIdentifier.getInstance(encryptedContentInfo.getObjectAt(1)).getAlgorithm()));
                byte[] encrypted = ASN1OctetString.getInstance(
                        ASN1TaggedObject.getInstance(encryptedContentInfo.getObjectAt(2)), false).getOctets();
                return session.decrypt(symmetric, new JKey(symmetric.getMechanismType(), key), encrypted);
            }
        }
        throw new PKIException("8304", "the envelope is not for these recipients");
    }

    private static ASN1Sequence sequence(ASN1Encodable... elements) {
        return new DERSequence(elements);
    }

    private static ASN1ObjectIdentifier algorithmOid(String mechanism) throws PKIException {
        ASN1ObjectIdentifier oid = ALGORITHM_OIDS.get(mechanism);
        if (oid == null) {
            throw new PKIException("8305", "unsupported envelope algorithm: " + mechanism);
        }
        return oid;
    }

    private static String mechanismOf(ASN1ObjectIdentifier oid) throws PKIException {
        String mechanism = OID_ALGORITHMS.get(oid);
        if (mechanism == null) {
            throw new PKIException("8305", "unsupported envelope algorithm: " + oid.getId());
        }
        return mechanism;
    }
}
