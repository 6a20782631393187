/*
 * Sends a set IQ asking the server to create a directory with a given name, encoded as a Base64
 * protobuf in a "req" element, and decodes the server's Base64 protobuf reply. The two-argument
 * constructor builds the request and targets the configured XMPP domain. The nested provider
 * builds a reply instance through the no-argument constructor and feeds its text events to
 * parseResults. Reply instances write the raw received text back as a "result" element when
 * serialised.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class MiyunDirectoryCreateIq extends AkeyBaseIQ {
    private boolean isRequest;
    private final String tag = MiyunDirectoryCreateIq.class.getSimpleName();
    private String name;
    private long createTime;
    private String resultText;
    private Akeychat.MiyunDirectoryCreateResponse response;
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.MiyunDirectoryCreateRequest.Builder build=Akeychat.MiyunDirectoryCreateRequest.newBuilder();
            // Only the name goes into the protobuf request.
            build.setName(name);
            String req=Base64Codec.encodeBytes(build.build().toByteArray());
            xml.optElement("req" , req);

        }else{
            // Reply instances echo the raw Base64 text that was received, or a null value if no
            // text arrived.
            xml.optElement("result", resultText);
        }

        return xml;
    }
    public Akeychat.MiyunDirectoryCreateResponse getResponse() {
        return response;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {

        try{
            resultText = parser.getText();
            byte[] res = Base64Codec.decode(resultText);
            response = Akeychat.MiyunDirectoryCreateResponse.parseFrom(res);
            // The decoded response passes through IqResponseUtils.dealIqResponseParam together
            // with its result field, and the returned object replaces it after a cast.
            response=(Akeychat.MiyunDirectoryCreateResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        }catch(Exception e){
            // A failed decode keeps the previous response, which is null on a fresh instance,
            // while resultText already holds the raw text.
            e.printStackTrace();
        }
    }

    public MiyunDirectoryCreateIq() {
        super("miyundirectorycreate","http://akey.im/protocol/xmpp/iq/miyundirectorycreate");

    }
    public MiyunDirectoryCreateIq(String name , long createTime){
        this();
        isRequest = true;
        this.name = name;
        this.createTime = createTime;
        this.setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
    public static class MiyunDirectoryCreateIqProvider extends  IQProvider{

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            IQ iq = new MiyunDirectoryCreateIq();

            boolean done = false;
            // The loop ends only at the closing miyundirectorycreate tag, and each text event
            // before it overwrites the parsed response.
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    ((MiyunDirectoryCreateIq) iq).parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("miyundirectorycreate")) {
                        done = true;
                        break;
                    }
                }
            }
            return iq;
        }
    }
}
