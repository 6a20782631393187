/*
 * Requests a page of a channel's article history and decodes the protobuf reply. The
 * three-argument constructor addresses a get request from the current user's JID to the server
 * domain and stores the channel id, start index and page length. Serialization packs these values
 * into a Base64 "req" element. On receipt, the provider uses the no-argument constructor and feeds
 * every text event to parseResults, and the decoded reply becomes available through getmResponse.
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

public class ChannelArticleHistoryIQ extends AkeyBaseIQ {
    private String channelInnerId;
    private long len;
    private long index;
    private boolean isRequest;
    private Akeychat.ChannelArticleHistoryQueryResponse response;
    private String resultText;

    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder iqChildElementXmlStringBuilder) {
        // There are two branches: a request writes "req", while an instance built for incoming
        // data writes its raw received text back as "result", or nothing if no text has been
        // parsed yet.
        iqChildElementXmlStringBuilder.append(">");
        if (this.isRequest) {
            Akeychat.ChannelArticleHistoryQueryRequest.Builder builder = Akeychat.ChannelArticleHistoryQueryRequest.newBuilder();
            builder.setChannelInnerId(this.channelInnerId);
            // index and len are copied as given, with no range check, so zero or negative values
            // are sent unchanged.
            builder.setIndex(this.index);
            builder.setLen(this.len);
            String content = Base64Codec.encodeBytes(builder.build().toByteArray());
            iqChildElementXmlStringBuilder.optElement("req", content);
        } else if (this.resultText != null) {
            iqChildElementXmlStringBuilder.optElement("result", this.resultText);
        }

        return iqChildElementXmlStringBuilder;
    }

    public Akeychat.ChannelArticleHistoryQueryResponse getmResponse() {
        return this.response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            // The raw text is stored before decoding, so serialization can echo it even when
            // decoding then fails.
            this.resultText = parser.getText();
            this.response = Akeychat.ChannelArticleHistoryQueryResponse.parseFrom(Base64Codec.decode(this.resultText));
            this.response = (Akeychat.ChannelArticleHistoryQueryResponse) IqResponseUtils.dealIqResponseParam(this.response.getResult(), this.response);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, response keeps its earlier value, which is null if no text event has
            // decoded successfully.
            Log.w("QueryNewsIQ", "encounter excp in parse results" + e.getMessage());
        }

    }

    public ChannelArticleHistoryIQ(String channelInnerId, long index, long len) {
        super("channelarticlehistory", "http://akey.im/protocol/xmpp/iq/channelarticlehistory");
        this.setType(Type.get);
        this.setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        // getUserMe is called during construction, so a current user with a JID must already be
        // available.
        this.setFrom(UserManager.getInstance().getUserMe().getJID());
        this.channelInnerId = channelInnerId;
        this.index = index;
        this.len = len;
        this.isRequest = true;
    }

    public ChannelArticleHistoryIQ() {
        super("channelarticlehistory", "http://akey.im/protocol/xmpp/iq/channelarticlehistory");
    }

    public static class ChannelArticleHistoryProvider extends IQProvider {
        public ChannelArticleHistoryProvider() {
        }

        /**
         * Every text chunk before the closing "channelarticlehistory" tag is decoded.
         */
        public IQ parse(XmlPullParser parser, int i) throws Exception {
            ChannelArticleHistoryIQ iq = new ChannelArticleHistoryIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("channelarticlehistory")) {
                    done = true;
                }
            }

            return iq;
        }
    }
}
