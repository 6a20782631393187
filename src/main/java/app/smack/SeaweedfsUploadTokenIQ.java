/*
 * Serves both directions of one IQ. The five-argument constructor builds an outgoing get whose
 * child carries the request as Base64 protobuf in a req element. The provider creates an empty
 * instance and passes every text event up to the closing seaweedfsuploadtoken tag to parseResults.
 * parseResults decodes that text into the response and runs it through
 * IqResponseUtils.dealIqResponseParam. isRequest decides which form getIQChildElementBuilder
 * writes.
 */
package app.smack;

import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import codec.Base64Codec;

/**
 * Asks for a seaweedfs upload token for a chat attachment (get; req: GetSeaweedfsUploadTokenRequest
 * with the file extension, size, chat type and attachment type); the reply's result decodes to
 * GetSeaweedfsUploadTokenResponse (file id and chunks).
 */
public class SeaweedfsUploadTokenIQ extends AkeyBaseIQ {
    public static final String ELEMENT = "seaweedfsuploadtoken";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/seaweedfsuploadtoken";
    private static final String TAG = "SeaweedfsUploadTokenIQ";

    private String ext;
    private long size;
    private Akeychat.ChatType chatType;
    private int attType;
    /**
     * True only for instances made by the request constructor; parsed replies keep false and echo
     * their result text instead.
     */
    private boolean isRequest;
    private String resultText;
    private Akeychat.GetSeaweedfsUploadTokenResponse response;

    public SeaweedfsUploadTokenIQ(String ext, long size, Akeychat.ChatType chatType, int attType, FromToPair pair) {
        super(ELEMENT, NAMESPACE, pair);
        setType(IQ.Type.get);
        this.ext = ext;
        this.size = size;
        this.chatType = chatType;
        this.attType = attType;
        this.isRequest = true;
    }

    public SeaweedfsUploadTokenIQ() {
        super(ELEMENT, NAMESPACE);
    }

    public Akeychat.GetSeaweedfsUploadTokenResponse getmResponse() {
        return response;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the child's opening tag before its content is appended.
        xml.append(">");
        if (isRequest) {
            Akeychat.GetSeaweedfsUploadTokenRequest.Builder b = Akeychat.GetSeaweedfsUploadTokenRequest.newBuilder();
            // A null extension is sent as an empty string, because protobuf string setters reject
            // null.
            b.setExt(ext == null ? "" : ext);
            b.setSize(size);
            // With no chat type the field keeps its protobuf default.
            if (chatType != null) {
                b.setChatType(chatType);
            }
            b.setAttType(attType);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // resultText is set before decoding, so bad Base64 or protobuf leaves resultText
            // filled while response keeps its earlier value, null at first.
            resultText = parser.getText();
            response = Akeychat.GetSeaweedfsUploadTokenResponse.parseFrom(Base64Codec.decode(resultText));
            response = (Akeychat.GetSeaweedfsUploadTokenResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class SeaweedfsUploadTokenIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            SeaweedfsUploadTokenIQ iq = new SeaweedfsUploadTokenIQ();
            boolean done = false;
            // Text at any depth inside the element is handed to parseResults; the loop ends at the
            // first end tag named seaweedfsuploadtoken.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG && ELEMENT.equals(parser.getName())) {
                    done = true;
                }
            }
            return iq;
        }
    }
}
