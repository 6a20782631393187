package ak.im.ui.activity;

import static ak.im.ui.activity.SettingsScreensTest.click;
import static ak.im.ui.activity.SettingsScreensTest.dialogTexts;
import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ak.application.AKApplication;
import ak.im.module.AccountInfo;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.ui.activity.settings.SettingsActivity;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInAccountService;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInXmppServer;

/**
 * The saved accounts (ChangeAccountActivity, from the settings screen) after bob and then alice
 * have signed in on this phone through the launcher against the stand-in XMPP server, each sign-in
 * saving its account with the nickname the all-info sync gave (the launcher's sign-in keeps it): switching to
 * bob signs alice out and restarts the app for bob; adding an account signs her out for a new
 * sign-in; removing bob drops his saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeAccountTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private ActivityController<ChangeAccountActivity> controller;

    @Before
    public void signBobThenAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        StandInPublicInfoService profiles = new StandInPublicInfoService();
        profiles.setProfile("alice@" + DOMAIN, "Alice", "Female");
        profiles.setProfile("bob@" + DOMAIN, "Bob", "Male");
        StandInAccountService accounts = new StandInAccountService();
        accounts.addAccount("alice@" + DOMAIN, password, "13800000001");
        accounts.addAccount("bob@" + DOMAIN, password, "13800000002");
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, new StandInSyncService(null, accounts, profiles));
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", password);
        assertNotNull("bob was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "bob", password));
        // The app restarts between two accounts: the new process has not loaded bob as its user.
        XMPPConnectionManager.getInstance().destroy(true);
        UserManager.getInstance().setUserMe(null);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
        // settings -> change account
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.changeAccount).performClick();
        controller = Robolectric.buildActivity(ChangeAccountActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        RecyclerView list = controller.get().findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        shadowOf(controller.get()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        // The app's singletons outlive one test: the next one starts with no saved account.
        for (AccountInfo account : new ArrayList<>(AppConfigManager.getInstance().getAccountInfos())) {
            AppConfigManager.getInstance().deleteAccount(account);
        }
        EnterpriseManager.getInstance().setmCurrentEnterpriseInfo(null);
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void switchingToBobRestartsTheAppForHim() throws Exception {
        ChangeAccountActivity screen = controller.get();
        assertEquals(3, rows().getAdapter().getItemCount()); // alice, bob and the add row
        assertEquals("Bob", ((TextView) rows().findViewHolderForAdapterPosition(indexOf("bob")).itemView
                .findViewById(R.id.top)).getText().toString());

        row(indexOf("bob")).performClick();
        click(screen.getString(R.string.confirm));
        waitFor(() -> !AKApplication.isAppHadLogin(), 20_000);

        assertEquals("bob", AppConfigManager.getInstance().getMMKV().getString("account_uid", null));
        Intent restart = waitForRestart(screen);
        assertEquals(AKeyLauncherActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void addingAnAccountSignsOutForANewSignIn() throws Exception {
        ChangeAccountActivity screen = controller.get();

        row(rows().getAdapter().getItemCount() - 1).performClick();
        assertTrue(dialogTexts().contains(screen.getString(R.string.settings_exit_btn)));
        click(screen.getString(R.string.confirm));
        waitFor(() -> !AKApplication.isAppHadLogin(), 20_000);

        assertEquals(AKeyLauncherActivity.class.getName(), waitForRestart(screen).getComponent().getClassName());
    }

    @Test
    public void removedAccountIsNoLongerSaved() throws Exception {
        ChangeAccountActivity screen = controller.get();

        screen.findViewById(R.id.manager_i).performClick();
        rows().measure(0, 0);
        rows().layout(0, 0, 1080, 2000);
        row(indexOf("bob")).performClick();
        click(screen.getString(R.string.ok));

        assertEquals(-1, indexOf("bob"));
        List<String> saved = new ArrayList<>();
        for (AccountInfo account : AppConfigManager.getInstance().getAccountInfos()) {
            saved.add(account.getUnitId());
        }
        assertFalse(saved.contains("bob"));
        assertTrue(saved.contains("alice"));
        assertFalse(screen.isFinishing());
    }

    private RecyclerView rows() {
        return controller.get().findViewById(R.id.list);
    }

    /** The tappable part of the row at that position: an account, or the add row. */
    private View row(int position) {
        RecyclerView.ViewHolder holder = rows().findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        View item = holder.itemView.findViewById(R.id.item);
        return item != null ? item : holder.itemView.findViewById(R.id.new_account);
    }

    /** The row of the saved account of that user name in the screen's list, or -1. */
    private int indexOf(String username) {
        List<AccountInfo> shown = controller.get().getCurrentAccount();
        for (int i = 0; i < shown.size(); i++) {
            if (username.equals(shown.get(i).getUnitId())) {
                return i;
            }
        }
        return -1;
    }

    /** The launcher the exit started again, within 10 s. */
    private static Intent waitForRestart(ChangeAccountActivity screen) throws Exception {
        Intent[] restart = new Intent[1];
        waitFor(() -> (restart[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return restart[0];
    }
}
