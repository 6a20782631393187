/*
 * Robolectric tests that build each screen directly with Robolectric.buildActivity and check what
 * it shows or hands back. The first test checks the labels of tappable views in the app's layouts,
 * the second how the launcher unpacks a wrapped intent, the third the department preview against a
 * signed-in session, and the fourth the video recorder's capture round trip. Only the department
 * test needs a server; it signs in through StandInSignIn and always signs out in finally, because
 * the app's singletons outlive one test.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ak.im.NewMediaRecordActivity;
import ak.im.OrganizationEditPreActivity;
import ak.im.module.OrgDepBean;
import ak.im.module.OrganizationBean;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.UserManager;
import adapter.OrgAdapter;
import carrot.chat.com.R;
import standin.xmpp.StandInXmppServer;

/**
 * The small screens nothing in the app starts yet: the department preview (lists the signed-in
 * user's departments only when she has one) and the video recorder handing its recording back
 * through NewMediaRecordSendCallback; and the labels of the tappable views the layouts carry.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {
    /**
     * Passed both to StandInXmppServer and to the stored login, so the account being signed in
     * belongs to the domain the server serves.
     */
    private static final String DOMAIN = "im.standin.test";

    /** Each tappable view the layouts give no text of their own and the code none either carries a word. */
    @Test
    public void tappableViewsAreLabelled() {
        // Each row is a layout name followed by ids inside it; every id must name a TextView or a
        // subclass such as Button, since findViewById's result is assigned to a TextView.
        String[][] layouts = {
                {"settings", "tv_title_back", "information_self", "information_other", "security_setting_txt",
                        "privacy_setting_txt", "chat_set_txt", "setPush", "system_set_txt", "clean_cache", "changeAccount",
                        "feedback_asim_txt", "upload_bug", "logout_btn"},
                {"activity_about_app", "tv_title_back", "tv_privacy", "to_rate"},
                {"activity_aktest_layout", "imagesBtn", "normalBtn"},
                {"activity_cert_manage", "tv_title_back"},
                {"activity_change_account", "back"},
                {"activity_change_lan", "back", "lan_save"},
                {"activity_chat_setting_layout", "back", "complain"},
                {"activity_feed_back", "back", "btn"},
                {"activity_group_review_layout", "tv_title_back"},
                {"activity_group_vote_layout", "tv_title_back"},
                {"activity_main", "fcm_tips_btn", "tab_mine", "tab_news", "tab_app"},
                {"apply_info_layout", "apply_query"},
                {"article_popup_layout", "tv_cancel"},
                {"complaint_submit_layout", "btn"},
                {"custom_board", "wechat", "wechat_circle"},
                {"fragment_notification_list", "mTVEmptyHint"},
                {"group_permission", "back"},
                {"new_user_info_dialog", "cancel_btn", "outBtn"},
                {"open_file_layout", "tv_always", "tv_only_once", "tv_cancel"},
                {"open_with_other_browser_popup_layout", "tv_cancel"},
                {"privacy_settings", "tv_title_back"},
                {"rate_layout_dialog", "good", "bad"},
                {"reset_password_layout", "tv_title_back"},
                {"set_speak_frequency", "tv_title_back"},
                {"shoot_pic_or_select_dialog_layout", "btn_1", "btn_2"},
                {"people_info_layout", "group_info_members", "group_info_permission", "group_info_dissolve"},
        };
        // A bare Activity supplies the context for inflating and the Resources for getIdentifier;
        // names are looked up at run time, so a renamed layout or id yields 0 and the test fails
        // there rather than at compile time.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = host.getResources();
        for (String[] layout : layouts) {
            // Inflated with no parent: only the views and their text matter here, not layout
            // parameters.
            View root = LayoutInflater.from(host).inflate(res.getIdentifier(layout[0], "layout", host.getPackageName()), null);
            for (int i = 1; i < layout.length; i++) {
                TextView view = root.findViewById(res.getIdentifier(layout[i], "id", host.getPackageName()));
                // An empty text counts as unlabelled, and the message names the pair, e.g.
                // "settings/logout_btn has no label".
                assertTrue(layout[0] + "/" + layout[i] + " has no label", view.getText().length() > 0);
            }
        }
    }

    /**
     * The launcher gets an intent to forward, a timestamp under the same extra key plus "time",
     * and a "hwData" string; its getters must give back each one unchanged.
     */
    @Test
    public void axtLauncherOpensWithTheIntentItIsHanded() {
        // Only the target class of this wrapped intent is compared below.
        Intent wrapped = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AxtLauncherActivity.class)
                .putExtra("anVtcF9pbnRlbnQ=", wrapped).putExtra("anVtcF9pbnRlbnQ=time", 1234L).putExtra("hwData", "hw");

        // setup() runs create, start and resume, so the launcher has read its starting intent
        // before the getters are called.
        AxtLauncherActivity launcher = Robolectric.buildActivity(AxtLauncherActivity.class, start).setup().get();

        assertEquals(MainActivity.class.getName(), launcher.getJumpIntent().getComponent().getClassName());
        assertEquals(1234L, launcher.getTimestamp());
        assertEquals("hw", launcher.getHwData());
    }

    @Test
    public void departmentPreviewListsTheUsersDepartments() throws Exception {
        StandInXmppServer server = new StandInXmppServer(DOMAIN);
        try {
            // The preview reads the signed-in user's data, so a session must exist first.
            StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
            RecyclerView list = openPreview().findViewById(R.id.rv_pre_org_dep);
            // With no departments the preview sets no adapter at all, rather than an empty one.
            assertNull(list.getAdapter()); // alice is in no department yet

            // The organisation list gives department id "d1" the name "Sales"; the user's group
            // entry below uses the same "d1", linking the two.
            OrganizationBean sales = new OrganizationBean();
            sales.mId = "d1";
            sales.mDepartment = "Sales";
            OrgDepartmentManger.setDetailOrgNameInList(Collections.singletonList(sales));
            UserManager.getInstance().getUserMe().setNewGroup(new ArrayList<>(Collections.singletonList(new OrgDepBean("d1", "lead"))));
            // A new preview is opened so that it sees the department just given to the user.
            list = openPreview().findViewById(R.id.rv_pre_org_dep);
            assertTrue(list.getAdapter() instanceof OrgAdapter);
        } finally {
            // Runs even if an assertion fails, so neither the connection nor the signed-in flag
            // carries over into later tests.
            StandInSignIn.signOut(server);
        }
    }

    @Test
    public void recordedVideoIsHandedBackToTheCaller() throws Exception {
        File recorded = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.mp4");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            // What these bytes are does not matter; the final assertion only requires the
            // handed-back file to hold exactly them.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        NewMediaRecordActivity recorder = Robolectric.buildActivity(NewMediaRecordActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(recorder);
        // Building the recorder is enough for it to start a capture activity for a result; the
        // shadow records that request instead of launching anything.
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());

        // Delivers the capture's answer as a camera app would: RESULT_OK and the recording's file
        // URI.
        shadow.receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String path = shadow.getResultIntent().getStringExtra("video_path_key");
        assertEquals(recorder.getPath(), path);
        // The file at the returned path must match the recording byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(recorded.toPath()), Files.readAllBytes(new File(path).toPath())));
    }

    /**
     * Each call builds a new preview through its full lifecycle.
     */
    private static OrganizationEditPreActivity openPreview() {
        return Robolectric.buildActivity(OrganizationEditPreActivity.class).setup().get();
    }
}
