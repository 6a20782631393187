/*
 * Asks the server to delete a directory by its numeric id, and keeps the protobuf reply. The
 * one-argument constructor makes a set IQ addressed to the configured XMPP domain. It marks the
 * instance as a request, so serialisation encodes a MiyunDirectoryDeleteRequest as Base64 in req.
 * The provider builds a plain instance, decodes each text node through parseResults, and stops at
 * the closing "miyundirectorydelete" tag. getResponse returns the result.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MiyunDirectoryDeleteIq extends AkeyBaseIQ {

    /**
     * Reply-side constructor. isRequest stays false, so serialising this instance writes the
     * result element.
     */
    public MiyunDirectoryDeleteIq() {
        super("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete");
    }

    private boolean isRequest;

    private long directoryId;

    private final String tag="MiYunDirectoryDelete";

    public MiyunDirectoryDeleteIq(long directoryId) {
        super("miyundirectorydelete", "http://akey.im/protocol/xmpp/iq/miyundirectorydelete");
        isRequest = true;
        // The id is sent as given; zero or negative values are not checked here.
        this.directoryId = directoryId;

        setType(IQ.Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            Akeychat.MiyunDirectoryDeleteRequest.Builder builder = Akeychat.MiyunDirectoryDeleteRequest.newBuilder();

            builder.setDirectoryId(directoryId);

            // The protobuf bytes are Base64-encoded so they can travel as XML text.
            xml.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        } else {
            xml.optElement("result", resultXml);
        }
        return xml;
    }

    public Akeychat.MiyunDirectoryDeleteResponse getResponse() {
        return response;
    }

    private String resultXml;
    private Akeychat.MiyunDirectoryDeleteResponse response;

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();
            response = Akeychat.MiyunDirectoryDeleteResponse.parseFrom(Base64Codec.decode(resultXml));
            // The decoded message and its result field go through
            // IqResponseUtils.dealIqResponseParam, and the cast return value replaces response. On
            // failure, only a stack trace is printed, and getResponse may return null.
            response = (Akeychat.MiyunDirectoryDeleteResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class MiyunDirectoryDeleteIqProvider extends IQProvider {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiyunDirectoryDeleteIq miyunDirectoryDeleteIq = new MiyunDirectoryDeleteIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    miyunDirectoryDeleteIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The loop runs until this element's own closing tag, parsing every text node
                    // met before it.
                    if (parser.getName().equals("miyundirectorydelete")) {
                        done = true;
                    }
                }
            }
            return miyunDirectoryDeleteIq;
        }
    }
}
