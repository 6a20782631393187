/*
 * Drives the profile screen's avatar change from start to end. It uses an XMPP server plus an HTTP
 * server that carries both the image check service and the file store. signAliceIn wires both
 * servers, signs alice in, turns on image checks in the app server's config and opens the home
 * screen, which sends avatar updates. Tests then assert on what the services recorded: the checks,
 * the stored files, the upload token grants and alice's public-info update 1. The last two tests
 * skip the gallery and crop screens: chooseAvatar calls onActivityResult directly with request 5.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.asim.protobuf.Akeychat;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.http.StandInImageCheck;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * A new avatar on the profile screen: alice (signed in, her home screen open) taps her avatar,
 * picks a picture and the crop screen crops it (com.yalantis.ucrop stand-in); the app server signs
 * an image check (AkeyChatUtils.getCheckApiToken, app/image_check/get_sign), the check service it
 * names judges the picture (AkeyChatUtils.checkImage, api/open with the sign), and a passed picture
 * goes up to the seaweedfs store (UploadTask: original and thumbnail) and becomes alice's avatar,
 * which the home screen sends to the server (UserUpdateEvent, public-info update 1). A picture the
 * service holds as not allowed (code 501) is not uploaded; an upload the store refuses is told. A
 * photo for the avatar: the camera gets a content URI of the app's FileProvider to write it to, and
 * the crop screen reads it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCheckTest {
    private static final String DOMAIN = "im.standin.test";
    /**
     * alice's full address, used as the key for her profile updates and her token grants.
     */
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInHttpServer http;
    private StandInImageCheck imageCheck;
    private StandInFileStore store;
    private StandInUploadTokenService tokens;
    /**
     * JUnit makes a new test instance for each test method, so this service starts empty every
     * time.
     */
    private final StandInPublicInfoService profiles = new StandInPublicInfoService();
    private ActivityController<MainActivity> home;
    private ActivityController<ProfileActivity> screen;

    @Before
    public void signAliceIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        http.start();
        // The check service is built with the HTTP server's base URL and is registered on that
        // same server, next to the file store.
        imageCheck = new StandInImageCheck(http.baseUrl()).on(http);
        store = new StandInFileStore().on(http);
        // Paired with StandInHttpSettings.restore() in tearDown.
        StandInHttpSettings.pointAt(http);
        server = new StandInXmppServer(DOMAIN);
        tokens = new StandInUploadTokenService(store);
        // Both IQ handlers are set before sign-in. The token service is built on store, so the
        // file ids it grants are ones the store accepts. avatarTheStoreRefusesIsToldAndNotSent
        // swaps it for one that is not built on the store.
        server.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, tokens);
        server.setIqHandler(StandInPublicInfoService.NAMESPACE, profiles);
        Intent main = StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // support_image_check true makes the app get a sign and check each avatar before uploading
        // it.
        StandInAppServer.hold(http, DOMAIN, 1024, new JSONObject().put("support_image_check", true));
        // The server is always on (no off-work hours).
        AppConfigManager.getInstance().setServerMode(0);
        SettingsScreensTest.restartEventBusMainPoster();
        // The home screen is opened last, after the config and server mode are in place.
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // screen stays null if a test fails before building the profile screen.
            screen.destroy();
        }
        home.pause().stop().destroy();
        // Resets the server mode set to 0 in setUp, so it does not carry over to other tests.
        AppConfigManager.getInstance().setServerMode(-1);
        StandInSignIn.signOut(server);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void pickedAndCroppedAvatarIsCheckedUploadedAndSentToTheServer() throws Exception {
        // A 48x32 picture: a blue middle between red bands 8 pixels wide; the square crop keeps the middle.
        BufferedImage picture = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        // Pixels 0–7 and 40–47 in x are red, and the 32-pixel middle (8–39) is blue. A centred
        // square crop of 48x32 drops (48−32)/2 = 8 pixels from each side, so it keeps only the
        // blue middle.
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                picture.setRGB(x, y, x < 8 || x >= 40 ? 0xdd2222 : 0x2244dd);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        // These permissions are granted up front, so opening the gallery needs no permission
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        // What the home screen started on its own is no concern of this test.
        shadowOf(profile).clearNextStartedActivities();

        profile.findViewById(R.id.iv_avatar).performClick();
        // btn_2 in the avatar dialog starts the gallery pick, as the ACTION_PICK check below
        // confirms. The idle runs posted main-thread work so the start gets recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picture is written to the cache dir and handed back as a file URI, as if the gallery
        // had returned it.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-picture.png");
        Files.write(picked.toPath(), png.toByteArray());
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A gallery result makes the profile screen start the crop screen for a result.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup() runs the crop in the crop screen and sets its result.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The failure message is the result's extras, so a failed crop shows what it returned.
        assertEquals(String.valueOf(shadowOf(cropScreen).getResultIntent().getExtras()), Activity.RESULT_OK,
                shadowOf(cropScreen).getResultCode());
        // Handing back the crop result starts the check, the upload and the update off the main
        // thread, so the test polls for update 1.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        waitFor(() -> profiles.getUpdate(ALICE, 1) != null);

        Akeychat.UserPublicSetRequest update = profiles.getUpdate(ALICE, 1);
        List<StandInImageCheck.Checked> checked = imageCheck.getChecked();
        assertEquals(1, checked.size());
        // Exactly one check was made, and it passed with code 200.
        assertEquals(200, checked.get(0).code);
        StandInFileStore.StoredFile original = store.file(update.getAvatarOrigin());
        assertNotNull("no stored file " + update.getAvatarOrigin(), original);
        // The bytes the service judged are the bytes stored as the original.
        assertArrayEquals(checked.get(0).bytes, original.bytes);
        // Here the thumbnail is stored with the same bytes as the original.
        assertArrayEquals(original.bytes, store.file(update.getAvatarThumb()).bytes);
        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(original.bytes));
        // 32x32, because the square crop of 48x32 keeps the full height of 32.
        assertEquals(32, stored.getWidth());
        assertEquals(32, stored.getHeight());
        // The four corners and the centre are tested. Blue 0x2244dd has red 0x22 < 0x60 and blue
        // 0xdd > 0xa0, so it passes. A red-band pixel (0xdd2222) fails both checks. The margins
        // allow for drift from scaling and compression.
        for (int[] at : new int[][]{{0, 0}, {31, 0}, {16, 16}, {0, 31}, {31, 31}}) {
            int rgb = stored.getRGB(at[0], at[1]);
            assertTrue("not the blue middle at " + at[0] + "," + at[1] + ": " + Integer.toHexString(rgb),
                    (rgb & 0xff) > 0xa0 && (rgb >> 16 & 0xff) < 0x60);
        }
        // alice's own user record takes the original's file id that was sent to the server.
        assertEquals(update.getAvatarOrigin(), UserManager.getInstance().getUserMe().getHeadImgOrignal());
    }

    @Test
    @Config(shadows = DevicePermissions.class)
    public void photoTakenForTheAvatarGoesThroughTheFileProviderAndIsUploaded() throws Exception {
        // alice grants the camera when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = screen.get();
        shadowOf(profile).clearNextStartedActivities();

        profile.findViewById(R.id.iv_avatar).performClick();
        // btn_1 in the avatar dialog starts the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is asked to write into a content URI from the app's FileProvider (authority
        // package + ".FileProvider"), not into a file path.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals(profile.getPackageName() + ".FileProvider", photo.getAuthority());
        // The camera writes a 40x24 photo through that URI.
        try (OutputStream out = profile.getContentResolver().openOutputStream(photo)) {
            ImageIO.write(new BufferedImage(40, 24, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        // The result intent is empty, because the photo is already at the output URI.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // The crop reads the same content URI the camera wrote to.
        assertEquals(photo, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The crop screen's own result code is passed on instead of forcing RESULT_OK.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        waitFor(() -> profiles.getUpdate(ALICE, 1) != null);

        BufferedImage stored = ImageIO.read(new ByteArrayInputStream(store.file(profiles.getUpdate(ALICE, 1).getAvatarOrigin()).bytes));
        // 24x24, because the square crop of 40x24 keeps the shorter side, 24.
        assertEquals(24, stored.getWidth());
        assertEquals(24, stored.getHeight());
    }

    @Test
    public void avatarTheServiceHoldsAsNotAllowedIsNotUploaded() throws Exception {
        byte[] avatar = png(0xcc3333);
        // Marks exactly these bytes as not allowed, so the check answers 501 for them.
        imageCheck.ban(avatar);
        String formerAvatar = UserManager.getInstance().getUserMe().getHeadImgOrignal();

        chooseAvatar(avatar);
        // The test can't wait for something not to happen. After the check is recorded, it runs
        // the main looper 20 times, 50 ms apart (about one second), so an upload would have time
        // to start before the asserts.
        waitFor(() -> !imageCheck.getChecked().isEmpty());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(501, imageCheck.getChecked().get(0).code);
        // No upload token was granted to alice, so no upload began.
        assertTrue(tokens.getGrants(ALICE).isEmpty());
        // The avatar saved before the check is unchanged.
        assertEquals(formerAvatar, UserManager.getInstance().getUserMe().getHeadImgOrignal());
    }

    @Test
    public void avatarTheStoreRefusesIsToldAndNotSent() throws Exception {
        // The server grants file ids the store never handed out: the store refuses the chunks.
        server.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, new StandInUploadTokenService());
        String failed = RuntimeEnvironment.getApplication().getString(R.string.update_avatar_fail);

        chooseAvatar(png(0x33aa55));
        // Waits until the latest toast is the avatar-update failure text.
        waitFor(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // The check passed (200), so the failure came from the store and not from the service.
        assertEquals(200, imageCheck.getChecked().get(0).code);
        // No public-info update was sent after the failed upload.
        assertNull(profiles.getUpdate(ALICE, 1));
    }

    /** The profile screen gets the picture back from the crop (request 5). */
    private void chooseAvatar(byte[] avatar) throws Exception {
        // The same file name is reused on each call, and the file is overwritten.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Files.write(picked.toPath(), avatar);
        // Kept in screen so tearDown destroys it.
        screen = Robolectric.buildActivity(ProfileActivity.class).setup();
        // onActivityResult is protected on Activity, so it is called by reflection. Request 5 with
        // a file URI is how a crop result reaches the screen.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(screen.get(), 5, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    private static byte[] png(int rgb) throws Exception {
        // A 16x16 image in which each pixel is rgb + x·4 + y·1024. x adds up to 60 to the low byte
        // and y adds up to 15·4 in the middle byte. For 0xcc3333 at x = y = 15 this gives
        // 0xcc6f6f, with no carry between bytes.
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
}
