/*
 * Robolectric tests of the chat screens' more panel. signAliceIn writes the device's ANDROID_ID,
 * builds a StandInXmppServer with a StandInMucService and the secure-mode IQ handler, and hands it
 * to StandInGroups.startAndSignIn with alice, bob and carol. Each test opens a chat, taps "+"
 * through openPanel and an item by its label through clickOp, and then checks the Intent the chat
 * started next or the toast it showed instead. The file test also runs a StandInHttpServer with a
 * StandInFileStore and reads what bob's local client receives. tearDown leaves secure mode,
 * deletes bob's local user, destroys the XMPP connection, clears the had-login flag and closes the
 * server.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.application.AKApplication;
import ak.im.module.Attachment;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.UserManager;
import ak.im.sdk.manager.XMPPConnectionManager;
import carrot.chat.com.R;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInXmppServer;

/**
 * The chat screens' "more" panel (ChatUtilGridView, opened by the input row's "+") after alice's
 * stored login has signed in against the stand-in XMPP server: in a group chat it opens the group's
 * votes (GroupVoteActivity), reviews (GroupReviewActivity) and the reporting web page
 * (WebViewActivity); in the chat with bob it picks who gets his card, and a file picked there
 * (File, ACTION_GET_CONTENT) goes to the server's seaweedfs store and on to bob. Outside secure mode the
 * panel's actions are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMorePanelTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String BOB = "bob@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * Kept so the group test can pass it to StandInGroups.heldGroup.
     */
    private StandInMucService muc;

    @Before
    public void signAliceIn() throws Exception {
        // Written into the shadowed secure settings ahead of the sign-in below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a7e9b3d4c61");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, new SecureModeIqHandler());
        StandInGroups.startAndSignIn(server, DOMAIN, "alice", "bob", "carol");
    }

    @After
    public void tearDown() throws Exception {
        AKeyManager.getInstance().setSecurity(false);
        // openChatWithBob adds bob to the UserManager singleton's contacts, so he is deleted here
        // to keep the next test from starting with him.
        UserManager.getInstance().delUserLocal("bob");
        XMPPConnectionManager.getInstance().destroy(true);
        AKApplication.setAppHadLogin(false);
        server.close();
    }

    @Test
    public void aGroupChatsPanelOpensItsVotesReviewsAndReportPage() throws Exception {
        // The panel's actions need secure mode; outsideSecureModeThePanelRefuses shows the refusal
        // without it.
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
        Intent created = StandInGroups.create(DOMAIN, "bob", "carol");
        StandInGroups.heldGroup(muc);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, created).setup().get();
        // The group's id, which each started Intent must carry as aim_group.
        String group = chat.getWith();
        RecyclerView panel = openPanel(chat);

        clickOp(panel, chat.getString(R.string.group_vote));
        // getNextStartedActivity removes the Intent it returns, so after each click the Intent
        // read is the one that click started.
        Intent votes = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupVoteActivity.class.getName(), votes.getComponent().getClassName());
        assertEquals(group, votes.getStringExtra("aim_group"));

        clickOp(panel, chat.getString(R.string.group_review));
        Intent reviews = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals(group, reviews.getStringExtra("aim_group"));

        clickOp(panel, chat.getString(R.string.zm_new_report));
        Intent page = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Only the URL's path ending is checked, which leaves the server part of the address open.
        assertTrue(page.getStringExtra("ak-url-k").endsWith("/message/report/index"));
        assertEquals(group, page.getStringExtra("name-key"));
    }

    @Test
    public void theChatWithBobsPanelPicksWhoGetsACard() throws Exception {
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
        ChatActivity chat = openChatWithBob();
        RecyclerView panel = openPanel(chat);

        clickOp(panel, chat.getString(R.string.send_card));

        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(RecentChatListActivity.class.getName(), pick.getComponent().getClassName());
        // The purpose extra tells RecentChatListActivity that the pick is for whoever gets the
        // card.
        assertEquals("select_a_target_send_card", pick.getStringExtra("purpose"));
    }

    @Test
    public void aFilePickedInTheChatWithBobReachesHimThroughTheFileStore() throws Exception {
        // This HTTP server exists only in this test, so the finally block below, not tearDown,
        // closes it.
        StandInHttpServer http = new StandInHttpServer();
        StandInFileStore store = new StandInFileStore().on(http);
        http.start();
        http.trustInJvm();
        try {
            // The upload-token service answers from the same store that receives the upload, so
            // tokens and stored files meet in one place.
            StandInSignIn.setIqHandler(server, new StandInUploadTokenService(store), StandInUploadTokenService.NAMESPACES);
            StandInAppServer.hold(http, DOMAIN, 1024, null);
            // A second session for bob, with resource "phone"; his client is where the file
            // message is expected.
            StandInXmppServer.LocalClient bob = server.signInLocal("bob", "phone");
            // The media and storage permissions are granted up front, so picking a file does not
            // stop at a permission request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
            ChatActivity chat = openChatWithBob();

            clickOp(openPanel(chat), chat.getString(R.string.send_file));
            Intent pick = shadowOf(chat).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            byte[] content = "minutes of the meeting\n".getBytes(StandardCharsets.UTF_8);
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "minutes.txt");
            Files.write(file.toPath(), content);
            shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

            // Polls bob in 100 ms steps, skipping nulls, presence and messages of any other type,
            // and returns the first message whose msgtype is "file".
            Message received = StandInSignIn.await(() -> {
                String xml = bob.next(100);
                Stanza stanza = xml == null ? null : PacketParserUtils.parseStanza(xml);
                return stanza instanceof Message && "file".equals(JivePropertiesManager.getProperty(stanza, "message.prop.ctrl.msgtype"))
                        ? (Message) stanza : null;
            });
            assertNotNull("bob received no file", received);
            // The body is the attachment's JSON.
            Attachment attachment = Attachment.loads(received.getBody());
            assertEquals("minutes.txt", attachment.getFilename());
            // The size is the decimal byte count: "minutes of the meeting\n" is 23 UTF-8 bytes, so
            // "23".
            assertEquals(Integer.toString(content.length), attachment.getSize());
            // The store is looked up by the attachment key the message carries, and what it holds
            // must match the file byte for byte.
            assertArrayEquals(content, store.file(attachment.getKey()).bytes);
        } finally {
            http.close();
        }
    }

    @Test
    public void outsideSecureModeThePanelRefuses() throws Exception {
        // Secure mode is not opened here, so the panel's actions hit the refusal.
        ChatActivity chat = openChatWithBob();
        RecyclerView panel = openPanel(chat);

        clickOp(panel, chat.getString(R.string.send_card));

        assertEquals(chat.getString(R.string.no_sec_mode_forbidden_send_msg), ShadowToast.getTextOfLatestToast());
        // Null means the refused action started no screen.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /**
     * bob is added to the local contacts directly, and the intent carries no start_mode_key extra.
     */
    private static ChatActivity openChatWithBob() {
        User bob = new User("bob");
        bob.setJID(BOB);
        UserManager.getInstance().addOneUserIntoContacters(bob);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("message.prop.chattype", "single").putExtra("aim_user", BOB);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Taps "+" and lays the panel out; the panel. */
    private static RecyclerView openPanel(BaseChatActivity chat) {
        chat.findViewById(R.id.chat_more_btn).performClick();
        RecyclerView panel = chat.findViewById(R.id.chat_more_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Measuring at 1080 wide and laying out makes the RecyclerView create its item views;
        // without a layout pass, findText has no children to search.
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return panel;
    }

    private static void clickOp(RecyclerView panel, String label) {
        // The click goes to the label's parent, the panel cell, rather than to the TextView
        // itself.
        TextView item = StandInViews.findText(panel, label);
        assertNotNull("the panel has no " + label, item);
        ((View) item.getParent()).performClick();
        // Runs the main looper so the click's queued work has started an activity or shown a toast
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
