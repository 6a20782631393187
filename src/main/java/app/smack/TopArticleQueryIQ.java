/*
 * Requests a range of top articles and decodes the server's answer. The paging constructor records
 * index and length and addresses a get from the current user's JID to the XMPP domain.
 * getIQChildElementBuilder packs both values into a Base64-encoded TopArticleQueryRequest under
 * "req". TopArticleQueryProvider builds replies with the no-argument constructor. Each text node
 * is decoded into a TopArticleQueryResponse, passed through IqResponseUtils.dealIqResponseParam
 * and exposed by getmResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * This class represent a iq used to query the top articles
 */

public class TopArticleQueryIQ extends BaseIQ {
    public static final String ELEMENTNAME = "toparticle";
    public static final String ElEMENTNAMESPACE = "http://akey.im/protocol/xmpp/iq/toparticle";

    private Akeychat.TopArticleQueryResponse response;

    private boolean isRequest;

    /**
     * Copied unchanged into the request's index and len fields; no range check is made here.
     */
    private long index;

    private long length;

    private String resultText;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest){
            Akeychat.TopArticleQueryRequest.Builder builder = Akeychat.TopArticleQueryRequest.newBuilder();
            builder.setIndex(index);
            builder.setLen(length);
            Akeychat.TopArticleQueryRequest request = builder.build();
            xml.optElement("req",Base64Codec.encodeBytes(request.toByteArray()));
        }else {
            // Reply copies write "result" only after some raw text has been parsed.
            if(resultText != null){
                xml.optElement("result",resultText);
            }
        }
        return xml;
    }

    public TopArticleQueryIQ(long index,long len){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // Requires UserManager to already hold a current user.
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.index = index;
        this.length = len;
        isRequest = true;
    }

    public TopArticleQueryIQ(){
        super(ELEMENTNAME,ElEMENTNAMESPACE);
    }

    public Akeychat.TopArticleQueryResponse getmResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // resultText is stored before decoding, so it keeps the raw text even when decoding
            // fails.
            resultText = parser.getText();
            response = Akeychat.TopArticleQueryResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.TopArticleQueryResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("QueryNewsIQ","encounter excp in parse results" + e.getMessage());
        }
    }

    public static class TopArticleQueryProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser xmlPullParser, int i) throws Exception {
            TopArticleQueryIQ topArticleQueryIQ = new TopArticleQueryIQ();
            boolean done = false;

            // Every text event before the toparticle end tag goes to parseResults; the last one
            // wins.
            while(!done) {
                int eventType = xmlPullParser.next();
                if(eventType == XmlPullParser.TEXT) {
                    topArticleQueryIQ.parseResults(xmlPullParser);
                } else if(eventType == XmlPullParser.END_TAG){
                    String name = xmlPullParser.getName();
                    if(name.equals(ELEMENTNAME)) {
                        done = true;
                    }
                }
            }

            return topArticleQueryIQ;
        }
    }

}
