/*
 * Builds and parses the removeaskeydata set IQ for a given username. The one-argument constructor
 * addresses the server domain and builds the sender from the configured username and domain.
 * Serialization puts an OfAskeyDataRequestForQR protobuf that holds the target username, encoded
 * with Base64Codec, in a req element. The nested provider creates a reply with the no-argument
 * constructor and passes each text node to parseResults, which decodes the OpBaseResult that
 * getResponse returns.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

public class RemoveAskeyDataIQ extends AkeyBaseIQ{
    private final String TAG = "DeleteAskeyIQ";

    /**
     * Used by the provider; request stays false, so serialization echoes resultXml.
     */
    public RemoveAskeyDataIQ() {
        super("removeaskeydata", "http://messenger.example/protocol/xmpp/iq/removeaskeydata");
    }

    public RemoveAskeyDataIQ(String username) {
        super("removeaskeydata", "http://messenger.example/protocol/xmpp/iq/removeaskeydata");
        request = true;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The from address is assembled as username@domain from AppConfigManager; for example,
        // username u and domain d give u@d.
        setFrom(AppConfigManager.getInstance().getUsername() + "@" + AppConfigManager.getInstance().getServer().getXmppDomain());
        this.username =username;
    }

    private String username;
    private boolean request;
    private String resultXml;
    private Akeychat.OpBaseResult response;


    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iq) {
        iq.append(">");
        if (request) {
            Akeychat.OfAskeyDataRequestForQR.Builder builderQR = Akeychat.OfAskeyDataRequestForQR.newBuilder();
            // The target username comes from the constructor argument, not from the sender address
            // set above.
            builderQR.setUsername(username);
            iq.optElement("req", Base64Codec.encodeBytes(builderQR.build().toByteArray()));
        } else {
            iq.optElement("result", resultXml);
        }
        return iq;
    }


    public static class RemoveAskeyDataProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            RemoveAskeyDataIQ iq = new RemoveAskeyDataIQ();
            boolean done = false;
            // Reads until the closing removeaskeydata tag, sending each text node to parseResults.
            while (done == false) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT)
                    iq.parseResults(parser);
                else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("removeaskeydata"))
                    done = true;
            }
            return iq;
        }
    }

    public Akeychat.OpBaseResult getResponse() {
        return response;
    }

    /**
     * Unlike the other IQ replies here, the decoded OpBaseResult is kept as is, with no pass
     * through IqResponseUtils.dealIqResponseParam. Exceptions are printed and leave response
     * unchanged.
     */
    protected void parseResults(XmlPullParser p) throws Exception {
        try {
            resultXml = p.getText();
            response =Akeychat.OpBaseResult.parseFrom(Base64Codec.decode(resultXml));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
