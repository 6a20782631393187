/*
 * Builds and parses the attentionmessagemanagement IQ, which carries a session id, a list of
 * message seqNos and a cancel flag. The three-argument constructor makes an outgoing set request
 * to the server domain, and getIQChildElementBuilder serializes those three values as a protobuf
 * in a req element. For replies, the nested provider creates an instance with the no-argument
 * constructor and passes every text node to parseResults. parseResults decodes the response that
 * getmResponse returns.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

public class AttentionMessageManagementIQ extends AkeyBaseIQ
{
    /**
     * The provider uses this constructor for parsed replies; request stays false, so serialization
     * takes the result branch.
     */
    public AttentionMessageManagementIQ(){super("attentionmessagemanagement","http://messenger.example/protocol/xmpp/iq/attentionmessagemanagement");}

    private String sessionId;//指定sessionId
    private List<Long> seqNos; //sessionId里特别关注的消息的seqNo列表
    private Akeychat.AttentionMessageManagementResponse response;

    private boolean request;
    private String resultXml;
    /**
     * Package-private, and copied as is into the request protobuf's cancel field.
     */
    boolean cancel;

    public AttentionMessageManagementIQ(String sessionId,List<Long> seqNos,boolean cancel)
    {
        super("attentionmessagemanagement","http://messenger.example/protocol/xmpp/iq/attentionmessagemanagement");
        this.request = true;
        this.sessionId = sessionId;
        this.seqNos = seqNos;
        this.cancel = cancel;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iq)
    {
        iq.append(">");
        // Only the three-argument constructor sets request, so only outgoing queries reach this
        // branch.
        if(request)
        {
            Akeychat.AttentionMessageManagementRequest.Builder builder = Akeychat.AttentionMessageManagementRequest.newBuilder();
            builder.setSessionId(sessionId);
            builder.addAllSeqNos(seqNos);
            builder.setCancel(cancel);
            // The serialized request bytes are encoded with Base64Codec.encodeBytes and become the
            // text of the req element.
            iq.optElement("req",Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        else
        {
            // Reply instances write this fixed placeholder text, not the payload they received.
            iq.optElement("result","pull some messages ");
        }
        return iq;
    }

    public static class AttentionMessageManagementProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            AttentionMessageManagementIQ iq = new AttentionMessageManagementIQ();
            boolean done = false;
            // Reads until the closing attentionmessagemanagement tag and hands every text node in
            // between to parseResults, so the last text node that decodes successfully decides the
            // response.
            while(!done)
            {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    iq.parseResults(parser);
                }
                else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("attentionmessagemanagement"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }


    public Akeychat.AttentionMessageManagementResponse getmResponse()
    {
        return this.response;
    }

    /**
     * Stores the raw text and decodes it with Base64Codec into the response protobuf, then passes
     * the response and its result field through IqResponseUtils.dealIqResponseParam, whose return
     * replaces it. Any exception is printed and swallowed, so response keeps its earlier value,
     * which is null if nothing has parsed.
     */
    protected void parseResults(XmlPullParser p) throws Exception
    {
        try
        {
            resultXml = p.getText();
            response = Akeychat.AttentionMessageManagementResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.AttentionMessageManagementResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
