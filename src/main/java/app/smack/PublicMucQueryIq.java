/*
 * Builds and parses the paged search for public multi-user chat rooms. The public constructor
 * captures a filter, a start index, a page length and a switch flag, and getIQChildElementBuilder
 * packs them into a Base64 PublicMucGetRequest. The nested provider creates a reply instance with
 * the private constructor and passes each text node inside the publicmuc element to parseResults.
 * When the return code is 0, parseResults turns every listed room into a Group with its owner and
 * membership flag, collecting them in publicGroups alongside the server's totalCount.
 */
package app.smack;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.Log;

import android.text.TextUtils;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat.MucroomBasicSearchInfo;
import com.asim.protobuf.Akeychat.PublicMucGetRequest;
import com.asim.protobuf.Akeychat.PublicMucGetResponse;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PublicMucQueryIq extends AkeyBaseIQ {
    private final String tag = "QueryPublicGroupExtension";
    //请求参数
    private boolean isRequest;
    private final String searchKey;

    private int index;
    private int length;
    private final boolean checkPublicSwitch;

    //结果参数
    private String resultText;
    private PublicMucGetResponse response;
    private List<Group> publicGroups;
    private long totalCount;

    /**
     * index and length go into the request unchanged. The constructor also reads the server domain
     * and the current user's JID, so both managers must be ready first.
     */
    public PublicMucQueryIq(String searchKey,int index,int length,boolean checkPublicSwitch){
        super("publicmuc", "http://chatserver.example/protocol/xmpp/iq/publicmuc");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.searchKey = searchKey;
        this.index = index;
        this.length = length;
        isRequest = true;
        this.checkPublicSwitch = checkPublicSwitch;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        if(isRequest) {
            PublicMucGetRequest.Builder builder = PublicMucGetRequest.newBuilder();
            String tSearchKey = searchKey;
            // A null or empty key is sent as an empty filter, and every key is trimmed, so "  abc
            // " is sent as "abc".
            if(TextUtils.isEmpty(tSearchKey)){
                Log.i(tag,"we set null search key");
                tSearchKey = "";
            }
            builder.setFilter(tSearchKey.trim());
            builder.setCheckPublicSwitch(checkPublicSwitch);
            builder.setIndex(index);
            builder.setLen(length);
            buf.optElement("req", Base64Codec.encodeBytes(builder.build().toByteArray()));
        }else{
            if(resultText != null) {
                buf.optElement("result", resultText);
            }
        }
        return buf;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public List<Group> getmPublicGroups() {
        return publicGroups;
    }

    protected void parseResults(XmlPullParser parser) throws Exception {
        try {
            resultText = parser.getText();
            response = PublicMucGetResponse.parseFrom(Base64Codec.decode(resultText));
            response = (PublicMucGetResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);

            // A null response or a nonzero return code leaves publicGroups null and totalCount 0
            // on a fresh instance.
            if(response != null && response.getResult().getReturnCode() == 0){
                // The list is created lazily and only ever appended to, so several text nodes
                // would add their rooms to the same list.
                if(publicGroups == null){
                    publicGroups = new ArrayList<>();
                }
                totalCount = response.getTotalCount();
                for(MucroomBasicSearchInfo mucroomBasicSearchInfo:response.getPublicMucListList()){
                    // Each room is converted in its own try, so one failing entry is printed and
                    // skipped while the rest are still added. Null entries are skipped silently.
                    try {
                        if (mucroomBasicSearchInfo != null) {
                            Group group = GroupManager.getInstance().generateAGroup(mucroomBasicSearchInfo.getMucroom());
                            // The owner comes from UserManager.generateAStranger with a null
                            // second argument, and the membership flag comes from getIsMember.
                            group.setmOwner(UserManager.getInstance().generateAStranger(mucroomBasicSearchInfo.getOwner(), null));
                            group.setMember(mucroomBasicSearchInfo.getIsMember());
                            publicGroups.add(group);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.w(tag,"encounter excp in parse results" + e.getMessage());
        }
    }

    /**
     * This is the reply-side instance: search key null, switch false and isRequest false, so
     * serialising it writes the raw result text if there is any.
     */
    private PublicMucQueryIq(){
        super("publicmuc", "http://chatserver.example/protocol/xmpp/iq/publicmuc");
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
        setFrom(UserManager.getInstance().getUserMe().getJID());
        this.searchKey = null;
        isRequest = false;
        checkPublicSwitch = false;
    }

    public static class PublicMucQueryProvider extends IQProvider {
        public PublicMucQueryProvider(){

        }

        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            PublicMucQueryIq pubGroupQueryIq = new PublicMucQueryIq();
            boolean done = false;
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    pubGroupQueryIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("publicmuc")) {
                    done = true;
                }
            }
            return pubGroupQueryIq;
        }
    }
}
