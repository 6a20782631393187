/*
 * Asks the server for the status of messages in one chat session between two sequence numbers, and
 * holds the decoded answer. The request constructor passes both bounds through
 * CommonUtils.cut32Protobuf and builds a get IQ addressed to the server domain.
 * getIQChildElementBuilder encodes the session id and range as a Base64 protobuf under "req".
 * SessionMessageStatusProvider builds an empty instance for replies and passes each text node to
 * parseResults; getmResponse returns the result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.CommonUtils;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SessionMessageStatusIQ extends AkeyBaseIQ {

    private boolean isRequest = true;
    private String sessionId;
    /**
     * Range bounds as stored after cut32Protobuf; the request carries only these converted values.
     */
    private long firstMessageSeqNo,lastMessageSeqNo;
    private String resultXml;
    private Akeychat.ChatSessionMessageStatusGetResponse response;

    public SessionMessageStatusIQ() {
        super(SessionMessageStatusProvider.ELEMENT, SessionMessageStatusProvider.NAMESPACE);
        isRequest = false;
    }

    public SessionMessageStatusIQ(String sessionId, long firstMessageSeqNo, long lastMessageSeqNo) {
        super(SessionMessageStatusProvider.ELEMENT, SessionMessageStatusProvider.NAMESPACE);
        this.sessionId = sessionId;
        this.firstMessageSeqNo = CommonUtils.cut32Protobuf(firstMessageSeqNo);
        this.lastMessageSeqNo = CommonUtils.cut32Protobuf(lastMessageSeqNo);
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // The log prints the untrimmed constructor arguments, e.g. "s1|{10,20}" for session s1
        // with bounds 10 and 20.
        Log.d("PullSessionMessageStatus","PullSessionMessageStatus Rang:" +
            String.format("%s|{%d,%d}", sessionId, firstMessageSeqNo, lastMessageSeqNo));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's open start tag before the payload is appended.
        xml.append(">");
        if(isRequest){
            Akeychat.ChatSessionMessageStatusGetRequest.Builder builder = Akeychat.ChatSessionMessageStatusGetRequest.newBuilder();
            // sessionId must be non-null when serialized, because protobuf setters reject null.
            builder.setSessionId(sessionId);
            builder.setFirstMessageSeqNo(firstMessageSeqNo);
            builder.setLastMessageSeqNo(lastMessageSeqNo);
            byte[] content = builder.build().toByteArray();
            xml.optElement("req",Base64Codec.encodeBytes(content));
        }else{
            // Reply instances echo the received Base64 text; optElement writes nothing when it is
            // null.
            xml.optElement("result",resultXml);
        }
        return xml;
    }

    public Akeychat.ChatSessionMessageStatusGetResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser pp) throws Exception
    {
        try
        {

            resultXml = pp.getText();
            response = Akeychat.ChatSessionMessageStatusGetResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded response passes with its result field through
            // IqResponseUtils.dealIqResponseParam, and the cast return value replaces it.
            response = (Akeychat.ChatSessionMessageStatusGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed; response keeps its previous value.
            e.printStackTrace();
        }
    }

    public static class SessionMessageStatusProvider extends IQProvider
    {
        private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/sessionmessagestatus";
        private static final String ELEMENT = "sessionmessagestatus";

        @Override
        public IQ parse(XmlPullParser x, int depth) throws Exception
        {
            SessionMessageStatusIQ iq = new SessionMessageStatusIQ();
            boolean done = false;
            while(!done)
            {
                int eventType = x.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    // Every text event inside the element goes to parseResults until this
                    // element's end tag.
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
