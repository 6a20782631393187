/*
 * Robolectric tests of a chat's file screens. bobSendsAFile starts a StandInXmppServer whose
 * roster, add-friend and get-friends requests all go to one StandInFriendService, signs bob in as
 * a local client and alice through her stored login, then has bob send a file message whose body
 * is JSON with a name and a size, and waits until alice's MessageManager has stored it. The tests
 * open AttachManageActivity and FolderPreviewActivity directly with intents naming bob or that
 * stored message, and read the rows the adapters draw. tearDown signs alice out against the same
 * server.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * The files of a chat, after bob (alice's contact, a second user signed in on the stand-in XMPP
 * server) has sent alice a file: the chat's file list (AttachManageActivity, its rows drawn by
 * AttachFileManageAdapter) and a received folder's contents (FolderPreviewActivity, its rows drawn
 * by FolderPreviewAdapter), opened with the extras the app's starters put.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;

    private StandInXmppServer server;
    /**
     * One service answers all three friend namespaces, so roster items added to it are what alice
     * loads at sign-in.
     */
    private final StandInFriendService friends = new StandInFriendService(DOMAIN);
    /**
     * The stored copy of bob's file; its unique id opens the folder preview as bob's message.
     */
    private ChatMessage fileFromBob;

    @Before
    public void bobSendsAFile() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.ADD_FRIEND_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        friends.addUser("alice", null);
        friends.addUser("bob", null);
        friends.addRosterItem(ALICE, BOB, "Bob");
        StandInXmppServer.LocalClient bob = server.signInLocal("bob", "desk");
        bob.send("<presence/>");
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));

        // The file list shows the JSON values as given: "plan.pdf" as the name and "12 KB",
        // unchanged, as the size.
        Message file = new Message(JidCreate.entityBareFrom(ALICE), "{\"filename\":\"plan.pdf\",\"size\":\"12 KB\"}");
        file.setType(Message.Type.chat);
        JivePropertiesManager.addProperty(file, "message.prop.id", "bob-file-1");
        JivePropertiesManager.addProperty(file, "message.prop.ctrl.msgtype", "file");
        JivePropertiesManager.addProperty(file, "message.prop.chattype", "single");
        bob.send(file.toXML().toString());
        // The id comes from the message.prop.id property set above; await hands back the stored
        // message once MessageManager has it.
        fileFromBob = await(() -> MessageManager.getInstance().getOneMessageByUniqueId("bob-file-1"));
        assertNotNull("bob's file was not stored", fileFromBob);
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void chatFilesListBobsFile() throws Exception {
        // The "with" extra names the chat partner whose files are listed.
        AttachManageActivity files = Robolectric.buildActivity(AttachManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttachManageActivity.class).putExtra("with", BOB))
                .setup().get();
        ListView list = files.findViewById(R.id.media_list);
        // Counts laid-out children rather than adapter items and waits until exactly one row is
        // drawn.
        View row = await(() -> list.getChildCount() == 1 ? list.getChildAt(0) : null);
        assertNotNull("no file row", row);

        // The name view is an ExpandableTextView, so it is read through its own getText instead of
        // the text helper's TextView cast.
        assertEquals("plan.pdf", ((ExpandableTextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals("12 KB", text(row, R.id.file_size));
        // "Bob" is the roster name given to bob in alice's roster.
        assertEquals("From Bob", text(row, R.id.file_from));
        // The empty-state view stays hidden once the list has a row.
        assertEquals(View.GONE, files.findViewById(R.id.media_empty).getVisibility());

        // Not downloaded yet: a tap tells so.
        row.findViewById(R.id.file_view).performClick();
        // The toast text is the media_file_not_found string, since the file was never downloaded.
        assertEquals(files.getString(R.string.media_file_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedFolderListsItsFilesAndFolders() throws Exception {
        // The folder under the cache dir gets one sub-folder and one file, which gives exactly two
        // rows.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plans");
        new File(folder, "drafts").mkdirs();
        Files.write(new File(folder, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // message.im.key links the folder to bob's message, which is where each row's sender comes
        // from; folder_key gives the path to list.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FolderPreviewActivity.class)
                .putExtra("message.im.key", fileFromBob.getUniqueId()).putExtra("folder_key", folder.getAbsolutePath())
                .putExtra("only_read", false);

        FolderPreviewActivity preview = Robolectric.buildActivity(FolderPreviewActivity.class, open).setup().get();
        RecyclerView list = preview.findViewById(R.id.main_recycler);
        // Waits until both entries are drawn.
        assertNotNull("no rows", await(() -> list.getChildCount() == 2 ? true : null));
        assertEquals("plans", ((TextView) preview.findViewById(R.id.main_recycler_title)).getText().toString());

        // Rows are keyed by the displayed name because the test does not fix the order of the two
        // entries.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.put(text(list.getChildAt(i), R.id.file_name), list.getChildAt(i));
        }
        View notes = rows.get("notes.txt");
        View drafts = rows.get("drafts");
        // A size shows only for a file; a folder's size view is gone.
        assertEquals(View.VISIBLE, notes.findViewById(R.id.file_size).getVisibility());
        assertEquals(View.GONE, drafts.findViewById(R.id.file_size).getVisibility());
        assertEquals("From Bob", text(notes, R.id.file_from));

        // A sub-folder opens in a new screen of its own.
        drafts.findViewById(R.id.file_view).performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(FolderPreviewActivity.class.getName(), next.getComponent().getClassName());
        // The sub-folder's path travels under folder_file_path, not the folder_key extra that
        // opened this screen.
        assertEquals(new File(folder, "drafts").getAbsolutePath(), next.getStringExtra("folder_file_path"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
