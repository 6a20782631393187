// Stand-in for the SIM security card (com.jallanex.security.card.UCardApdu), the vendor SDK's APDU
// link to the crypto applet on the SIM; no registry serves it and the device is not here. The card
// is kept in memory for the process: its id, user data slots, SM2 key pairs and SM4 keys by
// position. It answers as the card does, hex text in and out, and does the real SM2/SM3/SM4 work
// through Bouncy Castle (curve sm2p256v1; SM2 signatures r||s over the hash handed in; SM2
// ciphertext C1C3C2; SM4 mode 0 ECB, 1 CBC, no padding). Missing keys answer null / false.
package com.jallanex.security.card;

import android.content.Context;

import com.jallanex.security.util.HexCodec;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UCardApdu {

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE);
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The card's contents, kept as long as the process (the card stays in the phone). */
    private static final String CARD_ID = HexCodec.encode(BigIntegers.asUnsignedByteArray(10,
            new BigInteger(80, RANDOM)));
    private static final Map<Integer, String> USER_DATA = new HashMap<>();
    private static final Map<Integer, BigInteger> SM2_PRIVATE = new HashMap<>();
    private static final Map<Integer, ECPoint> SM2_PUBLIC = new HashMap<>();
    private static final Map<Integer, byte[]> SM4_KEYS = new HashMap<>();

    private boolean opened;

    public UCardApdu(Context context) {
    }

    public boolean open() {
        opened = true;
        return true;
    }

    public void close() {
        opened = false;
    }

    public String getCardId() {
        return opened ? CARD_ID : null;
    }

    public String getVersion() {
        return opened ? "0100" : null;
    }

    public String getChannelType() {
        return "0004";
    }

    public String genRandom(int len) {
        if (len <= 0) {
            return null;
        }
        byte[] random = new byte[len];
        RANDOM.nextBytes(random);
        return HexCodec.encode(random);
    }

    public boolean importUserData(int pos, String data) {
        synchronized (USER_DATA) {
            USER_DATA.put(pos, data);
        }
        return true;
    }

    public String exportUserData(int pos) {
        synchronized (USER_DATA) {
            return USER_DATA.get(pos);
        }
    }

    public boolean sm2GenerateKeyPair(int pos) {
        BigInteger d = BigIntegers.createRandomInRange(BigInteger.ONE,
                SM2_DOMAIN.getN().subtract(BigInteger.valueOf(2)), RANDOM);
        synchronized (SM2_PRIVATE) {
            SM2_PRIVATE.put(pos, d);
            SM2_PUBLIC.put(pos, SM2_DOMAIN.getG().multiply(d).normalize());
        }
        return true;
    }

    /** The public key as X||Y (64 bytes) in hex. */
    public String sm2GetPubKeyInfo(int pos) {
        ECPoint q = publicKey(pos);
        if (q == null) {
            return null;
        }
        byte[] encoded = q.getEncoded(false);
        byte[] xy = new byte[encoded.length - 1];
        System.arraycopy(encoded, 1, xy, 0, xy.length);
        return HexCodec.encode(xy);
    }

    public boolean sm2ImportPriKey(int pos, String data) {
        try {
            BigInteger d = new BigInteger(1, HexCodec.decode(data));
            synchronized (SM2_PRIVATE) {
                SM2_PRIVATE.put(pos, d);
                SM2_PUBLIC.put(pos, SM2_DOMAIN.getG().multiply(d).normalize());
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Takes X||Y or 04||X||Y in hex. */
    public boolean sm2ImportPubKey(int pos, String data) {
        try {
            byte[] key = HexCodec.decode(data);
            if (key.length == 64) {
                byte[] uncompressed = new byte[65];
                uncompressed[0] = 0x04;
                System.arraycopy(key, 0, uncompressed, 1, 64);
                key = uncompressed;
            }
            ECPoint q = SM2_CURVE.getCurve().decodePoint(key);
            synchronized (SM2_PRIVATE) {
                SM2_PUBLIC.put(pos, q);
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** SM2 signature (r||s, 64 bytes, hex) of the hash e handed in as hex. */
    public String sm2PriKeySign(int pos, String data) {
        BigInteger d = privateKey(pos);
        if (d == null || data == null) {
            return null;
        }
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger e = new BigInteger(1, HexCodec.decode(data));
        while (true) {
            BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, n.subtract(BigInteger.ONE), RANDOM);
            BigInteger x1 = SM2_DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            BigInteger r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                continue;
            }
            BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
            if (s.signum() == 0) {
                continue;
            }
            byte[] signature = new byte[64];
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, r), 0, signature, 0, 32);
            System.arraycopy(BigIntegers.asUnsignedByteArray(32, s), 0, signature, 32, 32);
            return HexCodec.encode(signature);
        }
    }

    /** Checks an SM2 signature r||s (hex) of the hash e (hex) against the public key at pos. */
    public boolean sm2PubKeyVerify(int pos, String data, String sdata) {
        ECPoint q = publicKey(pos);
        if (q == null || data == null || sdata == null) {
            return false;
        }
        byte[] signature = HexCodec.decode(sdata);
        if (signature.length != 64) {
            return false;
        }
        BigInteger n = SM2_DOMAIN.getN();
        BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, 32));
        BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 32, 64));
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint point = SM2_DOMAIN.getG().multiply(s).add(q.multiply(t)).normalize();
        BigInteger e = new BigInteger(1, HexCodec.decode(data));
        return e.add(point.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    public String sm2PubKeyEncrypt(int pos, String data) {
        ECPoint q = publicKey(pos);
        if (q == null || data == null) {
            return null;
        }
        return sm2(true, new ParametersWithRandom(new ECPublicKeyParameters(q, SM2_DOMAIN), RANDOM), data);
    }

    public String sm2PriKeyDecrypt(int pos, String data) {
        BigInteger d = privateKey(pos);
        if (d == null || data == null) {
            return null;
        }
        return sm2(false, new ECPrivateKeyParameters(d, SM2_DOMAIN), data);
    }

    public String sm3Operation(String data) {
        if (data == null) {
            return null;
        }
        byte[] input = HexCodec.decode(data);
        SM3Digest digest = new SM3Digest();
        digest.update(input, 0, input.length);
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return HexCodec.encode(hash);
    }

    public boolean sm4ImportKey(int pos, String data) {
        byte[] key = HexCodec.decode(data);
        if (key == null || key.length != 16) {
            return false;
        }
        synchronized (SM4_KEYS) {
            SM4_KEYS.put(pos, key);
        }
        return true;
    }

    /** Makes a key of the given type at pos; the card knows type 1, SM4. */
    public boolean createKey(int type, int pos) {
        if (type != 1) {
            return false;
        }
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        synchronized (SM4_KEYS) {
            SM4_KEYS.put(pos, key);
        }
        return true;
    }

    /**
     * SM4 with the key at pos: mode 0 ECB, 1 CBC (iv hex, empty: zeros); direction 0 encrypts, 1
     * decrypts. The data must be whole 16-byte blocks.
     */
    public String sm4Crypt(int pos, String data, String iv, int mode, int direction) {
        byte[] key;
        synchronized (SM4_KEYS) {
            key = SM4_KEYS.get(pos);
        }
        byte[] input = HexCodec.decode(data);
        if (key == null || input == null || input.length % 16 != 0) {
            return null;
        }
        BlockCipher cipher;
        CipherParameters parameters;
        if (mode == 1) {
            byte[] vector = (iv == null || iv.length() == 0) ? new byte[16] : HexCodec.decode(iv);
            cipher = CBCBlockCipher.newInstance(new SM4Engine());
            parameters = new ParametersWithIV(new KeyParameter(key), vector);
        } else if (mode == 0) {
            cipher = new SM4Engine();
            parameters = new KeyParameter(key);
        } else {
            return null;
        }
        cipher.init(direction == 0, parameters);
        byte[] output = new byte[input.length];
        for (int offset = 0; offset < input.length; offset += 16) {
            cipher.processBlock(input, offset, output, offset);
        }
        return HexCodec.encode(output);
    }

    private String sm2(boolean encrypt, CipherParameters parameters, String data) {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(encrypt, parameters);
            byte[] input = HexCodec.decode(data);
            return HexCodec.encode(engine.processBlock(input, 0, input.length));
        } catch (Exception e) {
            return null;
        }
    }

    private static BigInteger privateKey(int pos) {
        synchronized (SM2_PRIVATE) {
            return SM2_PRIVATE.get(pos);
        }
    }

    private static ECPoint publicKey(int pos) {
        synchronized (SM2_PRIVATE) {
            return SM2_PUBLIC.get(pos);
        }
    }
}
