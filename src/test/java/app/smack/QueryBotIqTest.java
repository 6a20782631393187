/*
 * Checks the bot-query IQ in both directions. A request built from a filter, a query type and a
 * from/to pair is serialized and parsed back, and the text of its req element is MIME-base64
 * decoded into a BotQueryRequest. A reply is written as a base64 BotQueryResponse inside a bare
 * querybot element and read by QueryBotIqProvider. The reply's own toXML output then goes through
 * the provider again. Both tests share the two private helpers: moveToStartTag walks a parser to a
 * named start tag, and parseWithProvider uses it to stand on querybot before calling the provider.
 */
package app.smack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.asim.protobuf.Akeychat;

import java.util.Base64;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * A bot search built by QueryBotIq carries a base64 BotQueryRequest in its req element; the
 * server's base64 BotQueryResponse is read through QueryBotIqProvider, and the parsed reply's own
 * XML goes through the provider again with the same fields.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryBotIqTest {
    private static final String ELEMENT = "querybot";
    private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/querybot";

    @Test
    public void requestCarriesTheFilterAndQueryTypeAsBase64Protobuf() throws Exception {
        // The second JID of the pair is the one the test expects in the IQ's to attribute.
        QueryBotIq request = new QueryBotIq("weather", Akeychat.BotQueryRequestType.BotInnerIdType,
                new FromToPair(JidCreate.from("alice@example.org/phone"), JidCreate.from("example.org")));

        // getParserFor leaves the parser on the first start tag, the iq element, so its type and
        // to attributes can be read before the parser moves on.
        XmlPullParser parser = PacketParserUtils.getParserFor(request.toXML().toString());
        assertEquals("get", parser.getAttributeValue("", "type"));
        assertEquals("example.org", parser.getAttributeValue("", "to"));
        moveToStartTag(parser, ELEMENT);
        assertEquals(NAMESPACE, parser.getNamespace());
        moveToStartTag(parser, "req");

        // The MIME decoder ignores line breaks, so a base64 body that toXML wraps over several
        // lines still decodes.
        Akeychat.BotQueryRequest sent =
                Akeychat.BotQueryRequest.parseFrom(Base64.getMimeDecoder().decode(parser.nextText()));
        assertEquals("weather", sent.getFilter());
        assertEquals(Akeychat.BotQueryRequestType.BotInnerIdType, sent.getQueryType());
    }

    @Test
    public void providerReadsTheReplyAndTheReplyXmlReadsBackTheSame() throws Exception {
        Akeychat.BotQueryResponse answer = Akeychat.BotQueryResponse.newBuilder()
                .setResult(Akeychat.OpBaseResult.newBuilder().setReturnCode(0).setDescription("found"))
                .build();
        // The server's reply as raw XML: no iq wrapper, only the querybot element with the base64
        // protobuf as its text.
        String wire = "<" + ELEMENT + " xmlns='" + NAMESPACE + "'>"
                + Base64.getEncoder().encodeToString(answer.toByteArray()) + "</" + ELEMENT + ">";

        QueryBotIq reply = parseWithProvider(wire);
        assertNotNull(reply.getmResponse());
        assertEquals(0, reply.getmResponse().getResult().getReturnCode());
        assertEquals("found", reply.getmResponse().getResult().getDescription());

        // The round trip only passes if toXML writes the same response bytes; protobuf equality
        // compares every field with the original message.
        QueryBotIq again = parseWithProvider(reply.toXML().toString());
        assertEquals(answer, again.getmResponse());
    }

    private static QueryBotIq parseWithProvider(String xml) throws Exception {
        XmlPullParser parser = PacketParserUtils.getParserFor(xml);
        moveToStartTag(parser, ELEMENT);
        return (QueryBotIq) new QueryBotIq.QueryBotIqProvider().parse(parser);
    }

    private static void moveToStartTag(XmlPullParser parser, String name) throws Exception {
        // The current event is checked before advancing, so a parser already on the wanted tag
        // does not move.
        while (!(parser.getEventType() == XmlPullParser.START_TAG && name.equals(parser.getName()))) {
            // Hitting the end of the document fails the test instead of looping forever.
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                throw new AssertionError("no <" + name + "> element");
            }
        }
    }
}
