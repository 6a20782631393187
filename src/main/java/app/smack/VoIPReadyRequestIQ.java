/*
 * Sends a VoipReadyRequest naming a peer JID, a VoIP type and a VoIP session id, Base64-encoded
 * protobuf in a get IQ from the local user to the server domain. Replies are handled by the nested
 * provider, which hands each text node to parseResults. There only the raw text is kept; it is
 * never decoded.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.Log;
import ak.im.utils.StringResUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class VoIPReadyRequestIQ extends AkeyBaseIQ {

    private final static String elementName = "voipreadyrequest";
    private final static String namespace = "http://akey.im/protocol/xmpp/iq/voipreadyrequest";
    private final String logTag = "VoIPReadyRequestExtension";
    /**
     * Set only by the three-argument constructor. Instances from the provider serialize the stored
     * responseText under "result" instead of a request.
     */
    private boolean requestMode = false;
    private String responseText;
    private String peerJid;
    private Akeychat.VoIPType type;
    private String voipSessionId;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (requestMode) {
            Akeychat.VoipReadyRequest.Builder builder = Akeychat.VoipReadyRequest.newBuilder();
            builder.setPeerJid(peerJid);
            builder.setVoipSessionId(voipSessionId);
            builder.setType(type);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", responseText);
        }
        return xml;
    }

    /**
     * The reply text is only stored and logged, not decoded; a later text node replaces an earlier
     * one.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            responseText = parser.getText();
            Log.i(logTag, "we get voip invite request result:" + responseText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public VoIPReadyRequestIQ(String peerJid, Akeychat.VoIPType type, String voipSessionId) {
        super(elementName, namespace);
        this.requestMode = true;
        this.peerJid = peerJid;
        this.voipSessionId = voipSessionId;
        this.type = type;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The sender JID comes from StringResUtils.getJidByName applied to the configured
        // username.
        setFrom(StringResUtils.getJidByName(AppConfigManager.getInstance().getUsername()));
    }

    public VoIPReadyRequestIQ() {
        super(elementName, namespace);
    }

    public static class VoIPReadyRequestProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {

            VoIPReadyRequestIQ iqPacket = new VoIPReadyRequestIQ();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    iqPacket.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals(elementName)) {
                    done = true;
                }
            }
            return iqPacket;
        }
    }
}
