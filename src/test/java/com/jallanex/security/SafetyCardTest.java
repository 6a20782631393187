/*
 * Exercises SafetyCard against a SIM whose state is set through Robolectric's TelephonyManager
 * shadow. With a ready SIM, the card opens a channel, generates an SM2 key in slot 1, and hashes
 * hex data with SM3. It signs that hash and verifies it, and rejects both a changed signature and
 * a different hash. With no SIM, opening fails, the card queries return null and the channel type
 * reads 0000.
 */
package com.jallanex.security;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SafetyCard signs and verifies with an SM2 key made on the SIM security card (its stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SafetyCardTest {

    private Context context;
    private TelephonyManager telephony;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Taken from the application, so shadowOf changes the TelephonyManager the application
        // hands out.
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void signsAndVerifiesWithACardKey() {
        // The SIM state is set before SafetyCard is constructed.
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        SafetyCard card = new SafetyCard(context);

        assertTrue(card.openChannel());
        assertNotNull(card.getCardInfo());
        assertTrue(card.sm2GenerateKeyPair(1));
        // Input and output are hex text; 64 hex characters are the 32 bytes of an SM3 digest.
        String hash = card.sm3Operation("6D657373616765");
        assertEquals(64, hash.length());
        String signature = card.sm2PriKeySign(1, hash);

        assertTrue(card.sm2PubKeyVerify(1, hash, signature));
        char last = signature.charAt(signature.length() - 1);
        // Swaps only the last hex digit ('0' becomes '1', anything else becomes '0'), so the
        // tampered signature differs in exactly one character.
        String tampered = signature.substring(0, signature.length() - 1) + (last == '0' ? '1' : '0');
        assertFalse(card.sm2PubKeyVerify(1, hash, tampered));
        // The genuine signature checked against a digest of other data must also fail.
        assertFalse(card.sm2PubKeyVerify(1, card.sm3Operation("6F74686572"), signature));
    }

    @Test
    public void staysClosedWithoutASimCard() {
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        SafetyCard card = new SafetyCard(context);

        assertFalse(card.openChannel());
        assertNull(card.getCardInfo());
        // With no channel, even random generation gives null instead of throwing.
        assertNull(card.genRandom(16));
        assertEquals("0000", card.getChannelType());
    }
}
