package ak.im.ui.activity;

import static ak.im.ui.activity.SettingsScreensTest.click;
import static ak.im.ui.activity.SettingsScreensTest.dialogTexts;
import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.activity.settings.SettingsActivity;
import ak.im.utils.FileUtil;
import ak.im.utils.ResourceUtils;
import carrot.chat.com.R;
import standin.xmpp.StandInPublicInfoService;
import standin.xmpp.StandInXmppServer;

/**
 * Permissions and what the settings leave behind, from the home screen the launcher opened after
 * alice's stored login signed in against the stand-in XMPP server (its public-info service keeps
 * her labels): the Mine tab's settings clear the cache, the first storage request explains itself
 * under a header, and the labels saved from the profile's labels row show on the profile. The
 * device holds a permission once alice grants it (DevicePermissions).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePermissions.class)
public class PermissionsAndCacheTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private final StandInPublicInfoService publicInfo = new StandInPublicInfoService();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private MainActivity home;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInPublicInfoService.NAMESPACE, publicInfo);
        Intent main = StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // The server is always on (no off-work hours). The app's singletons outlive one test: like
        // a fresh install, the app has not asked for storage yet.
        AppConfigManager.getInstance().setServerMode(0);
        AppConfigManager.getInstance().getMMKV().putBoolean(Manifest.permission.READ_MEDIA_IMAGES, true);
        SettingsScreensTest.restartEventBusMainPoster();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        screens.add(controller);
        home = controller.get();
        waitFor(() -> home.getMineFragment() != null && home.getMineFragment().isExist());
        shadowOf(home).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        AppConfigManager.getInstance().setServerMode(-1);
        StandInSignIn.signOut(server);
    }

    @Test
    public void firstStorageRequestExplainsItselfUnderABoldHeader() throws Exception {
        SettingsActivity settings = openFromMineTab(R.id.ll_start_settings, SettingsActivity.class);

        settings.findViewById(R.id.clean_cache).performClick();

        String explanation = settings.getString(R.string.permission_storage);
        TextView shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View content = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof TextView && explanation.contentEquals(((TextView) content).getText())) {
                shown = (TextView) content;
            }
        }
        assertNotNull("no explanation shown", shown);
        int header = explanation.indexOf('\n');
        StyleSpan[] bold = ((Spanned) shown.getText()).getSpans(0, header, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(header, ((Spanned) shown.getText()).getSpanEnd(bold[0]));
    }

    @Test
    public void secondClearCacheShowsTheSizesAgain() throws Exception {
        grantStorage();
        SettingsActivity settings = openFromMineTab(R.id.ll_start_settings, SettingsActivity.class);

        clearCache(settings);
        clearCache(settings);
    }

    @Test
    public void clearedCacheLeavesTheUsersFoldersMadeAgain() throws Exception {
        grantStorage();
        File picture = new File(FileUtil.getUserRootPath(), "image/picture.jpg");
        Files.write(picture.toPath(), new byte[2048]);

        clearCache(openFromMineTab(R.id.ll_start_settings, SettingsActivity.class));

        assertFalse(picture.exists());
        for (String folder : new String[]{"image", "audio", "video", "file", "vault"}) {
            assertTrue(folder, new File(FileUtil.getUserRootPath(), folder).isDirectory());
        }
    }

    @Test
    public void labelsSavedFromTheProfileShowOnIt() throws Exception {
        ProfileActivity profile = openFromMineTab(R.id.ll_head, ProfileActivity.class);
        profile.findViewById(R.id.layout_label).performClick();
        LabelActivity labels = open(profile, LabelActivity.class);
        ((EditText) labels.findViewById(R.id.people_input)).setText("golf");
        labels.findViewById(R.id.people_input_action).performClick();

        labels.findViewById(R.id.people_confirm).performClick();

        RecyclerView shown = profile.findViewById(R.id.mRVLabels);
        waitFor(() -> shown.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    /** The storage permissions the settings ask for from API 33, as alice grants them when asked. */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps clear cache, waits for the sizes, confirms and waits until the cache is cleared. */
    private static void clearCache(SettingsActivity settings) throws Exception {
        settings.findViewById(R.id.clean_cache).performClick();
        String total = ResourceUtils.getString(settings, R.string.dialog_clearcache_total_size, "\u0000").split("\u0000")[0];
        waitFor(() -> dialogTexts().stream().anyMatch(text -> text.startsWith(total)));
        click(ResourceUtils.getString(settings, R.string.confirm));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private <T extends Activity> T openFromMineTab(int row, Class<T> screen) {
        home.getMineFragment().getView().findViewById(row).performClick();
        return open(home, screen);
    }

    /** The screen that from started last, opened with its intent. */
    private <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        screens.add(controller);
        return controller.get();
    }
}
