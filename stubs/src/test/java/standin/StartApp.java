// The README's start command (test scope, beside the stand-ins): the stand-in XMPP server with a
// user, a friend and a chat, and the stand-in discovery host; the app under Robolectric (its host
// here) from a fresh install, the server chosen by its enterprise id and signed in by typing the
// login, and the home screen printed and drawn to PNG. Run with: mvn -B test -Dtest=StartApp
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ak.im.module.User;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.AKeyLauncherActivity;
import ak.im.ui.activity.MainActivity;
import ak.im.ui.activity.NewChooseEnterpriseActivity;
import ak.im.ui.activity.StandInHttpSettings;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.http.StandInDiscoveryService;
import standin.http.StandInHttpServer;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * The app's start command, the host's part of it (`mvn -B test -Dtest=StartApp`): starts the
 * stand-in XMPP server on loopback with the user alice (password "secret"), her friends bob and
 * carol in her roster, and a chat that bob begins while she is away, and the stand-in discovery
 * host that knows the enterprise "standin" (its XMPP access node that server); builds the
 * Application and the launcher under Robolectric from a fresh install (nothing stored), taps the
 * server row, types the enterprise id on the chooser, prints what it found and picks it, types
 * alice's account and password on the login form and taps login, creates MainActivity with the
 * intent the launcher started, and prints what the home screen shows: the tab titles and, tab by
 * tab, the title bar and the rows of its list (the Mine tab: the words of the rows a user taps).
 * Each tab is drawn to a PNG under target/start-app/ (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class StartApp {
    private static final String DOMAIN = "im.standin.test";
    private static final String ENTERPRISE_ID = "standin";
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
        // The discovery stand-in knows the enterprise and names the XMPP server as its access node;
        // the app's host settings point at it (discovery at <id>.discovery.standin.test, a name the
        // test run's hosts file gives to loopback).
        StandInHttpServer http = new StandInHttpServer().trustInJvm();
        StandInDiscoveryService discovery = new StandInDiscoveryService().on(http).xmppAt("127.0.0.1", port);
        http.start();
        JsonObject enterprise = new JsonObject();
        enterprise.addProperty("enterprise_id", ENTERPRISE_ID);
        enterprise.addProperty("enterprise_name", "Stand-in Works");
        enterprise.addProperty("enterprise_des", "The stand-in servers on this machine");
        enterprise.addProperty("xmpp_domain", DOMAIN);
        enterprise.addProperty("appsrv_host", "127.0.0.1");
        enterprise.addProperty("appsrv_port", http.port());
        discovery.holdServer(ENTERPRISE_ID, enterprise);
        StandInHttpSettings.pointAt(http);
        try {
            MainActivity main = signIn();
            print(main);
            main.finish();
        } finally {
            XMPPConnectionManager.getInstance().destroy(true);
            server.close();
            StandInHttpSettings.restore();
            http.close();
        }
    }

    /**
     * From a fresh install: taps the launcher's server row, types the enterprise id on the chooser
     * it opens, confirms, prints what the chooser found and picks it; then types the login on the
     * launcher's form and creates the screen it opens.
     */
    private MainActivity signIn() throws Exception {
        ActivityController<AKeyLauncherActivity> controller = Robolectric.buildActivity(AKeyLauncherActivity.class).setup();
        AKeyLauncherActivity launcher = controller.get();
        idle();
        out.println("Launcher: " + ((TextView) launcher.findViewById(R.id.launcher_server)).getText()
                + ", tapping it and typing the enterprise id " + ENTERPRISE_ID);
        launcher.findViewById(R.id.launcher_server).performClick();
        NewChooseEnterpriseActivity chooser = Robolectric.buildActivity(NewChooseEnterpriseActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ((EditText) chooser.findViewById(R.id.chat_enterprise_key)).setText(ENTERPRISE_ID);
        chooser.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        TextView found = chooser.findViewById(R.id.chat_enterprise_info);
        long deadline = System.currentTimeMillis() + 15_000;
        while (found.getText().length() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            idle();
        }
        out.println("Chooser (NewChooseEnterpriseActivity) found: " + found.getText().toString().replace("\n", " / "));
        chooser.findViewById(R.id.chat_enterprise_confirm_btn).performClick();
        controller.pause().resume();
        out.println("Launcher: " + ((TextView) launcher.findViewById(R.id.launcher_server)).getText()
                + ", typing " + USER + " / " + PASSWORD.replaceAll(".", "*") + " and tapping login");
        ((EditText) launcher.findViewById(R.id.launcher_login_key)).setText(USER);
        ((EditText) launcher.findViewById(R.id.launcher_password)).setText(PASSWORD);
        launcher.findViewById(R.id.launcher_login).performClick();
        Intent next = null;
        deadline = System.currentTimeMillis() + 30_000;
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

    /** Prints the tabs shown, and for each (tapped in turn) its title bar and the rows of its list, and draws it. */
    private void print(MainActivity main) throws IOException {
        int[] tabIds = {R.id.tab_message, R.id.tab_contacts, R.id.tab_news, R.id.tab_app, R.id.tab_mine};
        int[] layouts = {R.id.tab_message_layout, R.id.tab_contacts_layout, R.id.tab_news_layout, R.id.tab_app_layout, R.id.tab_mine_layout};
        int[][] lists = {{R.id.main_session_list, R.id.main_session_empty}, {R.id.main_contact_list, R.id.main_contact_empty}};
        String[] files = {"home-messages.png", "home-contacts.png", "home-news.png", "home-workspace.png", "home-mine.png"};
        List<Integer> shown = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabIds.length; i++) {
            if (main.findViewById(layouts[i]).getVisibility() == View.VISIBLE) {
                shown.add(i);
                titles.add(String.valueOf(((TextView) main.findViewById(tabIds[i])).getText()));
            }
        }
        out.println();
        out.println("Home screen of " + USER + "@" + DOMAIN + " (MainActivity)");
        out.println("Tabs: " + String.join(" | ", titles));
        for (int i : shown) {
            TextView tab = main.findViewById(tabIds[i]);
            tab.performClick();
            idle();
            out.println("[" + tab.getText() + "] title bar: " + ((TextView) main.findViewById(R.id.tv_main_title)).getText());
            List<Object> rows = i < lists.length ? rows(main, lists[i][0]) : new ArrayList<>();
            if (i < lists.length && rows.isEmpty()) {
                out.println("  (" + ((TextView) main.findViewById(lists[i][1])).getText() + ")");
            }
            if (tabIds[i] == R.id.tab_mine) {
                rows.addAll(tappedRows(main.getMineFragment().getView(), new ArrayList<>()));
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

    /** The words of each row shown in view that a tap opens something from (a view with a click listener). */
    private static List<String> tappedRows(View view, List<String> rows) {
        if (!view.isShown()) {
            return rows;
        }
        if (view.hasOnClickListeners()) {
            String words = words(view, new StringBuilder()).toString().trim();
            if (!words.isEmpty()) {
                rows.add(words);
            }
            return rows;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tappedRows(((ViewGroup) view).getChildAt(i), rows);
        }
        return rows;
    }

    private static StringBuilder words(View view, StringBuilder words) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            words.append(((TextView) view).getText()).append("  ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            words(((ViewGroup) view).getChildAt(i), words);
        }
        return words;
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
