// Stand-in for the app's XMPP server (test scope): the upload grants it hands out for its cloud file
// stores, answering the app's token requests (app.smack.UploadTokenIQ "freeqiniuuploadtoken",
// UploadTokenIQ2 "uploadtoken" for a chat attachment, FreeSeaweedfsUploadTokenIQ "freeseaweedfschunksuploadtoken",
// SeaweedfsUploadTokenIQ "seaweedfsuploadtoken" for a chat attachment, GetAliyunfsUploadTokenIQ
// "aliyunfsuploadtoken", GetAwsUploadIQ "aws_signed_url"), for the stand-in XMPP server.
package standin.xmpp;

import static standin.xmpp.IqPayloads.decode;
import static standin.xmpp.IqPayloads.ok;
import static standin.xmpp.IqPayloads.reply;

import com.asim.protobuf.Akeychat;
import standin.http.StandInFileStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each upload grant it has made (who, which store, the bucket or key, the size, whether for
 * an avatar, and the token, file id or upload URL granted), in order. A qiniu request gets a token
 * for the bucket of its policy's scope; a seaweedfs request a file id and one chunk file id per
 * chunk of the requested chunk size; an aliyun or aws request a signed upload URL for its key at
 * the store's host. A request for more than MAX_SIZE bytes is refused with FILE_TOO_LARGE and
 * granted nothing. A chat attachment's qiniu request ("uploadtoken") is granted as a free one is,
 * its receiver, chat type and attachment type kept with it; a chat attachment's seaweedfs request
 * ("seaweedfsuploadtoken") is granted chunks of CHAT_CHUNK_SIZE, its chat type and attachment type
 * kept with it. Replies carry the IQ's base64 response in a result child. Registered by a test
 * for each of NAMESPACES. Given the stand-in HTTP file store, the seaweedfs ids are the ones that
 * store hands out and takes chunks for.
 */
public final class StandInUploadTokenService implements StandInXmppServer.IqHandler {
    public static final String NS_QINIU = "http://akey.im/protocol/xmpp/iq/freeqiniuuploadtoken";
    public static final String NS_QINIU_CHAT = "http://akey.im/protocol/xmpp/iq/uploadtoken";
    public static final String NS_SEAWEEDFS = "http://akey.im/protocol/xmpp/iq/freeseaweedfschunksuploadtoken";
    public static final String NS_SEAWEEDFS_CHAT = "http://akey.im/protocol/xmpp/iq/seaweedfsuploadtoken";
    public static final String NS_ALIYUN = "http://akey.im/protocol/xmpp/iq/aliyunfsuploadtoken";
    public static final String NS_AWS = "http://akey.im/protocol/xmpp/iq/aws_signed_url";
    public static final String[] NAMESPACES = {NS_QINIU, NS_QINIU_CHAT, NS_SEAWEEDFS, NS_SEAWEEDFS_CHAT, NS_ALIYUN, NS_AWS};
    /** The largest upload the server grants, in bytes. */
    public static final long MAX_SIZE = 100L * 1048576L;
    /** The return code of a request for more than MAX_SIZE bytes. */
    public static final int FILE_TOO_LARGE = 413;
    /** The chunk size of a chat attachment's seaweedfs upload (its request names none), in bytes. */
    public static final long CHAT_CHUNK_SIZE = 1048576L;

    /** One upload the server has granted. */
    public static final class Grant {
        public final String user;
        public final String store;
        /** The qiniu bucket, or the key of an aliyun / aws upload; empty for seaweedfs. */
        public final String name;
        public final long size;
        public final boolean avatar;
        /** The qiniu token, the seaweedfs file id, or the aliyun / aws upload URL. */
        public final String credential;
        /** For a chat attachment: to whom (user or group name), the chat type and attachment type. */
        public final String receiver;
        public final String chatType;
        public final int attType;

        Grant(String user, String store, String name, long size, boolean avatar, String credential) {
            this(user, store, name, size, avatar, credential, null, null, -1);
        }

        Grant(String user, String store, String name, long size, boolean avatar, String credential,
              String receiver, String chatType, int attType) {
            this.user = user;
            this.store = store;
            this.name = name;
            this.size = size;
            this.avatar = avatar;
            this.credential = credential;
            this.receiver = receiver;
            this.chatType = chatType;
            this.attType = attType;
        }
    }

    private final List<Grant> grants = new ArrayList<>();
    private final StandInFileStore store;
    private int nextId = 1;

    public StandInUploadTokenService() {
        this(null);
    }

    public StandInUploadTokenService(StandInFileStore store) {
        this.store = store;
    }

    /** The grants made to the user (bare JID), oldest first. */
    public synchronized List<Grant> getGrants(String bareJid) {
        List<Grant> mine = new ArrayList<>();
        for (Grant grant : grants) {
            if (grant.user.equals(bareJid)) {
                mine.add(grant);
            }
        }
        return mine;
    }

    @Override
    public synchronized XmlElement handle(String fromJid, XmlElement iq) throws StandInXmppServer.IqError {
        XmlElement child = iq.getChildren().get(0);
        String user = fromJid.split("/")[0];
        String ns = child.getNamespace();
        if (!"get".equals(iq.attr("type"))) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        try {
            byte[] req = decode(child.child("req"));
            if (NS_QINIU.equals(ns)) {
                Akeychat.GetFreeQiniuUploadTokenRequest request = Akeychat.GetFreeQiniuUploadTokenRequest.parseFrom(req);
                return qiniuGrant(child, user, request.getPolicy(), request.getSize(), request.getIsAvatarImage(),
                        null, null, -1);
            }
            if (NS_QINIU_CHAT.equals(ns)) {
                Akeychat.GetUploadTokeRequest request = Akeychat.GetUploadTokeRequest.parseFrom(req);
                return qiniuGrant(child, user, request.getPolicy(), request.getSize(), false,
                        request.getReceiver(), request.getType().name(), request.getAttType().getNumber());
            }
            if (NS_SEAWEEDFS.equals(ns)) {
                Akeychat.GetFreeSeaweedfsUploadTokenRequest request = Akeychat.GetFreeSeaweedfsUploadTokenRequest.parseFrom(req);
                return seaweedfsGrant(child, user, request.getSize(), request.getChunksizeWithBytes(),
                        request.getIsAvatarImage(), null, -1);
            }
            if (NS_SEAWEEDFS_CHAT.equals(ns)) {
                Akeychat.GetSeaweedfsUploadTokenRequest request = Akeychat.GetSeaweedfsUploadTokenRequest.parseFrom(req);
                return seaweedfsGrant(child, user, request.getSize(), CHAT_CHUNK_SIZE, false,
                        request.getChatType().name(), request.getAttType());
            }
            if (NS_ALIYUN.equals(ns)) {
                Akeychat.GetAliyunfsUploadTokenRequest request = Akeychat.GetAliyunfsUploadTokenRequest.parseFrom(req);
                Akeychat.GetAliyunfsUploadTokenResponse.Builder response = Akeychat.GetAliyunfsUploadTokenResponse.newBuilder();
                if (request.getSize() > MAX_SIZE) {
                    return reply(child, response.setResult(tooLarge()).build().toByteArray());
                }
                String url = signedUrl("oss.standin.test", request.getKey(), request.getDuration());
                grants.add(new Grant(user, "aliyun", request.getKey(), request.getSize(), request.getIsAvatarImage(), url));
                return reply(child, response.setResult(ok()).setUploadUrl(url).build().toByteArray());
            }
            if (NS_AWS.equals(ns)) {
                Akeychat.GetAWSUploadUrlRequest request = Akeychat.GetAWSUploadUrlRequest.parseFrom(req);
                Akeychat.GetAWSUploadUrlResponse.Builder response = Akeychat.GetAWSUploadUrlResponse.newBuilder();
                if (request.getSize() > MAX_SIZE) {
                    return reply(child, response.setResult(tooLarge()).build().toByteArray());
                }
                String url = signedUrl("s3.standin.test", request.getKey(), request.getDuration());
                grants.add(new Grant(user, "aws", request.getKey(), request.getSize(), request.getIsAvatarImage(), url));
                return reply(child, response.setResult(ok()).setUploadUrl(url).build().toByteArray());
            }
        } catch (com.google.protobuf.InvalidProtocolBufferException | JSONException | IllegalArgumentException e) {
            throw new StandInXmppServer.IqError("modify", "bad-request");
        }
        throw new StandInXmppServer.IqError("modify", "bad-request");
    }

    /** A seaweedfs file id with one chunk file id per chunk of chunkSize, or FILE_TOO_LARGE. */
    private XmlElement seaweedfsGrant(XmlElement child, String user, long size, long chunkSize, boolean avatar,
                                      String chatType, int attType) {
        Akeychat.GetSeaweedfsUploadTokenResponse.Builder response = Akeychat.GetSeaweedfsUploadTokenResponse.newBuilder();
        if (size > MAX_SIZE || chunkSize <= 0) {
            return reply(child, response.setResult(tooLarge()).build().toByteArray());
        }
        String fid;
        if (store != null) {
            StandInFileStore.Assignment assignment = store.assign(size, chunkSize);
            fid = assignment.fid;
            response.setResult(ok()).setFid(fid).setChunksize(assignment.chunkSize)
                    .addAllChunkfidList(assignment.chunkFids);
        } else {
            fid = (nextId++) + ",standin";
            long chunks = Math.max(1, (size + chunkSize - 1) / chunkSize);
            response.setResult(ok()).setFid(fid).setChunksize(chunkSize);
            for (long i = 0; i < chunks; i++) {
                response.addChunkfidList((nextId++) + ",standin");
            }
        }
        grants.add(new Grant(user, "seaweedfs", "", size, avatar, fid, null, chatType, attType));
        return reply(child, response.build().toByteArray());
    }

    /** A qiniu token for the bucket of the policy's scope, or FILE_TOO_LARGE. */
    private XmlElement qiniuGrant(XmlElement child, String user, String policy, long size, boolean avatar,
                                  String receiver, String chatType, int attType) throws JSONException {
        Akeychat.GetUploadToketResponse.Builder response = Akeychat.GetUploadToketResponse.newBuilder();
        if (size > MAX_SIZE) {
            return reply(child, response.setResult(tooLarge()).build().toByteArray());
        }
        String bucket = new JSONObject(policy).getString("scope");
        String token = "qiniu-" + bucket + "-" + nextId++;
        grants.add(new Grant(user, "qiniu", bucket, size, avatar, token, receiver, chatType, attType));
        return reply(child, response.setResult(ok()).setToken(token).build().toByteArray());
    }

    private String signedUrl(String host, String key, long durationMillis) {
        return "https://" + host + "/" + key + "?expires=" + (durationMillis / 1000) + "&signature=s" + nextId++;
    }

    private static Akeychat.OpBaseResult tooLarge() {
        return Akeychat.OpBaseResult.newBuilder().setReturnCode(FILE_TOO_LARGE).setDescription("file too large").build();
    }
}
