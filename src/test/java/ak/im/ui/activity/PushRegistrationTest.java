package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import ak.application.AKApplication;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.push.AKPushManager;
import app.AppContextHolder;
import crypto.Md5Utils;
import standin.LocalPushToken;
import standin.xmpp.StandInPushService;
import standin.xmpp.StandInXmppServer;

/**
 * Push on a Xiaomi phone: the app's push start (AKPushManager.initPush, which the Application runs
 * at its start) gets a token from the MiPush stand-in before alice's stored login signs in against
 * the stand-in XMPP server, whose push service keeps each user's push platform and token (the
 * server says it supports push). Messages the MiPush stand-in delivers reach the app's
 * XMMessageReceiver; a tapped notification opens the launcher and then the chat of its message; the
 * server keeps whether the app is in front (its status); a shutdown broadcast reaches ShutDownReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInPushService push;
    private Application app;
    /** The launcher that signed alice in, and the home screen intent it started. */
    private ActivityController<AKeyLauncherActivity> launcher;
    private Intent home;

    @Before
    public void startPushAndSignAliceIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A Xiaomi phone: the push start that the Application ran asks MiPush for its token; the
        // token comes before the sign-in.
        ShadowBuild.setManufacturer("Xiaomi");
        AKPushManager.Companion.getInstance().initPush();
        shadowOf(Looper.getMainLooper()).idle();

        server = new StandInXmppServer(DOMAIN);
        push = new StandInPushService();
        StandInSignIn.setIqHandler(server, push, StandInPushService.NAMESPACES);
        String password = Md5Utils.MD5Encode("secret");
        int port = server.start();
        server.addUser("alice", password);
        StandInSignIn.storeLogin(DOMAIN, port, "alice", password, ",\"support_push_msg\":true");
        launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        home = await(shadowOf(launcher.get())::getNextStartedActivity);
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        AKApplication.startByVoipPush = false;
        AKApplication.startByNotification = false;
        server.close();
    }

    @Test
    public void tokenReachesServerAtSignIn() throws Exception {
        String token = await(() -> push.getToken(ALICE));

        assertEquals(LocalPushToken.get(app, "xiaomi"), token);
        assertEquals("xiaomi", push.getPushType(ALICE));
    }

    @Test
    public void pushMessageReachesTheApp() {
        Map<String, String> extra = new HashMap<>();
        extra.put("asim_message_type", "single");
        extra.put("asim_message_body", "{\"with\":\"bob@" + DOMAIN + "\"}");
        MiPushMessage message = new MiPushMessage("bob: hi", null, ALICE, extra);

        // Arrived while the core service is not running: the app starts it, as for a VoIP push.
        MiPushClient.deliverNotificationArrived(app, message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = next(() -> shadowOf(app).getNextStartedService(),
                i -> AppContextHolder.CORE_SERVICE_CLASS.equals(i.getComponent().getClassName()));
        assertEquals("key.check.self", service.getStringExtra("launch-mode"));
        assertTrue(AKApplication.startByVoipPush);
    }

    @Test
    public void aTappedNotificationOpensItsChat() throws Exception {
        Map<String, String> extra = new HashMap<>();
        extra.put("asim_message_type", "single");
        extra.put("asim_message_body", "{\"with\":\"bob@" + DOMAIN + "\"}");

        // Tapped: the launcher opens with the message's type and body, the home screen then opens the chat.
        MiPushClient.deliverNotificationClicked(app, new MiPushMessage("bob: hi", null, ALICE, extra));
        shadowOf(Looper.getMainLooper()).idle();
        Intent tapped = next(() -> shadowOf(app).getNextStartedActivity(), i -> i.hasExtra("asim_message_type"));
        assertEquals(AKeyLauncherActivity.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildActivity(AKeyLauncherActivity.class, tapped).setup();
        Intent main = next(() -> shadowOf(app).getNextStartedActivity(), i -> i.getComponent() != null);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, main).setup();

        Intent chat = next(() -> shadowOf(app).getNextStartedActivity(),
                i -> i.getComponent() != null && ChatActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals("bob@" + DOMAIN, chat.getStringExtra("aim_user"));
        assertEquals("single", chat.getStringExtra("message.prop.chattype"));
    }

    @Test
    public void theServerKeepsWhetherTheAppIsInFront() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, home).setup();
        launcher.pause().stop().destroy(); // it finished when it opened the home screen

        main.pause().stop(); // the user leaves the app
        assertEquals(Boolean.FALSE, await(() -> Boolean.FALSE.equals(push.isInApp(ALICE)) ? Boolean.FALSE : null));
        main.restart().start().resume(); // and comes back
        assertEquals(Boolean.TRUE, await(() -> Boolean.TRUE.equals(push.isInApp(ALICE)) ? Boolean.TRUE : null));
    }

    @Test
    public void shutdownDisconnects() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(await(() -> XMPPConnectionManager.getInstance().getConnection() == null ? Boolean.TRUE : null));
        assertTrue(await(() -> server.getOnlineJids().isEmpty() ? Boolean.TRUE : null));
        Intent stop = next(() -> shadowOf(app).getNextStartedService(),
                i -> AppContextHolder.ACTION_STOP_SERVICE.equals(i.getAction()));
        assertTrue(stop.getBooleanExtra(AppContextHolder.EXTRA_KILL_PROCESS, false));
        assertFalse(stop.getBooleanExtra(AppContextHolder.EXTRA_CLEAR_PASSWORD, true));
    }

    /** The first of the intents taken from source that matches, skipping the others. */
    private static Intent next(Supplier<Intent> source, Predicate<Intent> matches) {
        for (Intent intent = source.get(); intent != null; intent = source.get()) {
            if (matches.test(intent)) {
                return intent;
            }
        }
        fail("no such intent");
        return null;
    }

    /** The first non-null value of read within 10 s. */
    private static <T> T await(Supplier<T> read) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        T value = read.get();
        while (value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = read.get();
        }
        assertNotNull("timed out", value);
        return value;
    }
}
