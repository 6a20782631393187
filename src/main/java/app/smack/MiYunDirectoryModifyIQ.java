/*
 * Represents the "miyundirectorymodify" IQ that gives a directory, identified by its numeric id, a
 * new name; request and reply are both carried as Base64-encoded protobuf. The two-argument
 * constructor builds a set request addressed to the server's XMPP domain. The no-argument
 * constructor is what MiYunDirectoryModifyProvider uses to collect the reply. The provider hands
 * each text node inside the element to parseResults, and getResponse returns the decoded
 * MiyunDirectoryModifyResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 秘云文件夹修改的类
 */

public class MiYunDirectoryModifyIQ extends AkeyBaseIQ {
    private final String logTag = "MiYunDirectoryModify";
    private Akeychat.MiyunDirectoryModifyResponse response;
    private String  directoryName;
    private long directoryId;
    /**
     * True only with the two-argument constructor; it selects "req" or "result" output.
     */
    private boolean isRequest;
    private String resultText;
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            final Akeychat.MiyunDirectoryModifyRequest.Builder builder = Akeychat.MiyunDirectoryModifyRequest.newBuilder();
            builder.setName(directoryName);
            builder.setDirectoryId(directoryId);
            Akeychat.MiyunDirectoryModifyRequest request = builder.build();
            // The request message is serialized to protobuf bytes and sent as Base64 in a "req"
            // element.
            xml.optElement("req", Base64Codec.encodeBytes(request.toByteArray()));
        }else {
            xml.optElement("result",resultText);
        }
        return xml;
    }

    /**
     * 获取response
     * @return 返回response
     */
    public Akeychat.MiyunDirectoryModifyResponse getResponse() {
        return response;
    }

    /**
     * 设置结果
     */
    protected void parseResults(XmlPullParser xpp) throws Exception {
        try {
            final String  responseBase64 = xpp.getText();
            // resultText is assigned inside the call, before decoding, so it holds the raw text
            // even if decoding throws.
            response = Akeychat.MiyunDirectoryModifyResponse.parseFrom(Base64Codec.decode(resultText = responseBase64));
            // The decoded reply goes through IqResponseUtils.dealIqResponseParam together with its
            // result field, and the returned object becomes the stored response.
            response = (Akeychat.MiyunDirectoryModifyResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
        }catch (Exception e){
            // Failures are only printed; response stays null on a fresh instance.
            e.printStackTrace();
        }
    }

    /**
     * 构造函数
     */
    public MiYunDirectoryModifyIQ() {
        // Sets neither type nor recipient and leaves isRequest false, so it suits parsed replies
        // only.
        super("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify");
    }

    /**
     * 构造函数
     */
    public MiYunDirectoryModifyIQ(String directoryName, long directoryId) {
        super("miyundirectorymodify", "http://akey.im/protocol/xmpp/iq/miyundirectorymodify");
        isRequest = true;
        this.directoryName = directoryName;
        this.directoryId = directoryId;
        setType(Type.set);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }

    public static class MiYunDirectoryModifyProvider extends IQProvider{
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            MiYunDirectoryModifyIQ iq = new MiYunDirectoryModifyIQ();
            boolean done = false;
            while(!done){
                int eventType = parser.next();
                if(eventType == XmlPullParser.TEXT){
                    iq.parseResults(parser);
                }else if(eventType == XmlPullParser.END_TAG && parser.getName().equals("miyundirectorymodify")){
                    done = true;
                }
            }
            return iq;
        }
    }
}
