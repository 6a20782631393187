/*
 * Builds and parses the keysbundlequery get IQ, whose reply is an E2E key bundle query response.
 * The single constructor serves both outgoing queries and the nested provider, so every instance
 * starts with request true and writes its child element with no content. The provider passes each
 * text node inside the element to parseResults. parseResults decodes the response that
 * getProtoResponse returns.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;
import org.xmlpull.v1.XmlPullParser;

public class KeysBundleQueryIQ extends AkeyBaseIQ
{
    public static class KeysBundleQueryProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception
        {
            // Built with the same constructor as outgoing queries, so it also looks up the server
            // domain and the current user's JID.
            KeysBundleQueryIQ iq = new KeysBundleQueryIQ();
            boolean done = false;
            while (!done)
            {
                // Reads until the closing keysbundlequery tag; each text node goes to
                // parseResults, and the last one that decodes successfully decides protoResponse.
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT)
                {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals(
                        "keysbundlequery"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }

    public KeysBundleQueryIQ() {
        super("keysbundlequery", "http://messenger.example/protocol/xmpp/iq/keysbundlequery");
        setType(Type.get);
        try {
            // A JID that fails stringprep is printed and leaves to or from unset, and request is
            // still set afterwards.
            setTo(JidCreate.from(AppConfigManager.getInstance().getServer().getXmppDomain()));
            setFrom(JidCreate.from(UserManager.getInstance().getUserMe().getJID()));
        } catch (XmppStringprepException ex) {
            ex.printStackTrace();
        }
        request = true;
    }

    private Akeychat.E2EKeyBundleQueryResponse protoResponse;

    private boolean request;
    private String resultXml;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iq) {
        iq.append(">");
        if (!request) {
            if (resultXml != null) {
                iq.optElement("result", resultXml);
            }
        }
        return iq;
    }

    public Akeychat.E2EKeyBundleQueryResponse getProtoResponse() {
        return protoResponse;
    }

    /**
     * Decodes the text with Base64Codec, parses it, then replaces it with the return of
     * IqResponseUtils.dealIqResponseParam on its result field. Failures are logged under the
     * QueryChannelIQ tag with the exception message and leave protoResponse unchanged.
     */
    protected void parseResults(XmlPullParser p) throws Exception {
        try {
            resultXml = p.getText();
            protoResponse = Akeychat.E2EKeyBundleQueryResponse.parseFrom(Base64Codec.decode(resultXml));
            protoResponse = (Akeychat.E2EKeyBundleQueryResponse) IqResponseUtils.dealIqResponseParam(protoResponse.getResult(),protoResponse);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryChannelIQ", "encounter excp in parse results" + e.getMessage());
        }
    }
}
