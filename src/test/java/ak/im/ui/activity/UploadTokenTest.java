package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.asim.protobuf.Akeychat;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.Server;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.TokenManager;
import ak.im.utils.FileUtil;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * Upload grants for the server's cloud file stores, asked for through TokenManager (a qiniu token
 * for an avatar, as the group-avatar and upload tasks ask) and FileUtil (a seaweedfs file with its
 * chunks, aliyun and aws upload URLs, as the avatar and log uploads ask), after alice's stored
 * login has signed in against the stand-in XMPP server, whose upload-token service keeps the grants.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTokenTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final long MIB = 1048576L;

    private StandInXmppServer server;
    private final StandInUploadTokenService uploads = new StandInUploadTokenService();

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        StandInSignIn.setIqHandler(server, uploads, StandInUploadTokenService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // The server's info names its qiniu bucket.
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\""
                + DOMAIN + "\",\"appsrv_host\":\"127.0.0.1\",\"qiniu_file_bucket_name\":\"standin-files\"}"), false);
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void uploadsAreGrantedByTheServer() {
        String token = TokenManager.getSingleton().getUploadTokenByFree(true);
        Akeychat.GetSeaweedfsUploadTokenResponse seaweed = FileUtil.getFreeSeaWeedUploadResource(
                Akeychat.RecordType.LogRecord, 25 * MIB).blockingFirst();
        String aliyun = FileUtil.getAliyunFsUploadResource("a.jpg", 3600000L, "PUT", Akeychat.RecordType.LogRecord,
                "alice", Akeychat.ChatType.GroupChat, 2048L, true).blockingFirst().getUploadUrl();
        String aws = FileUtil.getS3UploadResource("b.zip", 3600000L, "PUT", Akeychat.RecordType.LogRecord,
                "alice", Akeychat.ChatType.SingleChat, 4096L).blockingFirst().getUploadUrl();

        List<StandInUploadTokenService.Grant> grants = uploads.getGrants(ALICE);
        assertEquals(4, grants.size());
        assertGrant(grants.get(0), "qiniu", "standin-files", true, token);
        assertGrant(grants.get(1), "seaweedfs", "", false, seaweed.getFid());
        assertEquals(3, seaweed.getChunkfidListCount()); // 25 MiB in the app's 10 MiB chunks
        assertGrant(grants.get(2), "aliyun", "a.jpg", true, aliyun);
        assertGrant(grants.get(3), "aws", "b.zip", false, aws);
    }

    @Test
    public void tooLargeUploadGetsNoToken() {
        assertNull(TokenManager.getSingleton().getFreeQiNiuUploadToken(Akeychat.RecordType.ApprovalRecord,
                StandInUploadTokenService.MAX_SIZE + 1));
        assertTrue(uploads.getGrants(ALICE).isEmpty());
    }

    private static void assertGrant(StandInUploadTokenService.Grant grant, String store, String name, boolean avatar,
                                    String credential) {
        assertEquals(store, grant.store);
        assertEquals(name, grant.name);
        assertEquals(avatar, grant.avatar);
        assertEquals(credential, grant.credential);
    }
}
