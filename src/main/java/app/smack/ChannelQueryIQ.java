/*
 * Builds the channel-query IQ sent to the server and decodes its reply. The key-and-type
 * constructor makes a get request from the current user's JID to the XMPP domain, carrying a
 * Base64-encoded protobuf ChannelQueryRequest in a "req" child. ChannelQueryProvider builds
 * replies with the no-argument constructor, which leaves isRequest false. Each text node of a
 * reply is decoded into a ChannelQueryResponse, passed through IqResponseUtils.dealIqResponseParam
 * and then read through getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class represent a iq used to query the channel
 * 公众号查询
 */

public class ChannelQueryIQ  extends BaseIQ {
    public static final String ELEMENTNAME = "querychannel";
    public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/querychannel";

    /**
     * Null until a reply text is decoded; if decoding throws, the field keeps what it held before.
     */
    private Akeychat.ChannelQueryResponse response;

    private boolean isRequest;

    private String searchKey;

    private String resultText;

    Akeychat.ChannelQueryRequestType queryType;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            Akeychat.ChannelQueryRequest.Builder builder = Akeychat.ChannelQueryRequest.newBuilder();
            String filter = searchKey;
            // A null or empty key becomes "" because protobuf builder setters throw on null.
            if(TextUtils.isEmpty(filter)){
                Log.i("QueryChannelIQ","we set null search key");
                filter = "";
            }
            builder.setFilter(filter);
            builder.setQueryType(queryType);
            Akeychat.ChannelQueryRequest request = builder.build();
            xml.optElement("req",Base64Codec.encodeBytes(request.toByteArray()));
        }else {
             // On a parsed reply the raw Base64 text is written back as "result"; with no text, no
             // child follows.
             if(resultText != null){
                xml.optElement("result",resultText);
            }
        }
        return xml;
    }

    /**
     * Reads the server domain and the current user from the managers, so both must be set up
     * before a request is built.
     */
    public ChannelQueryIQ(String key,Akeychat.ChannelQueryRequestType type){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        searchKey = key;
        queryType = type;
        isRequest = true;
    }

    public ChannelQueryIQ(){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
    }

    public Akeychat.ChannelQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = Akeychat.ChannelQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.ChannelQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryChannelIQ","encounter excp in parse results" + e.getMessage());
        }
    }

    public static class ChannelQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser xmlPullParser, int i) throws Exception {
            ChannelQueryIQ channelQueryIQ = new ChannelQueryIQ();
            boolean done = false;

            // Every text event before the querychannel end tag is handed to parseResults, so the
            // last text node decides the stored response.
            while(!done) {
                int eventType = xmlPullParser.next();
                if(eventType == XmlPullParser.TEXT) {
                    channelQueryIQ.parseResults(xmlPullParser);
                } else if(eventType == XmlPullParser.END_TAG){
                    String name = xmlPullParser.getName();
                    if(name.equals(ELEMENTNAME)) {
                        done = true;
                    }
                }
            }

            return channelQueryIQ;
        }
    }

}
