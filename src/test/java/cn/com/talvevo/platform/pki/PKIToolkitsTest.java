/*
 * Runs PKIToolkits under Robolectric with its package instrumented, so the shadow class listed in
 * @Config answers its library calls. The test then checks one SM3 digest through a reused
 * HandleResult holder, and one digest request with an algorithm name the library refuses.
 */
package cn.com.talvevo.platform.pki;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.pki.StandInSignServerLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** PKIToolkits loads its (stand-in) native library and hands back a digest through HandleResult. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.com.talvevo.platform.pki", shadows = StandInSignServerLibrary.class)
public class PKIToolkitsTest {

    @Test
    public void initializesAndDigestsThroughTheLibrary() throws Exception {
        // initialize comes before getInstance, which is expected to return an object afterwards.
        PKIToolkits.initialize();
        PKIToolkits toolkit = PKIToolkits.getInstance();
        assertNotNull(toolkit);

        HandleResult result = new HandleResult();
        // reSet clears the holder before each call, since the same HandleResult is reused for the
        // failing digest.
        result.reSet();
        toolkit.digest(PKIToolkits.DIGEST_SM3, "abc".getBytes(), result);
        assertTrue(result.isSuccess());
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                Hex.toHexString(result.getResultData()));

        result.reSet();
        // An unsupported algorithm name is reported in the holder as a failure with hex error code
        // 1c0401, not thrown.
        toolkit.digest("MD4", "abc".getBytes(), result);
        assertFalse(result.isSuccess());
        assertEquals("1c0401", result.hexErrorCode());
    }
}
