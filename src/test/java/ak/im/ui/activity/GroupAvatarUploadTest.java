package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import app.ActionRes;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInHttpServer;
import standin.http.StandInQiniuStore;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * A group's new avatar: alice (the app, signed in through its stored login against a server whose
 * cloud store is qiniu) makes a group with bob, then hands the cropped image on as the group's
 * settings screen does (the CHANGE_GROUP_INFO broadcast); UploadGroupAvatarHandler gets a free
 * upload token (StandInUploadTokenService), uploads the file to the stand-in qiniu store over HTTP
 * and sets the returned key as the room's avatarUrl (mucroom#updatenew on StandInMucService).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAvatarUploadTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    private StandInHttpServer http;
    private StandInQiniuStore qiniu;
    /**
     * Records each grant it issues per JID, so the test can compare the issued credential with the
     * token the upload used.
     */
    private final StandInUploadTokenService tokens = new StandInUploadTokenService();

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        qiniu = new StandInQiniuStore().on(http);
        http.start();
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        // The handler must be registered before start so that token queries after sign-in are
        // answered.
        StandInSignIn.setIqHandler(server, tokens, StandInUploadTokenService.NAMESPACES);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password,
                ",\"cloudfs\":\"qiniu\",\"qiniu_file_bucket_name\":\"standin-files\",\"qiniu_upload_url_prefix\":\"" + StandInQiniuStore.uploadUrl(http) + "\""));
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
        http.close();
    }

    @Test
    public void newAvatarIsUploadedAndSetOnTheRoom() throws Exception {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("purpose", "create_group").putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        User bob = new User("bob");
        bob.setJID("bob@" + DOMAIN);
        // Bob is put in the selection list directly, so confirming the picker creates a group with
        // him.
        UserManager.getInstance().addSelectedUserIntoList(bob);
        picker.findViewById(R.id.people_confirm).performClick();
        assertNotNull("the group was not made", await(() -> muc.getRooms().isEmpty() ? null : true));
        StandInMucService.Room room = muc.getRooms().get(0);
        // The room may exist before the app's GroupManager has loaded it, so the lookup by name is
        // polled as well.
        Group group = await(() -> GroupManager.getInstance().getGroupBySimpleName(room.getName()));
        assertNotNull(group);

        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group-avatar.jpg");
        // ISO-8859-1 encodes each character below 256 as one byte, so the file holds exactly these
        // bytes, the high ones included.
        byte[] image = "\u00ff\u00d8\u00ff\u00e0 not really a jpeg \r\n--".getBytes("ISO-8859-1");
        Files.write(avatar.toPath(), image);
        Intent changeGroupInfo = new Intent(ActionRes.CHANGE_GROUP_INFO);
        changeGroupInfo.putExtra("immessage.group.key.group.name", group.getName());
        changeGroupInfo.putExtra("immessage.group.key.group.info", avatar.getAbsolutePath());
        RuntimeEnvironment.getApplication().sendBroadcast(changeGroupInfo);

        // Returns null while the room has no settings or an empty avatar URL, so it waits for the
        // room update.
        String key = await(() -> room.getSettings() == null || room.getSettings().getAvatarUrl().isEmpty() ? null
                : room.getSettings().getAvatarUrl());
        assertNotNull("the room got no avatar", key);
        assertArrayEquals(image, qiniu.getFile(key));
        // The first grant issued to alice must carry the same credential the stored upload was
        // made with.
        assertEquals(tokens.getGrants("alice@" + DOMAIN).get(0).credential, qiniu.getToken(key));
        // The app's own Group must also pick up the key, not only the server's room.
        assertEquals(key, await(() -> key.equals(group.getAvatarUrl()) ? key : null));
    }
}
