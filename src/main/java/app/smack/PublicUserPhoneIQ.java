/*
 * Searches public users by phone number, one page at a time, and turns the answer into User
 * objects. The public constructor builds a get from the current user to the server domain. Its
 * <req> holds a Base64 PublicUserGetWithPhoneRequest with the number, page index, page length and,
 * when given, the region. The provider creates a reply and reads until the closing
 * get_publicuser_with_phone tag. parseResults records the total count and converts each
 * StrangerInfo through UserManager, and getPublicUsers later renames those users once if the
 * sender and recipient domains differ.
 */
package app.smack;

import ak.im.module.User;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import codec.Base64Codec;

public class PublicUserPhoneIQ extends AkeyBaseIQ {

    private List<User> publicUsers;
    /**
     * Set once getPublicUsers has applied the cross-domain rename, so repeated calls do not append
     * the suffix again.
     */
    private boolean publicUsersRewritten;
    private String resultXml;

    private int pageIndex;
    private int pageLength;
    private boolean isQuery;
    private String phone;
    private String region;
    private Akeychat.PublicUserGetResponse publicUserResponse;
    /**
     * Returns null for a null entry. Otherwise the stranger is generated with the domain this IQ's
     * from address has at parse time.
     */
    private User toUser(Akeychat.StrangerInfo info){
        if(info == null){
            Log.w("QueryPublicUserWithPhone","info is null");
            return null;
        }
        return UserManager.getInstance().generateAStranger(info,getFrom().getDomain().toString());
    }

    /**
     * Copied from the response, and stays 0 when parsing fails before that point.
     */
    private long totalCount; // total number of matching users

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if (isQuery) {
            Akeychat.PublicUserGetWithPhoneRequest.Builder b = Akeychat.PublicUserGetWithPhoneRequest.newBuilder();
            b.setNn(phone);
            b.setIndex(pageIndex);
            b.setLen(pageLength);
            // The region is added only when non-empty, so null and an empty string both leave it
            // out of the request.
            if(!TextUtils.isEmpty(region)) {
                b.setCcc(region);
            }
            Log.i("QueryPublicUserWithPhone", ",start:" + pageIndex + ",offset:" + pageLength + ",phone:" + phone + ",region:" + region);
            xml.optElement("req", Base64Codec.encodeBytes(b.build().toByteArray()));
        } else {
            if (resultXml != null) {
                xml.optElement("result", resultXml);
            }
        }
        return xml;
    }

    public List<User> getPublicUsers() {
        // Example: for a reply from domain D to domain E, user alice becomes JID alice@D and name
        // alice#N, where N is the server ID that AppConfigManager maps to D. Nothing changes when
        // both domains match or when no users were parsed, and in those cases the flag stays
        // false.
        if(!publicUsersRewritten&&!getFrom().getDomain().toString().equals(getTo().getDomain().toString())&&publicUsers!=null) {
            publicUsersRewritten = true;
            String feedbackServerDomain = getFrom().getDomain().toString();
            for(User u:publicUsers){
                u.setJID(u.getName()+"@"+feedbackServerDomain);
                u.setName(u.getName()+"#"+ AppConfigManager.getInstance().getServerIdByDomain(feedbackServerDomain));
            }
        }
        return publicUsers;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public static class PublicUserPhoneIQProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            PublicUserPhoneIQ iq = new PublicUserPhoneIQ();
            boolean done = false;

            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.TEXT) {
                    // parse the text node containing the result.
                    iq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("get_publicuser_with_phone")) {
                        done = true;
                    }
                }
            }
            return iq;
        }
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultXml = parser.getText();//<result/>内包含base64编码的protobuffer
            publicUserResponse = Akeychat.PublicUserGetResponse.parseFrom(Base64Codec.decode(resultXml));
            publicUserResponse = (Akeychat.PublicUserGetResponse) IqResponseUtils.dealIqResponseParam(publicUserResponse.getResult(),publicUserResponse);
            Log.i("QueryPublicUserWithPhone", "parse public user :" + publicUserResponse.toString());

            List<Akeychat.StrangerInfo> pus = publicUserResponse.getPublicUserListList();
            totalCount = publicUserResponse.getTotalCount();

            User user;
            for (Akeychat.StrangerInfo pu : pus) {
                if(pu!=null) {
                    user = toUser(pu);
                    // if there is public users
                    if (null == publicUsers) {
                        publicUsers = new ArrayList<>();
                    }
                    if(user!=null) {
                        publicUsers.add(user);
                    }else{
                        Log.w("QueryPublicUserWithPhone","user is null:"+pu.toString());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public PublicUserPhoneIQ(String phone, String region, int pageIndex, int pageLength) {
        super("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone");
        //调用父类设置
        setType(Type.get);
        setFrom(UserManager.getInstance().getUserMe().getJID());
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        this.phone = phone;
        this.region = region;
        this.pageIndex = pageIndex;
        this.pageLength = pageLength;
        isQuery = true;
    }

    /**
     * Reply instance for the provider. From and to are set here so that toUser has a sender domain
     * to read while parsing.
     */
    private PublicUserPhoneIQ() {
        super("get_publicuser_with_phone", "http://akey.im/protocol/xmpp/iq/get_publicuser_with_phone");
        //调用父类设置
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        isQuery = false;
    }

}
