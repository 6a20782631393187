/*
 * Launches JumpActivity under Robolectric with three kinds of intent and checks what it starts
 * next. notSignedIn clears the app's signed-in flag before every test. startedBy builds the
 * activity and polls its shadow with StandInSignIn.await until a started intent appears, and it
 * fails if none does. Each forwarded case checks that MainActivity receives the original intent as
 * the parcelable extra enter_main_activity_purpose_key. The refused case instead checks that the
 * activity finishes with nothing started.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.application.AKApplication;

/**
 * What another app shares with this one, or a notification's wrapped intent, through JumpActivity
 * (the share / view entry), before a sign-in: shared text and a shared file reach MainActivity
 * (the file as a path the app can read), a wrapped intent for one of this app's screens goes to
 * MainActivity in its place, and one for another app's screen is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {
    /**
     * Extra name that JumpActivity reads the wrapped intent from in these tests; the string is
     * used as it stands.
     */
    private static final String WRAPPED_KEY = "anVtcF9pbnRlbnQ=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notSignedIn() {
        // The flag is process-wide and survives earlier tests, so every test here starts on the
        // not-signed-in path.
        AKApplication.setAppHadLogin(false);
    }

    @Test
    public void sharedTextOpensMainActivityWithIt() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello");

        Intent main = startedBy(share);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity receives the share intent itself, nested as a parcelable extra, not just
        // its text copied out.
        Intent carried = main.getParcelableExtra("enter_main_activity_purpose_key");
        assertEquals("hello", carried.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharedFileReachesMainActivityAsAReadablePath() throws Exception {
        // Written to the app's cache directory so the file: Uri below points at a file that exists
        // in the test's sandbox.
        File shared = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(shared)) {
            out.write("shared content".getBytes(StandardCharsets.UTF_8));
        }
        // Uri.fromFile gives a file: Uri; the test only needs the forwarded Uri's path to read
        // back the same bytes, whether or not it still names this file.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));

        Intent main = startedBy(share);

        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent carried = main.getParcelableExtra("enter_main_activity_purpose_key");
        Uri path = carried.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("shared content", new String(Files.readAllBytes(new File(path.getPath()).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrappedIntentForThisAppGoesToMainActivityAndAForeignOneIsRefused() throws Exception {
        // Names one of this app's activities by its class, so its component lies in this package.
        Intent own = new Intent(app, NotificationListActivity.class).putExtra("aim_user", "bob@im.standin.test");
        Intent main = startedBy(new Intent().putExtra(WRAPPED_KEY, own));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Intent carried = main.getParcelableExtra("enter_main_activity_purpose_key");
        // The forwarded intent keeps the wrapped intent's component, NotificationListActivity.
        assertEquals(own.getComponent(), carried.getComponent());

        // A component in another package, which JumpActivity must not start.
        Intent foreign = new Intent().setComponent(new ComponentName("com.example.other", "com.example.other.StealActivity"));
        JumpActivity refusing = Robolectric.buildActivity(JumpActivity.class, new Intent().putExtra(WRAPPED_KEY, foreign)).setup().get();
        // Idles the main looper so any deferred start or finish has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refusing.isFinishing());
        // Null here means that neither the foreign screen nor MainActivity was started.
        assertNull(shadowOf(refusing).getNextStartedActivity());
    }

    /** The activity JumpActivity started for this intent (within 15 s). */
    private static Intent startedBy(Intent intent) throws Exception {
        JumpActivity activity = Robolectric.buildActivity(JumpActivity.class, intent).setup().get();
        // getNextStartedActivity stays null until something is started, and the start may come
        // after setup returns, hence the polling.
        Intent next = StandInSignIn.await(shadowOf(activity)::getNextStartedActivity);
        assertNotNull("JumpActivity started nothing", next);
        return next;
    }
}
