/*
 * Queries the server about one VoIP session by id and holds the decoded answer. The two-argument
 * constructor makes a get IQ whose addresses come from the FromToPair. getIQChildElementBuilder
 * encodes the session id as a Base64 protobuf under "req". VoipSessionQueryProvider builds a
 * no-argument instance for replies and feeds each text node to parseResults; getmResponse returns
 * the result.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class VoipSessionQueryIQ extends AkeyBaseIQ {
    private final String extensionName = "VoIPSessionQueryExtension";
    private String voipSessionId;
    /**
     * Defaults to true for the two-argument constructor; only the provider's constructor clears
     * it.
     */
    private boolean isRequest = true;
    private String resultXml;
    private Akeychat.VoipSessionQueryResponse response;
    // Holds a response parsed by the provider
    public VoipSessionQueryIQ() {
        super(VoipSessionQueryProvider.ELEMENT, VoipSessionQueryProvider.NAMESPACE, null);
        isRequest = false;
    }

    public VoipSessionQueryIQ(String voipSessionId, FromToPair fromToPair) {
        // A null pair leaves from and to unset.
        super(VoipSessionQueryProvider.ELEMENT, VoipSessionQueryProvider.NAMESPACE, fromToPair);
        this.voipSessionId = voipSessionId;
        setType(Type.get);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's open start tag before the payload is appended.
        xml.append(">");
        if(isRequest){
            Akeychat.VoipSessionQueryRequest.Builder builder = Akeychat.VoipSessionQueryRequest.newBuilder();
            // voipSessionId must be non-null when serialized, because protobuf setters reject
            // null.
            builder.setVoipSessionId(voipSessionId);
            byte[] content = builder.build().toByteArray();
            xml.optElement("req", Base64Codec.encodeBytes(content));
        }else{
            // Reply instances echo the received Base64 text; optElement writes nothing when it is
            // null.
            xml.optElement("result",resultXml);
        }
        return xml;
    }

    public Akeychat.VoipSessionQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser pp) throws Exception
    {
        try
        {

            resultXml = pp.getText();
            response = Akeychat.VoipSessionQueryResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded response passes with its result field through
            // IqResponseUtils.dealIqResponseParam, and the returned object replaces it.
            response = (Akeychat.VoipSessionQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
            Log.i(extensionName,"we get VoipSessionQueryResponse result:"+ response);
        }
        catch (Exception e)
        {
            // Decode errors are printed only, leaving response unchanged.
            e.printStackTrace();
        }
    }

    public static class VoipSessionQueryProvider extends IQProvider
    {
        private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/voipsessionquery";
        private static final String ELEMENT = "voipsessionquery";
        @Override
        public IQ parse(XmlPullParser x, int depth) throws Exception
        {
            VoipSessionQueryIQ iq = new VoipSessionQueryIQ();
            boolean done = false;
            while(!done)
            {
                int eventType = x.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    // Every text event inside the element is parsed until this element's end tag.
                    iq.parseResults(x);
                }
                else if((eventType == XmlPullParser.END_TAG) && x.getName().equals(ELEMENT))
                {
                    done = true;
                }
            }

            return iq;
        }
    }


}
