/*
 * Subscribes to a bot named by an inner id and holds the server's reply. The public constructor
 * makes a set IQ, takes its addresses from the given FromToPair and marks it as a request.
 * getIQChildElementBuilder then sends the inner id as a Base64 protobuf under "req".
 * SubscribeBotProvider creates reply instances through the private constructor and passes each
 * text node to parseResults. getResult and getmProtoResponse return the raw text and the decoded
 * response.
 */
package app.smack;

import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubscribeBotIQ extends AkeyBaseIQ
{
    private final String extensionName = "FollowBotIQ";

    private String result;

    /**
     * Final, so reply instances hold null; it is read only on the request path.
     */
    private final String innerId;

    Akeychat.SubscribeBotResponse response;

    /**
     * Left false by the private constructor, so reply instances serialize only "result", and only
     * when it is non-null.
     */
    private boolean isRequest;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's open start tag before the payload is appended.
        xml.append(">");
        if(isRequest){
            Akeychat.SubscribeBotRequest.Builder builder = Akeychat.SubscribeBotRequest.newBuilder();
            builder.setInnerId(innerId);
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            if(result!=null)
                xml.optElement("result",result);
        }
        return xml;
    }

    public String getResult()
    {
        return result;
    }
    public Akeychat.SubscribeBotResponse getmProtoResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser pp) throws Exception
    {
        try
        {
            result = pp.getText();
            Log.i(extensionName, "start parse result follow:" + result);
            response = Akeychat.SubscribeBotResponse.parseFrom(Base64Codec.decode(result));
            // The decoded response goes with its result field through
            // IqResponseUtils.dealIqResponseParam, which supplies the replacement.
            response = (Akeychat.SubscribeBotResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);

        }catch (Exception e){
            // Failures are logged as a warning only, with no stack trace; response keeps its
            // earlier value.
            Log.w(extensionName,"encounter excp in parse results"+e.getMessage());
        }
    }

    private SubscribeBotIQ() {
        // A null pair means no addresses are copied into reply instances.
        super(SubscribeBotProvider.ELEMENT, SubscribeBotProvider.NAMESPACE, null);
        this.innerId = null;
    }

    public SubscribeBotIQ(String innerId, FromToPair fromToPair)
    {
        super(SubscribeBotProvider.ELEMENT, SubscribeBotProvider.NAMESPACE, fromToPair);
        setType(Type.set);
        this.innerId = innerId;
        isRequest = true;
    }


    public static class SubscribeBotProvider extends IQProvider
    {
        private static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/subscribebot";
        private static final String ELEMENT = "subscribebot";
        @Override
        public IQ parse(XmlPullParser x, int depth) throws Exception
        {
            SubscribeBotIQ msg = new SubscribeBotIQ();
            boolean done = false;
            while(!done)
            {
                int eventType = x.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    msg.parseResults(x);
                }
                else if((eventType == XmlPullParser.END_TAG) && x.getName().equals(ELEMENT))
                {
                    done = true;
                }
            }

            return msg;
        }
    }

}
