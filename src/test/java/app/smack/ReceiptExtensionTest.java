/*
 * Tests the server-receipt provider on a received element. The id, type and timestamp attributes
 * are read when present, and come back null when absent. toXML writes back only the namespace and
 * the id.
 */
package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/** A server receipt read off the wire by its provider, and written back with its id alone. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExtensionTest {

    @Test
    public void providerReadsTheReceiptAndToXmlWritesTheIdBack() throws Exception {
        XmlPullParser parser = PacketParserUtils.getParserFor(
                "<received xmlns='http://messenger.example/protocol/xmpp/extend/server-receipts'"
                        + " id='m-17' type='chat' timestamp='1700000000000'/>");

        // getParserFor has already placed the parser on the received start tag, which is where
        // parse is handed it.
        ReceiptExtension receipt = new ReceiptExtension.ReceiptExtensionProvider().parse(parser);

        assertEquals("m-17", receipt.getId());
        assertEquals("chat", receipt.getType());
        assertEquals("1700000000000", receipt.getTimestamp());
        // This is an exact string match, so any change to attribute order, quoting or the
        // self-closing form in toXML breaks it.
        assertEquals("<received xmlns='http://messenger.example/protocol/xmpp/extend/server-receipts' id='m-17'/>",
                receipt.toXML());
    }

    @Test
    public void absentAttributesStayNull() throws Exception {
        XmlPullParser parser = PacketParserUtils.getParserFor(
                "<received xmlns='http://messenger.example/protocol/xmpp/extend/server-receipts' id='m-18'/>");

        ReceiptExtension receipt = new ReceiptExtension.ReceiptExtensionProvider().parse(parser);

        // Only id is given here, so the getters return null, not an empty string.
        assertNull(receipt.getType());
        assertNull(receipt.getTimestamp());
    }
}
