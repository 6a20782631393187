package ak.im.sdk.manager;

import ak.im.module.Server;
import ak.im.utils.Log;

import app.smack.SeaweedfsUploadTokenIQ;
import app.smack.UploadTokenIQ;
import app.smack.UploadTokenIQ2;

import com.asim.protobuf.Akeychat;

import org.jivesoftware.smack.packet.Stanza;

/**
 * Upload tokens from the server, fetched when a file is about to go up (each call asks the server
 * and waits): qiniu tokens for the bucket of the server (free ones for avatars, logs and approval
 * files; chat ones for a receiver), and seaweedfs tokens for chat attachments. A refused or failed
 * request gives null.
 */
public class TokenManager {
    private static final String TAG = "TokenManager";
    /** how long a qiniu token stays valid, in ms */
    private static final long TOKEN_DURATION = 3600_000L;

    private TokenManager() {
    }

    private static class InstanceHolder {
        private static final TokenManager instance = new TokenManager();
    }

    public static TokenManager getSingleton() {
        return InstanceHolder.instance;
    }

    private static String bucket() {
        Server server = AppConfigManager.getInstance().getServer();
        return server == null ? "" : server.getQiniuFileBucketName();
    }

    /**
     * A free qiniu token for a file of the record type (logs, approval files, chat pictures).
     */
    public String getFreeQiNiuUploadToken(Akeychat.RecordType type, long size) {
        return requestFreeToken(type, size, false);
    }

    /**
     * A free qiniu token for an avatar (isHead) or another picture of the user.
     */
    public String getUploadTokenByFree(boolean isHead) {
        return requestFreeToken(Akeychat.RecordType.Chat, 0, isHead);
    }

    private String requestFreeToken(Akeychat.RecordType type, long size, boolean isHead) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new UploadTokenIQ(TOKEN_DURATION, bucket(), type, size, UserManager.getIQFromTo(), isHead));
            Akeychat.GetUploadToketResponse response = reply instanceof UploadTokenIQ ? ((UploadTokenIQ) reply).getmResponse() : null;
            return tokenOf(response);
        } catch (Exception e) {
            Log.w(TAG, "free token failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * A qiniu token for a chat attachment sent to name (a user or group simple name).
     */
    public String getUploadToken(String name, Akeychat.ChatType chatType, long size, int attType) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new UploadTokenIQ2(TOKEN_DURATION, bucket(), name, chatType, size, UserManager.getIQFromTo(), attType));
            Akeychat.GetUploadToketResponse response = reply instanceof UploadTokenIQ2 ? ((UploadTokenIQ2) reply).getmResponse() : null;
            return tokenOf(response);
        } catch (Exception e) {
            Log.w(TAG, "chat token failed:" + e.getMessage());
            return null;
        }
    }

    private static String tokenOf(Akeychat.GetUploadToketResponse response) {
        if (response == null || response.getResult().getReturnCode() != 0) {
            Log.w(TAG, "token refused:" + (response == null ? "no reply" : response.getResult().getDescription()));
            return null;
        }
        return response.getToken();
    }

    /**
     * A seaweedfs upload token (file id and chunks) for a chat attachment.
     */
    public Akeychat.GetSeaweedfsUploadTokenResponse getSeaweedUploadTokenFromServer(String ext, long size,
                                                                                  Akeychat.ChatType chatType, int attType) {
        try {
            Stanza reply = XMPPConnectionManager.Companion.getInstance()
                    .sendIQDirectly(new SeaweedfsUploadTokenIQ(ext, size, chatType, attType, UserManager.getIQFromTo()));
            Akeychat.GetSeaweedfsUploadTokenResponse response = reply instanceof SeaweedfsUploadTokenIQ
                    ? ((SeaweedfsUploadTokenIQ) reply).getmResponse() : null;
            if (response == null || response.getResult().getReturnCode() != 0) {
                Log.w(TAG, "seaweed token refused:" + (response == null ? "no reply" : response.getResult().getDescription()));
                return null;
            }
            return response;
        } catch (Exception e) {
            Log.w(TAG, "seaweed token failed:" + e.getMessage());
            return null;
        }
    }
}
