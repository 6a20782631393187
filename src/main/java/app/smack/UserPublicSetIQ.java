/*
 * Serves both directions of the public-info update. The four-argument constructor builds an
 * outgoing set whose req element is a Base64 UserPublicSetRequest filled from the User. The
 * provider fills a no-arg instance from each text event up to the closing userpublicset tag.
 * parseResults turns that text into the response via IqResponseUtils.dealIqResponseParam.
 * isRequest chooses which form is serialized.
 */
package app.smack;

import ak.im.module.User;
import ak.im.utils.Log;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import codec.Base64Codec;

/**
 * Sets the user's public info on the server (set; req: UserPublicSetRequest with the update type
 * and the user's public fields); the reply's result decodes to UserPublicSetResponse, whose
 * versioncode is the new version of the info.
 */
public class UserPublicSetIQ extends AkeyBaseIQ {
    public static final String ELEMENT = "userpublicset";
    public static final String NAMESPACE = "http://akey.im/protocol/xmpp/iq/userprop#publicset";
    private static final String TAG = "UserPublicSetIQ";

    private User user;
    private int updateType;
    private String extra;
    /**
     * Set only by the request constructor, so an instance built by the provider writes its result
     * text and not a request.
     */
    private boolean isRequest;
    private String resultText;
    private Akeychat.UserPublicSetResponse response;

    public UserPublicSetIQ(User user, int updateType, String extra, FromToPair pair) {
        super(ELEMENT, NAMESPACE, pair);
        setType(IQ.Type.set);
        this.user = user;
        this.updateType = updateType;
        this.extra = extra;
        this.isRequest = true;
    }

    public UserPublicSetIQ() {
        super(ELEMENT, NAMESPACE);
    }

    public Akeychat.UserPublicSetResponse getmResponse() {
        return response;
    }

    /**
     * Protobuf string setters reject null, so absent user fields are sent as empty strings.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isRequest) {
            // Every public field is copied from the user whatever the update type, so the request
            // form needs a non-null user.
            Akeychat.UserPublicSetRequest.Builder b = Akeychat.UserPublicSetRequest.newBuilder();
            b.setUpdateType(updateType);
            b.setNickname(orEmpty(user.getNickName()));
            b.setGender(orEmpty(user.getGender()));
            b.setRegion(orEmpty(user.getRegion()));
            b.setEmail(orEmpty(user.getEmailAddress()));
            b.setAvatarThumb(orEmpty(user.getHeadImgThumb()));
            b.setAvatarOrigin(orEmpty(user.getHeadImgOrignal()));
            b.setShowPhoneNumber(user.isShowPhoneNumber());
            b.setScreenshotPunish(user.isScreenShotPunish());
            // Without extra the field stays at its protobuf default.
            if (extra != null) {
                b.setExtra(extra);
            }
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else if (resultText != null) {
            xml.optElement("result", resultText);
        }
        return xml;
    }

    protected void parseResults(XmlPullParser parser) {
        try {
            // If decoding fails, the warning is logged and resultText stays set while response
            // keeps its earlier value, null at first.
            resultText = parser.getText();
            response = Akeychat.UserPublicSetResponse.parseFrom(Base64Codec.decode(resultText));
            // The decoded message goes with its result field to dealIqResponseParam, and what that
            // returns replaces the response.
            response = (Akeychat.UserPublicSetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(), response);
        } catch (Exception e) {
            Log.w(TAG, "encounter excp in parse results" + e.getMessage());
        }
    }

    public static class UserPublicSetIQProvider extends IQProvider<IQ> {
        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            UserPublicSetIQ iq = new UserPublicSetIQ();
            boolean done = false;
            // Text at any depth is decoded, and the loop stops at the first end tag named
            // userpublicset.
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
