/*
 * Builds and parses the "allinfosync" IQ, which asks the server for many sync categories in one
 * round trip and decodes the combined reply. A caller passes a SparseArray that maps category keys
 * to the version codes the client already has. getIQChildElementBuilder turns each handled key
 * into a sub-request of one Akeychat.AllSyncRequest, serializes it to protobuf bytes and sends it
 * Base64-encoded in a "req" element. Replies go through AllInfoSyncProvider, which creates a
 * response-mode instance and feeds every text node inside the element to parseResults. The decoded
 * AllSyncResponse is then read through getmAllSyncResponse.
 */
package app.smack;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;

import android.util.SparseArray;

import codec.Base64Codec;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AllInfoSyncIQ extends AkeyBaseIQ {
    private static final  String TAG = "j";
    /**
     * Maps each category key to the client's current version code; only the request constructor
     * sets it, so it is null on parsed replies.
     */
    private SparseArray<Long> syncInfo;
    private Akeychat.AllSyncResponse syncResponse;
    /**
     * Chooses the serialization branch: true only through the SparseArray constructor, and false
     * (the default) for instances built by the provider.
     */
    private boolean isRequest;
    /**
     * Raw Base64 reply text, kept so a response-mode instance writes back exactly what it
     * received.
     */
    private String resultText;
    public AllInfoSyncIQ(SparseArray<Long> syncInfo){
        super("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync");
        // Rejecting null up front means the request always has a map to walk; an empty map is
        // allowed and yields an empty AllSyncRequest.
        if(syncInfo == null){
            throw new IllegalArgumentException("sync info shouldnot be null");
        }
        isRequest = true;
        this.syncInfo = syncInfo;
        setType(Type.get);
        setTo(AppConfigManager.getInstance().getServer().getXmppDomain());
    }
    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder xml) {
        xml.append(">");
        if(isRequest){
            Akeychat.AllSyncRequest.Builder requestBuilder = Akeychat.AllSyncRequest.newBuilder();
            if(syncInfo != null){
                // Iterates by index because SparseArray keeps its keys sorted; keyAt plus get(key)
                // reads each stored version code.
                for(int i = 0; i < syncInfo.size(); i++){
                    int key = syncInfo.keyAt(i);
                    switch (key){
                        case 8:
                            Akeychat.GlobalParamsSyncRequest.Builder globalParams = Akeychat.GlobalParamsSyncRequest.newBuilder();
                            // get(key) returns the boxed Long stored for this key, which is
                            // unboxed into the protobuf setter. Example: {8 -> 120L} sets the
                            // global params versioncode to 120 and flags support for the V2 doc
                            // read-only info.
                            globalParams.setVersioncode(syncInfo.get(key));
                            globalParams.setSupportDocReadOnlyInfoV2(true);
                            requestBuilder.setGlobalParamsSync(globalParams);
                            break;
                        case 1:
                            Akeychat.SingleObjectSyncRequest.Builder myPublicInfoBuilder = Akeychat.SingleObjectSyncRequest.newBuilder();
                            myPublicInfoBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setMyPublicSync(myPublicInfoBuilder);
                            break;
                        case 2:
                            Akeychat.SingleObjectSyncRequest.Builder myPrivateInfoBuilder = Akeychat.SingleObjectSyncRequest.newBuilder();
                            myPrivateInfoBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setMyPrivateSync(myPrivateInfoBuilder);
                            break;
                        case 3:
                            Akeychat.SingleObjectSyncRequest.Builder akeyXiaomiBuilder = Akeychat.SingleObjectSyncRequest.newBuilder();
                            akeyXiaomiBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setAkeyXiaomiSync(akeyXiaomiBuilder);
                            break;
                        case 7:
                            Akeychat.ChannelsSyncRequest.Builder channelsBuilder = Akeychat.ChannelsSyncRequest.newBuilder();
                            channelsBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setChannelsSync(channelsBuilder);
                            break;
                        case 6:
                            Akeychat.SingleObjectSyncRequest.Builder licenseConfigBuilder = Akeychat.SingleObjectSyncRequest.newBuilder();
                            licenseConfigBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setLicenseConfigSync(licenseConfigBuilder);
                            break;
                        case 5:
                            Akeychat.MucRoomsSyncRequest.Builder mucroomRequestBuilder = Akeychat.MucRoomsSyncRequest.newBuilder();
                            mucroomRequestBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setMucroomsSyncRequest(mucroomRequestBuilder);
                            break;
                        case 4:
                            Akeychat.FriendsSyncRequest.Builder friendsBuilder = Akeychat.FriendsSyncRequest.newBuilder();
                            friendsBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setFriendsSyncRequest(friendsBuilder);
                           break;
                        case 11:
                            Akeychat.RolesSyncRequest.Builder rolesRequest = Akeychat.RolesSyncRequest.newBuilder();
                            rolesRequest.setVersioncode(syncInfo.get(key));
                            requestBuilder.setRolesSyncRequest(rolesRequest);
                            break;
                        case 12:
                            Akeychat.FavouriteImagesSyncRequest.Builder favouriteImagesRequest = Akeychat.FavouriteImagesSyncRequest.newBuilder();
                            favouriteImagesRequest.setVersioncode(syncInfo.get(key));
                            requestBuilder.setFavouriteImagesSyncRequest(favouriteImagesRequest);
                            break;
                        case 9:
                            Akeychat.ServersSyncRequest.Builder serversRequestBuilder = Akeychat.ServersSyncRequest.newBuilder();
                            serversRequestBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setServersSyncRequest(serversRequestBuilder);
                            break;
                        case 14:
                            // Key 14 carries no version code; only its presence matters, and the
                            // request sends the interface language from AkeyChatUtils instead.
                            String lan = AkeyChatUtils.getLanForInterface();
                            Akeychat.AntiFraudRequest.Builder antiFraudRequestBuilder = Akeychat.AntiFraudRequest.newBuilder();
                            antiFraudRequestBuilder.setLang(lan);
                            requestBuilder.setAntiFraudRequest(antiFraudRequestBuilder);
                            break;
                        case 15:
                            Akeychat.TranslateInfosSyncRequest.Builder translateInfosBuilder = Akeychat.TranslateInfosSyncRequest.newBuilder();
                            translateInfosBuilder.setVersioncode(syncInfo.get(key));
                            requestBuilder.setTranslateInfoRequest(translateInfosBuilder);
                            // continue skips the shared current-server-info step below, so key 15
                            // on its own adds a translate-info request without it.
                            continue;
                        default:
                            // Keys outside the handled set are ignored and also skip the
                            // current-server step. Example: {15 -> 3L, 99 -> 1L} produces only a
                            // translate request with versioncode 3.
                            continue;
                    }
                    // entries that break out of the switch also request the current server info
                    Akeychat.CurrentServerInfoRequest.Builder currentServerRequestBuilder = Akeychat.CurrentServerInfoRequest.newBuilder();
                    // Setting the same builder for every matching entry is repeatable, so several
                    // keys still produce a single current-server-info request.
                    currentServerRequestBuilder.setNeedSlientStatus(true);
                    requestBuilder.setCurrentServerInfoRequest(currentServerRequestBuilder);
                }
            }

            // Built once after the loop, so all sub-requests land in a single message.
            Akeychat.AllSyncRequest request = requestBuilder.build();
            Log.debug(TAG ,"translate all :"+request);
            // The protobuf payload travels as Base64 text inside "req".
            xml.optElement("req",Base64Codec.encodeBytes(request.toByteArray()));
        }else {
            // Response-mode instances serialize the text they parsed.
            xml.optElement("result",resultText);
        }
        return xml;
    }

    public Akeychat.AllSyncResponse getmAllSyncResponse() {
        return syncResponse;
    }

    protected void parseResults(XmlPullParser xmlPullParser) throws Exception {
        try{
            // The raw text is stored in resultText before decoding, so it survives even when
            // Base64 or protobuf parsing throws.
            Akeychat.AllSyncResponse response = Akeychat.AllSyncResponse.parseFrom(Base64Codec.decode(resultText = xmlPullParser.getText()));
            // The parsed response goes through IqResponseUtils.dealIqResponseParam together with
            // its result field, and whatever that returns, cast back, becomes the exposed
            // response.
            syncResponse = (Akeychat.AllSyncResponse) IqResponseUtils.dealIqResponseParam(response.getResult(),response);
            Log.debug(TAG ,"translate all res:"+syncResponse);
            Log.i(TAG, "we get result:" + "," + "channel ver_code:" + syncResponse.getChannelsSyncResponse().getVersioncode());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Used by the provider: it sets no type, recipient or map, which leaves the instance in
     * response mode.
     */
    public AllInfoSyncIQ(){
        super("allinfosync", "http://akey.im/protocol/xmpp/iq/allinfosync");
    }
    public static class AllInfoSyncProvider extends IQProvider {

        @Override
        public IQ parse(XmlPullParser parser, int initialDepth) throws Exception {
            AllInfoSyncIQ fridsVersionIq = new AllInfoSyncIQ();
            boolean done = false;
            // Reads events until the closing "allinfosync" tag. Each TEXT event is handed to
            // parseResults, so the last text node seen determines resultText.
            while (!done) {
                int eventType = parser.next();

                if(eventType == XmlPullParser.TEXT) {
                    fridsVersionIq.parseResults(parser);
                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getName().equals("allinfosync")) {
                    done = true;
                }
            }

            return fridsVersionIq;
        }
    }
}
