package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.http.StandInImageCheck;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * A new avatar on the profile screen (the cropped picture coming back to ProfileActivity): the app
 * server signs an image check (AkeyChatUtils.getCheckApiToken, app/image_check/get_sign), the check
 * service it names judges the picture (AkeyChatUtils.checkImage, api/open with the sign), and a
 * passed picture goes up to the seaweedfs store (UploadTask: original and thumbnail) and becomes
 * alice's avatar; a picture the service holds as not allowed (code 501) is not uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCheckTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInImageCheck imageCheck;
    private StandInFileStore store;
    private StandInUploadTokenService tokens;
    private ActivityController<ProfileActivity> screen;

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        http.start();
        imageCheck = new StandInImageCheck(http.baseUrl()).on(http);
        store = new StandInFileStore().on(http);
        StandInHttpSettings.pointAt(http);
        server = new StandInXmppServer(DOMAIN);
        tokens = new StandInUploadTokenService(store);
        server.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, tokens);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        StandInAppServer.hold(http, DOMAIN, 1024, new JSONObject().put("support_image_check", true));
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.destroy();
        }
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void checkedAvatarGoesUpAndBecomesAlicesAvatar() throws Exception {
        byte[] avatar = png(0x3366cc);

        chooseAvatar(avatar);
        User me = UserManager.getInstance().getUserMe();
        waitFor(() -> me.getHeadImgOrignal() != null);

        List<StandInImageCheck.Checked> checked = imageCheck.getChecked();
        assertEquals(1, checked.size());
        assertEquals(200, checked.get(0).code);
        assertArrayEquals(avatar, checked.get(0).bytes);
        StandInFileStore.StoredFile original = store.file(me.getHeadImgOrignal());
        assertNotNull("no stored file " + me.getHeadImgOrignal(), original);
        assertArrayEquals(avatar, original.bytes);
        assertArrayEquals(avatar, store.file(me.getHeadImgThumb()).bytes);
    }

    @Test
    public void avatarTheServiceHoldsAsNotAllowedIsNotUploaded() throws Exception {
        byte[] avatar = png(0xcc3333);
        imageCheck.ban(avatar);
        String formerAvatar = UserManager.getInstance().getUserMe().getHeadImgOrignal();

        chooseAvatar(avatar);
        waitFor(() -> !imageCheck.getChecked().isEmpty());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(501, imageCheck.getChecked().get(0).code);
        assertTrue(tokens.getGrants("alice@" + DOMAIN).isEmpty());
        assertEquals(formerAvatar, UserManager.getInstance().getUserMe().getHeadImgOrignal());
    }

    /** The profile screen gets the picture back from the crop (request 5). */
    private void chooseAvatar(byte[] avatar) throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), avatar);
        screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen.get(), 5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb + x * 4 + y * 1024);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the main looper until done holds, for at most 20 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
