package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInXmppServer;

/**
 * Alice edits her labels on the label screen (LabelActivity, through LabelUpdatePresenter), after
 * her stored login has signed in against the stand-in XMPP server, whose public-info service keeps
 * what she saves.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelUpdateTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private final StandInPublicInfoService publicInfo = new StandInPublicInfoService();

    @Before
    public void signAliceIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInPublicInfoService.NAMESPACE, publicInfo);
        int port = server.start();
        server.addUser("alice", password);
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));
    }

    @After
    public void tearDown() throws Exception {
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void savedLabelsReachTheServerAndAlice() throws Exception {
        LabelActivity activity = Robolectric.buildActivity(LabelActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.people_input);
        for (String label : new String[]{"golf", "chess"}) {
            input.setText(label);
            activity.findViewById(R.id.people_input_action).performClick();
        }

        activity.findViewById(R.id.people_confirm).performClick();

        assertNotNull("the labels were not saved", await(() -> activity.isFinishing() ? true : null));
        assertEquals("[\"golf\",\"chess\"]", publicInfo.get("alice@" + DOMAIN, 23));
        assertEquals(Arrays.asList("golf", "chess"), UserManager.getInstance().getUserMe().getLabelArray());
    }

    /** The probe's first non-null answer within 15 s (the main looper runs meanwhile), else null. */
    private static <T> T await(Callable<T> probe) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        T value = probe.call();
        while (value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            value = probe.call();
        }
        return value;
    }
}
