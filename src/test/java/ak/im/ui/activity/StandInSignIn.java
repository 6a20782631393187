package ak.im.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import ak.application.AKApplication;
import ak.im.module.AKCDiscoverInstance;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.module.ServerNetInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * The app's start with a stored login, for the tests that need a signed-in app: the login is
 * stored for a stand-in XMPP server on loopback and the launcher signs it in.
 */
final class StandInSignIn {
    private StandInSignIn() {
    }

    /**
     * Starts server, adds user with the MD5 of the shared test password "secret" and signs user in
     * through signInStoredLogin; fails the test if the launcher started nothing.
     */
    static Intent startAndSignIn(StandInXmppServer server, String domain, String user) throws Exception {
        return startAndSignIn(server, domain, user, "");
    }

    /** As startAndSignIn, the stored server info also carrying serverMembers (as in signInStoredLogin). */
    static Intent startAndSignIn(StandInXmppServer server, String domain, String user, String serverMembers)
            throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        int port = server.start();
        server.addUser(user, password);
        Intent next = signInStoredLogin(domain, port, user, password, serverMembers);
        assertNotNull(user + " was not signed in", next);
        return next;
    }

    /** Ends the app's connection and its signed-in state, and closes server. */
    static void signOut(StandInXmppServer server) throws Exception {
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    /** The probe's first non-null answer within 15 s (the main looper runs meanwhile), else null. */
    static <T> T await(Callable<T> probe) throws Exception {
        return await(probe, 15_000);
    }

    /** The probe's first non-null answer within millis (the main looper runs meanwhile), else null. */
    static <T> T await(Callable<T> probe, long millis) throws Exception {
        long deadline = System.currentTimeMillis() + millis;
        T value = probe.call();
        while (value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = probe.call();
        }
        return value;
    }

    /**
     * Stores what discovery and a former sign-in leave (the server's access node at port, the
     * server of domain, the account user with its password) and starts the launcher; returns the
     * intent the launcher then started, or null after 30 s.
     */
    static Intent signInStoredLogin(String domain, int port, String user, String password) throws Exception {
        return signInStoredLogin(domain, port, user, password, "");
    }

    /**
     * As signInStoredLogin, the stored server info also carrying serverMembers (JSON members after
     * a comma, e.g. ",\"support_push_msg\":true").
     */
    static Intent signInStoredLogin(String domain, int port, String user, String password, String serverMembers)
            throws Exception {
        storeLogin(domain, port, user, password, serverMembers);
        AKeyLauncherActivity activity = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        return await(shadowOf(activity)::getNextStartedActivity, 30_000);
    }

    /**
     * Stores what discovery and a former sign-in leave (as signInStoredLogin), without starting
     * the launcher.
     */
    static void storeLogin(String domain, int port, String user, String password, String serverMembers) {
        // The app's singletons outlive one test: like a fresh process, the app has not signed in.
        AKApplication.setAppHadLogin(false);
        List<ServerNetInfo> nodes = new ArrayList<>();
        nodes.add(new ServerNetInfo("node-1", "xmpp", "127.0.0.1", port));
        AKCDiscoverInstance.saveDiscoverInstance("standin",
                new AKCDiscoverInstance("standin", nodes, 0, "node-1", "127.0.0.1", "", ""));
        AppConfigManager config = AppConfigManager.getInstance();
        config.setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\"" + domain
                + "\",\"appsrv_host\":\"127.0.0.1\"" + serverMembers + "}"), false);
        config.setLoginKey(user);
        config.setLoginCategory(2);
        config.setUsername(user);
        config.setPassword(password);
        config.saveLoginConfig();
        // The server was chosen on this phone before (NewChooseEnterpriseActivity).
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(new EnterpriseInfo("standin"));
    }

    /** Runs the main looper until condition holds, for at most 20 s; fails the test if it never does. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        waitFor(condition, 20_000);
    }

    /** Runs the main looper until condition holds, for at most millis; fails the test if it never does. */
    static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        assertNotNull("timed out", await(() -> condition.getAsBoolean() ? true : null, millis));
    }

    /** Lets handler answer server's IQs of each of namespaces. */
    static void setIqHandler(StandInXmppServer server, StandInXmppServer.IqHandler handler, String... namespaces) {
        for (String namespace : namespaces) {
            server.setIqHandler(namespace, handler);
        }
    }

    /**
     * The signed-in user makes a group with the member through the people picker
     * (CreateGroupTask, on the MUC stand-in) and enters its room; then the member, a session on
     * the stand-in, enters it too. Returns the room's JID.
     */
    static String makeGroupWith(StandInMucService muc, StandInXmppServer.LocalClient member, String name,
                                String domain) throws Exception {
        StandInGroups.pick(domain, name).findViewById(R.id.people_confirm).performClick();
        assertNotNull("the group was not made", await(() -> muc.getRooms().isEmpty() ? null : true));
        StandInMucService.Room room = muc.getRooms().get(0);
        String roomJid = room.getName() + "@conference." + domain;
        assertNotNull("the room was not entered", await(() -> room.getOccupantJids().size() == 1 ? true : null));
        member.send("<presence to='" + roomJid + "/" + name + "'/>");
        assertNotNull(name + " did not enter the room", await(() -> room.getOccupantJids().size() == 2 ? true : null));
        return roomJid;
    }
}
