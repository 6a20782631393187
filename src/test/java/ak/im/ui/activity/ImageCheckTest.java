package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;
import ak.im.module.ImageTokenResult;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.AkeyChatUtils;
import crypto.Md5Utils;
import standin.http.StandInHttpServer;
import standin.http.StandInImageCheck;
import standin.xmpp.StandInXmppServer;

/**
 * The avatar image check the profile screen runs before an upload: the app server signs the check
 * (AkeyChatUtils.getCheckApiToken, app/image_check/get_sign) and names the check service, which
 * judges the picture (AkeyChatUtils.checkImage, api/open with the sign): a picture it holds as not
 * allowed gets a code in 501..550, for which the screen shows its hint and uploads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCheckTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInImageCheck imageCheck;

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        http = new StandInHttpServer().trustInJvm();
        http.start();
        imageCheck = new StandInImageCheck(http.baseUrl()).on(http);
        StandInHttpSettings.pointAt(http);
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        int port = server.start();
        server.addUser("alice", password);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
        StandInAppServer.hold(http, DOMAIN, 1024, new JSONObject().put("support_image_check", true));
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void checkServicePassesAPictureAndRefusesOneItHoldsAsNotAllowed() throws Exception {
        byte[] portrait = picture(3, 2000);
        byte[] banned = picture(11, 2400);
        imageCheck.ban(banned);

        ImageTokenResult token = AkeyChatUtils.getCheckApiToken("image").blockingFirst();
        assertEquals(0, token.getReturn_code());
        assertEquals(200, AkeyChatUtils.checkImage(token, write("portrait.png", portrait), "portrait.png")
                .blockingFirst().getCode());
        assertEquals(501, AkeyChatUtils.checkImage(token, write("banned.png", banned), "banned.png")
                .blockingFirst().getCode());

        List<StandInImageCheck.Checked> checked = imageCheck.getChecked();
        assertEquals(2, checked.size());
        assertEquals("portrait.png", checked.get(0).fileName);
        assertArrayEquals(portrait, checked.get(0).bytes);
        assertEquals(501, checked.get(1).code);
    }

    private static byte[] picture(int step, int length) {
        byte[] picture = new byte[length];
        for (int i = 0; i < length; i++) {
            picture[i] = (byte) (i * step);
        }
        return picture;
    }

    private static File write(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }
}
