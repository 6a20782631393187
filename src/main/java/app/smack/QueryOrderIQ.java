/*
 * Builds and parses the queryorder get IQ. The one-argument constructor marks an outgoing request
 * to the server domain, and serialization writes a QueryOrderRequest protobuf, encoded with
 * Base64Codec, in a req element. The nested provider creates a reply instance with the no-argument
 * constructor and hands each text node to parseResults. parseResults decodes the response that
 * getmResponse exposes.
 */
package app.smack;

import com.asim.protobuf.Akeychat;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryOrderIQ extends AkeyBaseIQ
{
    private final String TAG = QueryOrderIQ.class.getSimpleName();
    public QueryOrderIQ(){super("queryorder", "http://messenger.example/protocol/xmpp/iq/queryorder");}
    private Akeychat.QueryOrderResponse response;
    private boolean request;
    private String resultXml;
    /**
     * Marks the instance as an outgoing request; the request protobuf has no fields set, so every
     * query built here is identical.
     */
    public QueryOrderIQ(String param){
        super("queryorder", "http://messenger.example/protocol/xmpp/iq/queryorder");
        request = true;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iq)
    {
        iq.append(">");
        if(request)
        {
            Akeychat.QueryOrderRequest.Builder builder = Akeychat.QueryOrderRequest.newBuilder();
            iq.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }
        else
        {
            // Reply instances echo back the raw text last passed to parseResults.
            iq.optElement("result", resultXml);
        }
        return iq;
    }

    public static class QueryOrderProvider extends IQProvider
    {
        @Override
        public IQ parse(XmlPullParser parser, int depth) throws Exception
        {
            QueryOrderIQ iq = new QueryOrderIQ();
            boolean done = false;
            // Reads until the closing queryorder tag, handing every text node in between to
            // parseResults.
            while(!done)
            {
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT)
                {
                    iq.parseResults(parser);
                }
                else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("queryorder"))
                {
                    done = true;
                }
            }
            return iq;
        }
    }

    public Akeychat.QueryOrderResponse getmResponse()
    {
        return this.response;
    }

    /**
     * Decodes the text with Base64Codec into the response, then replaces it with the return of
     * IqResponseUtils.dealIqResponseParam on its result field. Exceptions are printed and
     * swallowed, leaving response unchanged.
     */
    protected void parseResults(XmlPullParser p) throws Exception
    {
        try
        {
            resultXml = p.getText();
            response = Akeychat.QueryOrderResponse.parseFrom(Base64Codec.decode(resultXml));
            response = (Akeychat.QueryOrderResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
