// The README's start command (test scope, beside the stand-ins): the stand-in XMPP server with a
// user, a friend and a chat, the app under Robolectric (its host here) signed in by typing the login,
// and the home screen printed and drawn to PNG. Run with: mvn -B test -Dtest=StartApp
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ak.im.module.AKCDiscoverInstance;
import ak.im.module.EnterpriseInfo;
import ak.im.module.Server;
import ak.im.module.User;
import ak.im.module.ServerNetInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * The app's start command, the host's part of it (`mvn -B test -Dtest=StartApp`): starts the
 * stand-in XMPP server on loopback with the user alice (password "secret"), her friends bob and
 * carol in her roster, and a chat that bob begins while she is away; builds the Application and
 * the launcher under Robolectric, chooses the server (its settings as discovery leaves them:
 * enterprise id "standin", access node 127.0.0.1 at the server's port), types alice's account and
 * password on the login form and taps login, creates MainActivity with the intent the launcher
 * started, and prints what the home screen shows: the tab titles and, tab by tab, the title bar
 * and the rows of its list. Each tab is drawn to a PNG under target/start-app/ (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartApp {
    private static final String DOMAIN = "im.standin.test";
    private static final String USER = "alice";
    private static final String PASSWORD = "secret";
    private static final File PNG_DIR = new File("target/start-app");

    private final PrintStream out = System.out;

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        StandInXmppServer server = new StandInXmppServer(DOMAIN);
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        for (String user : new String[]{USER, "bob", "carol"}) {
            server.addUser(user, Md5Utils.MD5Encode(user.equals(USER) ? PASSWORD : user + "'s secret"));
            friends.addUser(user, null);
        }
        friends.addRosterItem(USER + "@" + DOMAIN, "bob@" + DOMAIN, "Bob");
        friends.addRosterItem(USER + "@" + DOMAIN, "carol@" + DOMAIN, "Carol");
        int port = server.start();
        server.signInLocal("bob", "desk").send("<message to='" + USER + "@" + DOMAIN + "' type='chat' id='bob-1'>"
                + "<body>Hi alice, are you there?</body></message>");
        try {
            MainActivity main = signIn(port);
            print(main);
            main.finish();
        } finally {
            XMPPConnectionManager.getInstance().destroy(true);
            server.close();
        }
    }

    /** Chooses the server, types the login on the launcher's form and creates the screen it opens. */
    private MainActivity signIn(int port) throws Exception {
        List<ServerNetInfo> nodes = new ArrayList<>();
        nodes.add(new ServerNetInfo("node-1", "xmpp", "127.0.0.1", port));
        AKCDiscoverInstance.saveDiscoverInstance("standin",
                new AKCDiscoverInstance("standin", nodes, 0, "node-1", "127.0.0.1", "", ""));
        AppConfigManager.getInstance().setAndSaveServerInfo(Server.loads("{\"enterprise_id\":\"standin\",\"xmpp_domain\":\""
                + DOMAIN + "\",\"appsrv_host\":\"127.0.0.1\"}"), false);
        // What choosing the server (NewChooseEnterpriseActivity) leaves: the current enterprise.
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(new EnterpriseInfo("standin"));

        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class).setup().get();
        idle();
        out.println("Launcher: " + ((TextView) launcher.findViewById(R.id.launcher_server)).getText()
                + ", typing " + USER + " / " + PASSWORD.replaceAll(".", "*") + " and tapping login");
        ((EditText) launcher.findViewById(R.id.launcher_login_key)).setText(USER);
        ((EditText) launcher.findViewById(R.id.launcher_password)).setText(PASSWORD);
        launcher.findViewById(R.id.launcher_login).performClick();
        Intent next = null;
        long deadline = System.currentTimeMillis() + 30_000;
        while (next == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        if (next == null || !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("the launcher did not open MainActivity (started: " + next + ")");
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The chat kept for alice arrives once she is online.
        deadline = System.currentTimeMillis() + 5_000;
        while (rows(main, R.id.main_session_list).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        return main;
    }

    /** Prints the tabs, and for each tab (tapped in turn) its title bar and rows, and draws it. */
    private void print(MainActivity main) throws IOException {
        TextView[] tabs = {main.findViewById(R.id.tab_message), main.findViewById(R.id.tab_contacts)};
        int[][] lists = {{R.id.main_session_list, R.id.main_session_empty}, {R.id.main_contact_list, R.id.main_contact_empty}};
        String[] files = {"home-messages.png", "home-contacts.png"};
        out.println();
        out.println("Home screen of " + USER + "@" + DOMAIN + " (MainActivity)");
        out.println("Tabs: " + tabs[0].getText() + " | " + tabs[1].getText());
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            idle();
            out.println("[" + tabs[i].getText() + "] title bar: " + ((TextView) main.findViewById(R.id.tv_main_title)).getText());
            List<Object> rows = rows(main, lists[i][0]);
            if (rows.isEmpty()) {
                out.println("  (" + ((TextView) main.findViewById(lists[i][1])).getText() + ")");
            }
            for (Object row : rows) {
                out.println("  " + row);
            }
            File png = draw(main, files[i]);
            out.println("  PNG: " + png.getPath());
        }
        out.println();
    }

    private static File draw(MainActivity main, String name) throws IOException {
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (!PNG_DIR.isDirectory() && !PNG_DIR.mkdirs()) {
            throw new IOException("cannot make " + PNG_DIR);
        }
        File png = new File(PNG_DIR, name);
        try (OutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return png;
    }

    private static List<Object> rows(MainActivity main, int listId) {
        ListAdapter adapter = ((ListView) main.findViewById(listId)).getAdapter();
        List<Object> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object row = adapter.getItem(i);
            rows.add(row instanceof User ? ((User) row).getDisplayName() : row);
        }
        return rows;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
