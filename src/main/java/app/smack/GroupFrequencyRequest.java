package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;
import java.util.ArrayList;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Queries the speech-frequency limit counts of the given group sessions.
 */
public class GroupFrequencyRequest extends AkeyBaseIQ {
    private final String tag = GroupFrequencyRequest.class.getSimpleName();
    private boolean isRequest;
    private ArrayList<String> sessionIds;

    private String resultText;
    private Akeychat.GetSpeechFrequencyLimitCountResponse response;

    /**
     * Used by the provider for a received reply: only the result text is written back out.
     */
    private GroupFrequencyRequest(boolean isRequest) {
        super("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency");
        this.isRequest = isRequest;
    }

    /**
     * A get IQ from the current user's JID to the server domain for the given session ids.
     */
    public GroupFrequencyRequest(ArrayList<String> sessionIds) {
        super("speechfrequency", "http://akey.im/protocol/xmpp/iq/getspeechfrequency");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        isRequest = true;
        this.sessionIds = sessionIds;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        // Closes the child element's opening tag before the body is appended.
        buf.append(">");
        if (isRequest) {
            Akeychat.GetSpeechFrequencyLimitCountRequest.Builder builder = Akeychat.GetSpeechFrequencyLimitCountRequest.newBuilder();
            builder.addAllSessionId(sessionIds);
            Log.debug(tag, builder.build().toString());
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            buf.optElement("result", resultText);
        }
        return buf;
    }

    public Akeychat.GetSpeechFrequencyLimitCountResponse getMResponse() {
        return response;
    }

    /**
     * On any failure the exception is printed and response keeps its previous value (null on a
     * fresh instance).
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.GetSpeechFrequencyLimitCountResponse.parseFrom(Base64Codec.decode(resultText));
            response = IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.debug(tag, "we get result:" + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class GroupFrequencyRequestProvider extends IQProvider<IQ> {
        /**
         * Reads text nodes until the closing "speechfrequency" tag.
         */
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            GroupFrequencyRequest iq = new GroupFrequencyRequest(false);
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("speechfrequency")) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
