// Stand-in for the PKI toolkit's software crypto library (cn.com.talvevo.ida.util.pki.cipher.lib.
// JSoftLib), a vendor class no registry serves. The work is done by Bouncy Castle: SM2 (curve
// sm2p256v1, ciphertext C1C3C2), SM3withSM2, SM4, RSA, ECDSA, DESede.
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class JSoftLib implements Session {

    private static final Provider BC = new BouncyCastleProvider();
    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE);
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public JKey generateKey(Mechanism mechanism, int keyLength) throws PKIException {
        byte[] key = new byte[keyLength];
        RANDOM.nextBytes(key);
        return new JKey(mechanism.getMechanismType(), key);
    }

    @Override
    public byte[] encrypt(Mechanism mechanism, JKey key, byte[] data) throws PKIException {
        return crypt(true, mechanism, key, data);
    }

    @Override
    public byte[] decrypt(Mechanism mechanism, JKey key, byte[] data) throws PKIException {
        return crypt(false, mechanism, key, data);
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey privateKey, byte[] data) throws PKIException {
        try {
            Signature signature = Signature.getInstance(signatureName(mechanism), BC);
            signature.initSign(toPrivateKey(privateKey));
            signature.update(data);
            return signature.sign();
        } catch (Exception e) {
            throw new PKIException("8110", "sign failed", e);
        }
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey publicKey, byte[] data, byte[] sign) throws PKIException {
        try {
            Signature signature = Signature.getInstance(signatureName(mechanism), BC);
            signature.initVerify(toPublicKey(publicKey));
            signature.update(data);
            return signature.verify(sign);
        } catch (Exception e) {
            throw new PKIException("8111", "verify failed", e);
        }
    }

    /** "SHA256withRSAEncryption" and "SM3withSM2Encryption" are the JCA names without "Encryption". */
    private static String signatureName(Mechanism mechanism) {
        String name = mechanism.getMechanismType();
        return name.endsWith("Encryption") ? name.substring(0, name.length() - "Encryption".length()) : name;
    }

    private byte[] crypt(boolean encrypt, Mechanism mechanism, JKey key, byte[] data) throws PKIException {
        String name = mechanism.getMechanismType();
        try {
            if ("SM2_RAW".equals(name)) {
                CipherParameters parameters = encrypt
                        ? new ParametersWithRandom(new ECPublicKeyParameters(SM2_CURVE.getCurve().decodePoint(
                                SubjectPublicKeyInfo.getInstance(key.getKey()).getPublicKeyData().getBytes()), SM2_DOMAIN), RANDOM)
                        : new ECPrivateKeyParameters(new BigInteger(1, key.getKey()), SM2_DOMAIN);
                SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
                engine.init(encrypt, parameters);
                return engine.processBlock(data, 0, data.length);
            }
            String transformation;
            Key cipherKey;
            if ("RSA/ECB/PKCS1PADDING".equalsIgnoreCase(name)) {
                transformation = "RSA/ECB/PKCS1Padding";
                cipherKey = encrypt ? toPublicKey(key) : toPrivateKey(key);
            } else if ("SM4_ECB".equals(name)) {
                transformation = "SM4/ECB/PKCS7Padding";
                cipherKey = new SecretKeySpec(key.getKey(), "SM4");
            } else {
                transformation = name;
                cipherKey = new SecretKeySpec(key.getKey(), name.split("/")[0]);
            }
            Cipher cipher = Cipher.getInstance(transformation, BC);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, cipherKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new PKIException(encrypt ? "8120" : "8121", (encrypt ? "encrypt" : "decrypt") + " failed: " + name, e);
        }
    }

    private static PublicKey toPublicKey(JKey key) throws Exception {
        String algorithm = key.getKeyType().startsWith("RSA") ? "RSA" : "EC";
        return KeyFactory.getInstance(algorithm, BC).generatePublic(new X509EncodedKeySpec(key.getKey()));
    }

    private static PrivateKey toPrivateKey(JKey key) throws Exception {
        if ("SM2_Private".equals(key.getKeyType())) {
            return KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(
                    new BigInteger(1, key.getKey()), ECNamedCurveTable.getParameterSpec("sm2p256v1")));
        }
        String algorithm = key.getKeyType().startsWith("RSA") ? "RSA" : "EC";
        return KeyFactory.getInstance(algorithm, BC).generatePrivate(new PKCS8EncodedKeySpec(key.getKey()));
    }
}
