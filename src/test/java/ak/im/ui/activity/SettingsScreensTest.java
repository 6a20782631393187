package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ak.application.AKApplication;
import ak.im.DebugActivity;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.settings.AboutAPPActivity;
import ak.im.ui.activity.settings.ChatSettingActivity;
import ak.im.ui.activity.settings.MessageNoticeSettingActivity;
import ak.im.ui.activity.settings.PrivacySettingActivity;
import ak.im.ui.activity.settings.SecuritySettingActivity;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.ui.activity.settings.SystemSettingActivity;
import ak.im.utils.FileUtil;
import ak.im.utils.ResourceUtils;
import ak.im.uitls.AKCAppConfiguration;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * The settings screen (settings/SettingsActivity) as alice reaches it after her stored login has
 * signed in against the stand-in XMPP server: its rows open the settings areas, it clears the
 * cache after showing its sizes, uploads the logs to the server's file store (and reports an
 * upload the server's info gives no store for), logs
 * her out through SecurityExitThread, and, where the remote configuration shows it, opens the
 * self-test screen (AKTestActivity) whose tests report to DebugActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final int MIB = 1024 * 1024;

    private StandInXmppServer server;
    private ActivityController<SettingsActivity> controller;

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        StandInAccountService accounts = new StandInAccountService();
        StandInSignIn.setIqHandler(server, accounts, StandInAccountService.NAMESPACES);
        int port = server.start();
        server.addUser("alice", password);
        accounts.addAccount(ALICE, password, "13800000001");
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
        restartEventBusMainPoster();
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void eachRowOpensItsArea() {
        SettingsActivity screen = controller.get();
        int[] rows = {R.id.chat_set_txt, R.id.system_set_txt, R.id.security_setting_txt, R.id.setPush,
                R.id.privacy_setting_txt, R.id.ll_about_asim, R.id.changeAccount, R.id.information_self,
                R.id.information_other};
        List<Class<?>> expected = Arrays.asList(ChatSettingActivity.class, SystemSettingActivity.class,
                SecuritySettingActivity.class, MessageNoticeSettingActivity.class, PrivacySettingActivity.class,
                AboutAPPActivity.class, ChangeAccountActivity.class, WebViewActivity.class, WebViewActivity.class);

        for (int i = 0; i < rows.length; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertNotNull("row " + i + " opened nothing", opened);
            assertEquals(expected.get(i).getName(), opened.getComponent().getClassName());
        }
        assertEquals(View.GONE, screen.findViewById(R.id.utest).getVisibility());
    }

    @Test
    public void cacheIsClearedAfterItsSizesAreShown() throws Exception {
        // The first time the screen asks, the user grants storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File cached = write(FileUtil.getGlobalCachePath() + "picture.jpg", 3 * MIB);
        File avatar = write(FileUtil.getGlobalCachePath() + "ak-avatarUrl/alice.jpg", MIB);
        File log = write(FileUtil.getGlobalLogPath() + "today.log", 2 * MIB);
        long appSize = size(new File(FileUtil.getGlobalCachePath())) - avatar.length()
                + size(new File(FileUtil.getUserRootPath())) + size(new File(FileUtil.getSandBoxPath()));
        long logSize = size(new File(FileUtil.getGlobalLogPath()));
        SettingsActivity screen = controller.get();

        screen.findViewById(R.id.clean_cache).performClick();
        String[] sizes = ResourceUtils.getString(screen, R.string.dialog_clearcache_end_tip, "\u0000", "\u0000").split("\u0000");
        waitFor(() -> dialogTexts().stream().anyMatch(text -> text.startsWith(sizes[0])));
        String message = dialogTexts().stream().filter(text -> text.startsWith(sizes[0])).findFirst().get();
        String shownApp = message.substring(sizes[0].length(), message.indexOf(sizes[1]));
        String shownLog = message.substring(message.indexOf(sizes[1]) + sizes[1].length());
        // The app keeps writing its logs and settings while it runs: the sizes shown are those of the
        // files a moment later.
        assertEquals(appSize, bytes(shownApp), 64 * 1024);
        assertEquals(logSize, bytes(shownLog), 64 * 1024);
        assertTrue(dialogTexts().toString(), dialogTexts().contains(ResourceUtils.getString(screen,
                R.string.dialog_clearcache_total_size, FileUtil.longSizeToStr(bytes(shownApp) + bytes(shownLog)))));
        click(ResourceUtils.getString(screen, R.string.confirm));
        waitFor(() -> !cached.exists() && !log.exists() && !ShadowDialog.getLatestDialog().isShowing());

        assertFalse(avatar.exists());
        assertTrue(new File(FileUtil.getUserRootPath()).isDirectory());
    }

    /** The bytes of a size as FileUtil.longSizeToStr writes it ("3.01MB"). */
    private static long bytes(String shown) {
        String[] units = {"GB", "MB", "KB", "B"};
        long[] factors = {1024L * 1024 * 1024, 1024L * 1024, 1024L, 1L};
        for (int i = 0; i < units.length; i++) {
            if (shown.endsWith(units[i])) {
                return Math.round(Double.parseDouble(shown.substring(0, shown.length() - units[i].length())) * factors[i]);
            }
        }
        throw new AssertionError("not a size: " + shown);
    }

    @Test
    public void logsAreUploadedToTheServersFileStore() throws Exception {
        byte[] log = new byte[3000];
        new Random(11).nextBytes(log);
        new File(FileUtil.getGlobalLogPath()).mkdirs();
        Files.write(new File(FileUtil.getGlobalLogPath(), "today.log").toPath(), log);
        StandInHttpServer http = new StandInHttpServer().trustInJvm();
        StandInFileStore store = new StandInFileStore().on(http);
        http.start();
        try {
            // The server's info names its app server with a seaweedfs store, which grants the upload.
            StandInUploadTokenService tokens = new StandInUploadTokenService(store);
            server.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, tokens);
            StandInAppServer.hold(http, DOMAIN, 1024, null);
            SettingsActivity screen = controller.get();

            screen.findViewById(R.id.upload_bug).performClick();
            String uploaded = ResourceUtils.getString(screen, R.string.up_log_success);
            waitFor(() -> dialogTexts().contains(uploaded), 30_000);

            StandInFileStore.StoredFile archive = store.file(tokens.getGrants(ALICE).get(0).credential);
            assertNotNull("no archive in the store", archive);
            assertTrue(archive.name, archive.name.startsWith("manual_alice_"));
            assertArrayEquals(log, FeedbackSubmitTest.entry(archive.bytes, "today.log"));
        } finally {
            http.close();
        }
    }

    @Test
    public void logUploadWithoutACloudStoreIsReportedFailed() throws Exception {
        write(FileUtil.getGlobalLogPath() + "today.log", 2048);
        SettingsActivity screen = controller.get();

        screen.findViewById(R.id.upload_bug).performClick();
        String failed = ResourceUtils.getString(screen, R.string.up_log_failed);
        waitFor(() -> dialogTexts().contains(failed));
    }

    @Test
    public void logOutEndsTheSessionAndForgetsThePassword() throws Exception {
        SettingsActivity screen = controller.get();

        screen.findViewById(R.id.logout_btn).performClick();
        assertTrue(dialogTexts().contains(ResourceUtils.getString(screen, R.string.settings_exit_btn)));
        click(ResourceUtils.getString(screen, R.string.confirm));
        waitFor(screen::isFinishing, 20_000);

        assertFalse(AKApplication.isAppHadLogin());
        assertNull(AppConfigManager.getInstance().getPassword());
        waitFor(() -> server.getOnlineJids().isEmpty());
    }

    @Test
    public void selfTestRowRunsTheSelfTests() throws Exception {
        // The remote configuration shows the self-test row.
        Map<String, Object> saved = new HashMap<>(AKCAppConfiguration.INSTANCE.getConfig());
        Map<String, Object> display = new HashMap<>();
        display.put("ShowTest", true);
        AKCAppConfiguration.INSTANCE.getConfig().put("data", Collections.singletonMap("d", display));
        try {
            SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            View row = screen.findViewById(R.id.utest);
            assertEquals(View.VISIBLE, row.getVisibility());

            row.performClick();
            Intent opened = shadowOf(screen).getNextStartedActivity();
            assertEquals(AKTestActivity.class.getName(), opened.getComponent().getClassName());
            AKTestActivity tests = Robolectric.buildActivity(AKTestActivity.class, opened).setup().get();
            tests.findViewById(R.id.normalBtn).performClick();
            Intent[] report = new Intent[1];
            waitFor(() -> (report[0] = shadowOf(tests).getNextStartedActivity()) != null);

            assertEquals(DebugActivity.class.getName(), report[0].getComponent().getClassName());
            String text = report[0].getStringExtra("text");
            assertTrue(text, text.contains("connection: ok") && text.contains("user: ok " + ALICE)
                    && text.contains("text message: ok"));
        } finally {
            AKCAppConfiguration.INSTANCE.getConfig().clear();
            AKCAppConfiguration.INSTANCE.getConfig().putAll(saved);
        }
    }

    /**
     * Robolectric empties the main looper after each test: a delivery message that EventBus's
     * main-thread poster queued at the end of an earlier test is dropped, and the poster, still
     * marked active, would hold every later main-thread event. A message to it delivers what it
     * holds and lets it post again.
     */
    static void restartEventBusMainPoster() throws Exception {
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Handler handler = (Handler) poster.get(EventBus.getDefault());
        handler.sendMessage(handler.obtainMessage());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(String path, int bytes) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    private static long size(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += size(child);
            }
        }
        return size;
    }

    /** The texts of the visible text views of the dialog shown last. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the visible view with this text in the dialog shown last. */
    static void click(String text) {
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", found);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
