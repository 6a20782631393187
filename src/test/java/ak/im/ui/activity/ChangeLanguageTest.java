package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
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
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import ak.im.utils.EventBusHelper;
import ak.im.utils.LocaleManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInXmppServer;

/**
 * The language screen (ChangeLanguageActivity) over the home screen the launcher opened after
 * alice's stored login signed in against the stand-in XMPP server: it lists the system language and
 * the app's languages (zh-Hans, zh-Hant, en); saving one makes it the app's language and recreates
 * the open screens, which then show their texts in it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private ActivityController<MainActivity> home;
    private int chosenBefore;

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        // The app's singletons outlive one test: like a new process, the app has no screen open
        // (earlier tests leave some they never destroyed).
        AKApplication.getActivityList().clear();
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        int port = server.start();
        server.addUser("alice", password);
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertNotNull("alice was not signed in", main);
        chosenBefore = AppConfigManager.getInstance().getChooseLan();
        home = Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    @After
    public void tearDown() throws Exception {
        // The home screen the language change recreated has no controller to destroy it: it stops
        // hearing events, as its onDestroy would make it.
        for (WeakReference<Activity> open : AKApplication.getActivityList()) {
            if (open.get() instanceof MainActivity) {
                EventBusHelper.unregister(open.get());
            }
        }
        if (!home.get().isDestroyed()) {
            home.pause().stop().destroy();
        }
        // The next test starts in the language it had.
        AppConfigManager.getInstance().setChooseLan(chosenBefore);
        LocaleManager.getInstance(RuntimeEnvironment.getApplication()).setCurrentLanguage(chosenBefore);
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void chosenLanguageIsSavedAndScreensRecreated() throws Exception {
        ChangeLanguageActivity screen = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.lan_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < screen.getLanDatas().size(); i++) {
            tags.add(screen.getLanDatas().get(i).getTag());
        }
        assertTrue(tags.toString(), tags.containsAll(java.util.Arrays.asList("zh-Hans", "zh-Hant", "en")));
        assertEquals(0, screen.getLanDatas().get(0).getCode());
        int english = tags.indexOf("en");
        int zhHant = tags.indexOf("zh-Hant");
        int chosen = AppConfigManager.getInstance().getChooseLan() == screen.getLanDatas().get(zhHant).getCode() ? english : zhHant;
        MainActivity before = home.get();

        list.findViewHolderForAdapterPosition(chosen).itemView.performClick();
        screen.findViewById(R.id.lan_save).performClick();
        waitFor(screen::isFinishing);

        assertEquals(screen.getLanDatas().get(chosen).getCode(), AppConfigManager.getInstance().getChooseLan());
        assertEquals(tags.get(chosen), LocaleManager.getInstance(screen).getCurrentLocale().toLanguageTag());
        MainActivity recreated = null;
        for (WeakReference<Activity> open : AKApplication.getActivityList()) {
            recreated = open.get() instanceof MainActivity && open.get() != before ? (MainActivity) open.get() : recreated;
        }
        assertNotNull("the home screen was not recreated", recreated);
        // It shows its tabs in the language chosen (zh-Hant: values-zh-rTW).
        assertEquals(chosen == zhHant ? "訊息" : "Messages",
                ((TextView) recreated.findViewById(R.id.tab_message)).getText().toString());
    }
}
