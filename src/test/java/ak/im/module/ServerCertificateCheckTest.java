package ak.im.module;

import static org.junit.Assert.assertThrows;

import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The certificate check every https request of the app goes through (AkeyChatX509PrivateCA, as
 * HttpURLTools builds its clients): a chain out of date is refused unless it still leads to a
 * certificate authority the device trusts.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCertificateCheckTest {

    @Test
    public void anExpiredChainFromAnUnknownAuthorityIsRefused() throws Exception {
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        HeldCertificate unknown = new HeldCertificate.Builder().certificateAuthority(0)
                .commonName("Unknown CA").validityInterval(now - 400 * day, now - 10 * day).build();
        HeldCertificate leaf = new HeldCertificate.Builder().commonName("files.elsewhere.example")
                .addSubjectAlternativeName("files.elsewhere.example")
                .validityInterval(now - 300 * day, now - 20 * day).signedBy(unknown).build();
        X509Certificate[] chain = {leaf.certificate(), unknown.certificate()};

        AkeyChatX509PrivateCA check = new AkeyChatX509PrivateCA(new URL("https://files.elsewhere.example/app/"));
        assertThrows(CertificateException.class, () -> check.checkServerTrusted(chain, "RSA"));
    }
}
