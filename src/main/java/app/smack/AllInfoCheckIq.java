/*
 * Builds the request that asks the server for a sync check of selected info categories, and reads
 * the reply back into a protobuf response. A caller passes a SparseBooleanArray of category flags
 * to the public constructor. getIQChildElementBuilder packs those flags into an
 * AllInfoCheckRequest and sends it Base64-encoded in a req element. On the way back, the provider
 * creates an instance through the private constructor. It feeds each text node to parseResults,
 * which decodes the Base64 text into the protobuf reply that getmAllCheckResponse returns.
 */
package app.smack;

import ak.im.utils.Log;

import android.util.SparseBooleanArray;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AllInfoCheckIq extends AkeyBaseIQ {


    /**
     * Reads the reply child element until its closing "allinfocheck" tag. Every text node inside
     * it is handed to parseResults, so the last one that decodes wins.
     */
    public static class AllInfoCheckIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            AllInfoCheckIq iq = new AllInfoCheckIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("allinfocheck")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    /**
     * Only the public constructor sets this to true. The provider's reply instance keeps false, so
     * serialising it writes the result branch.
     */
    private boolean isRequest;

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child element's start tag before the payload elements are appended.
        xml.append(">");
        Akeychat.AllInfoCheckRequest.Builder builder = Akeychat.AllInfoCheckRequest.newBuilder();
        // infoFlags is null on the provider's instance. In that case the builder stays empty, but
        // it is not sent, because isRequest is false there too.
        if (infoFlags != null)
        {
            // 将提交信息自身的description 传递到服务器
            builder.setFileDescriptorProto(Akeychat.getDescriptor().toProto().toByteString());
            for (int i = 0; i< infoFlags.size(); i++) {
                // Keys 1 to 5 each map to one boolean request field, and any other key is skipped.
                // For example, {1:true, 4:false} sets publicInfo to true and friends to false, and
                // the other three fields keep their protobuf defaults.
                switch (infoFlags.keyAt(i)) {
                    case 1:
                        builder.setPublicInfo(infoFlags.get(infoFlags.keyAt(i)));
                        break;
                    case 2:
                        builder.setPrivateInfo(infoFlags.get(infoFlags.keyAt(i)));
                        break;
                    case 3:
                        builder.setAkeyXiaomiInfo(infoFlags.get(infoFlags.keyAt(i)));
                        break;
                    case 4:
                        builder.setFriends(infoFlags.get(infoFlags.keyAt(i)));
                        break;
                    case 5:
                        builder.setMucrooms(infoFlags.get(infoFlags.keyAt(i)));
                        break;
                }
            }
        }

        // The request form carries the encoded protobuf. The reply form echoes the raw Base64 text
        // kept by parseResults.
        if (isRequest) {
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    /**
     * Parse failures are logged together with the raw text. getmAllCheckResponse() then returns
     * null.
     */
    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            Akeychat.AllInfoCheckResponse parsed = Akeychat.AllInfoCheckResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded message and its result field go through
            // IqResponseUtils.dealIqResponseParam, and whatever comes back is cast and stored. If
            // the decode or the cast throws, response keeps its earlier value.
            response = (Akeychat.AllInfoCheckResponse) IqResponseUtils.dealIqResponseParam(parsed.getResult(),parsed);
            Log.i(TAG, "we get result:" + response.toString());
        }catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encounter exception when parse result:" + resultXml);
        }
    }

    private Akeychat.AllInfoCheckResponse response;
    private String resultXml;
    private SparseBooleanArray infoFlags;
    private static final String TAG = "i";

    public Akeychat.AllInfoCheckResponse getmAllCheckResponse() {
        return response;
    }

    /**
     * Used only by the provider, and it is created without a from/to pair.
     */
    private AllInfoCheckIq() {
        super("allinfocheck", "http://akey.im/protocol/xmpp/iq/allinfocheck", null);
    }

    public AllInfoCheckIq(SparseBooleanArray infoFlags, FromToPair fromToPair){
        super("allinfocheck", "http://akey.im/protocol/xmpp/iq/allinfocheck", fromToPair);
        // A null flag set is rejected here, so the request branch always has flags to send.
        if (infoFlags == null)
            throw new IllegalArgumentException("sync info shouldnot be null");
        this.isRequest = true;
        this.infoFlags = infoFlags;

        this.setType(IQ.Type.get);
    }
}
