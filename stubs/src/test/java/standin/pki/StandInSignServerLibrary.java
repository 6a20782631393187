// Stand-in for the native side of the PKI toolkit: libSignServerExJNI, the vendor's JNI library
// behind cn.com.talvevo.platform.pki.PKIToolkits, which no registry serves. Java cannot give a
// class's `native` methods a body, so this is a Robolectric shadow: a test that lists the package
// in @Config(instrumentedPackages) and this class in shadows gets a toolkit whose library "loads"
// (loadLibrary runs init) and whose digest, random-number and Base64 calls answer through the
// HandleResult as the library does (errorCode 0 with resultData; an unknown algorithm: errorCode
// 0x1C0401 with a description). Digests: MD5, SHA1, SHA256, SM3 (Bouncy Castle), one-shot or
// Init/Update/Final with a handle. The other native calls are not stood in for.
package standin.pki;

import cn.com.talvevo.platform.pki.HandleResult;
import cn.com.talvevo.platform.pki.PKIToolkits;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Base64;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

@Implements(value = PKIToolkits.class, isInAndroidSdk = false)
public class StandInSignServerLibrary {

    /** The error code the library gives for an algorithm it does not know. */
    public static final long UNKNOWN_ALGORITHM = 0x1C0401;

    private final Map<Long, Digest> digests = new HashMap<>();
    private long nextHandle = 1;

    @Implementation
    protected void loadLibrary() {
        init();
    }

    @Implementation
    protected long init() {
        return 0;
    }

    @Implementation
    protected void digest(String digestType, byte[] data, HandleResult result) {
        Digest digest = newDigest(digestType, result);
        if (digest != null) {
            digest.update(data, 0, data.length);
            succeed(result, finish(digest));
        }
    }

    @Implementation
    protected void digestInit(String digestType, HandleResult result) {
        Digest digest = newDigest(digestType, result);
        if (digest != null) {
            long handle = nextHandle++;
            digests.put(handle, digest);
            succeed(result, null);
            result.handle = handle;
        }
    }

    @Implementation
    protected void digestUpdate(long ctxHandle, byte[] data, HandleResult result) {
        Digest digest = digests.get(ctxHandle);
        if (digest == null) {
            fail(result, UNKNOWN_ALGORITHM, "unknown handle");
            return;
        }
        digest.update(data, 0, data.length);
        succeed(result, null);
    }

    @Implementation
    protected void digestFinal(long ctxHandle, HandleResult result) {
        Digest digest = digests.remove(ctxHandle);
        if (digest == null) {
            fail(result, UNKNOWN_ALGORITHM, "unknown handle");
            return;
        }
        succeed(result, finish(digest));
    }

    @Implementation
    protected void randomNumber(int keyLength, HandleResult result) {
        byte[] random = new byte[keyLength];
        new SecureRandom().nextBytes(random);
        succeed(result, random);
    }

    @Implementation
    protected void base64Encode(byte[] data, HandleResult result) {
        succeed(result, Base64.encode(data));
    }

    @Implementation
    protected void base64Decode(byte[] data, HandleResult result) {
        succeed(result, Base64.decode(data));
    }

    private static Digest newDigest(String digestType, HandleResult result) {
        if (PKIToolkits.DIGEST_MD5.equals(digestType)) {
            return new MD5Digest();
        } else if (PKIToolkits.DIGEST_SHA1.equals(digestType)) {
            return new SHA1Digest();
        } else if (PKIToolkits.DIGEST_SHA256.equals(digestType)) {
            return new SHA256Digest();
        } else if (PKIToolkits.DIGEST_SM3.equals(digestType)) {
            return new SM3Digest();
        }
        fail(result, UNKNOWN_ALGORITHM, "unknown digest " + digestType);
        return null;
    }

    private static byte[] finish(Digest digest) {
        byte[] hash = new byte[digest.getDigestSize()];
        digest.doFinal(hash, 0);
        return hash;
    }

    private static void succeed(HandleResult result, byte[] data) {
        result.errorCode = 0;
        result.errorDescription = null;
        result.resultData = data;
        if (data != null) {
            result.dataLength = data.length;
        }
    }

    private static void fail(HandleResult result, long code, String description) {
        result.errorCode = code;
        result.errorDescription = description.getBytes();
        result.resultData = null;
    }
}
