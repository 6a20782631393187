/*
 * Searches bots with a get IQ whose "req" element holds a Base64 protobuf with a filter string and
 * a query type, and decodes the server's Base64 protobuf reply. The three-argument constructor
 * builds the request and sets isRequest. The nested provider builds a reply instance with the
 * no-argument constructor and passes text events to parseResults. Reply instances write the raw
 * received text back as a "result" element, and only when text was received.
 */
package app.smack;

import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class QueryBotIq extends AkeyBaseIQ{
    private String searchKey;
    private String resultText;
    /**
     * This is passed unchanged to the protobuf builder, whose setters reject null, so a request
     * needs a non-null query type.
     */
    Akeychat.BotQueryRequestType queryType;
    private Akeychat.BotQueryResponse response;

    private boolean isRequest;

    public QueryBotIq(String searchKey, Akeychat.BotQueryRequestType requestType,FromToPair pair){
        super("querybot", "http://akey.im/protocol/xmpp/iq/querybot", pair);
        this.setType(IQ.Type.get);
        this.searchKey = searchKey;
        this.queryType = requestType;
        this.isRequest = true;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(final IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.BotQueryRequest.Builder b_= Akeychat.BotQueryRequest.newBuilder();
            String keyWord;
            // A null or empty key is sent as the empty string, because protobuf string setters
            // throw on null.
            if(TextUtils.isEmpty(searchKey)){
                Log.i("QueryBotIQ","we set null search key");
                keyWord = "";
            }else{
                keyWord = searchKey;
            }
            b_.setFilter(keyWord);
            b_.setQueryType(queryType);
            String req= Base64Codec.encodeBytes(b_.build().toByteArray());
            xml.optElement("req",req);
        }else{
            // A reply instance with no received text writes nothing after the closing ">".
            if(this.resultText != null){
                xml.optElement("result",resultText);
            }
        }
        return xml;
    }

    public Akeychat.BotQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText=parser.getText();
            byte[] message = Base64Codec.decode(resultText);
            response = Akeychat.BotQueryResponse.parseFrom(message);
            // The decoded response and its result field pass through
            // IqResponseUtils.dealIqResponseParam, and the cast return value replaces the stored
            // response.
            response = (Akeychat.BotQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            // On failure the response keeps its previous value, null on a fresh instance, and the
            // warning log carries the exception message.
            e.printStackTrace();
            Log.w("QueryBotIQ", "encounter excp in parse results" + e.getMessage());
        }
    }

    public QueryBotIq() {
        super("querybot", "http://akey.im/protocol/xmpp/iq/querybot", null);
    }
    public static class QueryBotIqProvider  extends  IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            IQ g = new QueryBotIq();

            boolean done = false;
            // The loop ends only at the closing querybot tag, and every text event before it
            // overwrites the parsed response.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((QueryBotIq) g).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("querybot")) {
                        done = true;
                        break;
                    }
                }
            }
            return g;
        }
    }
}
