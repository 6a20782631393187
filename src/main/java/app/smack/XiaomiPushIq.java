package app.smack;

import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import ak.push.AKPushManager;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import codec.Base64Codec;

/**
 * Tells the server about this device's push: the register form (set) registers or cancels the
 * push token of the push platform (PushRegisterRequest: register, push_type, reg_id, feedback);
 * the status form (set, namespace "#status") says whether the user is in the app (chat: the
 * server stops pushing) or away (it pushes again) (PushOnlineStatusRequest). The req element holds
 * the Base64 protobuf; the reply's result decodes to PushRegisterResponse.
 */
public class XiaomiPushIq extends AkeyBaseIQ {
    public static final String ELEMENT = "xiaomipush";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/xiaomipush";
    public static final String NAMESPACE_STATUS = NAMESPACE + "#status";
    private static final String TAG = "XiaomiPushIq";

    private boolean isRequest;
    private boolean statusForm;
    private boolean register;
    private String pushType;
    private boolean feedback;
    private boolean chat;
    private String resultText;
    private Akeychat.PushRegisterResponse response;

    /**
     * Registers (register true) or cancels the push token of the platform pushType.
     */
    public XiaomiPushIq(boolean register, String pushType) {
        super(ELEMENT, NAMESPACE, UserManager.getIQFromTo());
        setType(IQ.Type.set);
        this.register = register;
        this.pushType = pushType;
        this.isRequest = true;
    }

    /**
     * The status form: chat true while the user is in the app, false when away.
     */
    public XiaomiPushIq(boolean chat) {
        super(ELEMENT, NAMESPACE_STATUS, UserManager.getIQFromTo());
        setType(IQ.Type.set);
        this.chat = chat;
        this.statusForm = true;
        this.isRequest = true;
    }

    public XiaomiPushIq() {
        super(ELEMENT, NAMESPACE);
    }

    public boolean getFeedback() {
        return feedback;
    }

    /** Whether the server should answer the registration (the app asked for it explicitly). */
    public void setFeedback(boolean feedback) {
        this.feedback = feedback;
    }

    public Akeychat.PushRegisterResponse getmResponse() {
        return response;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            byte[] req;
            if (statusForm) {
                req = Akeychat.PushOnlineStatusRequest.newBuilder().setChat(chat).build().toByteArray();
            } else {
                Akeychat.PushRegisterRequest.Builder b = Akeychat.PushRegisterRequest.newBuilder();
                b.setRegister(register);
                b.setPushType(pushType == null ? "" : pushType);
                String regId = AKPushManager.Companion.getInstance().obtainId();
                b.setRegId(regId == null ? "" : regId);
                b.setFeedback(feedback);
                req = b.build().toByteArray();
            }
            xml.optElement("req", Base64Codec.encodeBytes(req));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            resultText = parser.getText();
            response = Akeychat.PushRegisterResponse.parseFrom(Base64Codec.decode(resultText));
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class XiaomiPushIqProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            XiaomiPushIq iq = new XiaomiPushIq();
            boolean done = false;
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
