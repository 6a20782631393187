/*
 * Seals and opens a digital envelope through the envelope object that PNXClientContext creates. A
 * fresh SM2 key and a one-day self-signed certificate are packed into a password-protected key
 * file. The file is saved under the name alice, and the envelope is sealed for that name with sm4.
 * It is then opened with the right password and with a wrong one.
 */
package cn.com.talvevo.mctk.process;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.cert.CertificateMaker;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.util.SMFileTool;
import cn.com.talvevo.pnxclient.PNXClientContext;
import cn.com.talvevo.pnxclient.exception.PNXClientException;
import cn.com.talvevo.pnxclient.util.FileUtil;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The envelope support PNXClientContext makes seals data for a certificate of the software store
 * (SM2 with an SM4 content key) and opens it with that certificate's SM2 key file and password.
 */
@RunWith(RobolectricTestRunner.class)
public class EnevlopeManagerTest {

    @Test
    public void sealsAndOpensAnEnvelope() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PNXClientContext pnxClient = PNXClientContext.getInstance(context, "0A1B2C");
        KeyPair keys = CertificateMaker.sm2KeyPair();
        Date now = new Date();
        X509Cert cert = new X509Cert(CertificateMaker.selfSigned(keys, "CN=alice,O=Example", BigInteger.valueOf(7),
                now, new Date(now.getTime() + 86400000L), null));
        // Packs the certificate and its private key under the password 123456, the one
        // open_enevlope must be given later.
        byte[] keyFile = SMFileTool.genSM2FileFromJIT("123456", cert, CertificateMaker.sm2PrivateKey(keys));
        // The file is saved as alice with the .doublep12 extension, the same name the encrypt and
        // open_enevlope calls pass as receiver.
        FileOutputStream output = new FileOutputStream(FileUtil.buildFilePathByChdir("alice", ".doublep12"));
        output.write(keyFile);
        output.close();

        Enevlope envelope = pnxClient.createEnevlope();
        // encrypt takes the plaintext as base64 text, but open_enevlope returns raw bytes, so the
        // result is decoded straight from UTF-8.
        byte[] sealed = envelope.encrypt(Base64.toBase64String("meet at noon".getBytes("UTF-8")),
                new String[]{"alice"}, "sm4");
        assertEquals("meet at noon", new String(envelope.open_enevlope(sealed, "alice", "123456"), "UTF-8"));

        try {
            // A wrong password must end in PNXClientException code C0000002, not in wrong
            // plaintext.
            envelope.open_enevlope(sealed, "alice", "654321");
            fail("opened with a wrong password");
        } catch (PNXClientException e) {
            assertEquals("C0000002", e.getErrorCode());
        }
    }
}
