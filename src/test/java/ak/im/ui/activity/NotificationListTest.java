/*
 * Drives alice's notification list end to end: setup registers one friend service for three
 * namespaces, signs alice in, and connects bob as a second client. Each test has the server raise
 * a notification (a friend request from askFriendship or a group invitation from inviteToRoom) and
 * gets back its id. openList waits until MessageManager holds that id, opens the list the way a
 * tap on the notifications' session does, and checks the one row's text. A test then clicks a row
 * button found by button(). Finally it checks the server's roster or room, the presences bob
 * received (via presenceTo), and the row count. Server mode and friend limit are process-wide
 * AppConfigManager settings, so tearDown puts them back.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ak.im.module.AKSessionBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.SessionManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * The notification list (NotificationListActivity with NotificationListFragment) of alice, signed
 * in through her stored login against the stand-in XMPP server: bob, a second user signed in on the
 * stand-in, asks her to be friends or invites her into his public group; the server's notification
 * shows in her list, and she accepts, rejects or deletes it; accepting a friend beyond the server's
 * friend limit is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {
    private static final String DOMAIN = "im.standin.test";
    /**
     * Bare JIDs, used as keys into the server-side roster that friends.rosterOf returns.
     */
    private static final String ALICE = "alice@" + DOMAIN;
    private static final String BOB = "bob@" + DOMAIN;

    private StandInXmppServer server;
    private StandInFriendService friends;
    private StandInMucService muc;
    /**
     * Bob's own connection: presences the app sends him are read off it by presenceTo.
     */
    private StandInXmppServer.LocalClient bob;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        friends = new StandInFriendService(DOMAIN, server);
        // One service object answers the roster, add-friend and friend-list namespaces, so all
        // three share its users and rosters.
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.ADD_FRIEND_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        muc = new StandInMucService(server, DOMAIN);
        // Both users are registered with the friend service before any request between them is
        // made.
        friends.addUser("alice", null);
        friends.addUser("bob", null);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
        // Bob is added as a server user with a hashed password and signed in as a local client
        // with the resource "desk" after alice.
        server.addUser("bob", Md5Utils.MD5Encode("bob's secret"));
        bob = server.signInLocal("bob", "desk");
        // An initial presence makes bob available on the server.
        bob.send("<presence/>");
        // the server is in service (its mode as the all-info sync sets it): accept and reject are open
        AppConfigManager.getInstance().setServerMode(0);
    }

    @After
    public void tearDown() throws Exception {
        // AppConfigManager is a singleton that outlives the test, so the limit and mode set here
        // and in the tests are put back to -1.
        AppConfigManager.getInstance().setLimitNumForFriend(-1);
        AppConfigManager.getInstance().setServerMode(-1);
        StandInSignIn.signOut(server);
    }

    @Test
    public void acceptedRequestMakesBobAFriend() throws Exception {
        // Accepting is checked three ways: bob enters alice's server roster, bob receives a
        // 'subscribed' presence, and the row leaves the list. isMyFriend then checks the app's own
        // view.
        RecyclerView list = openListWithBobsRequest();
        button(list, R.id.btnNotificationAgree).performClick();

        assertNotNull("bob is not in alice's roster", await(() -> friends.rosterOf(ALICE).containsKey(BOB) ? true : null));
        assertNotNull("bob was not told", await(() -> presenceTo(bob, "subscribed")));
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 0 ? true : null));
        assertTrue(UserManager.getInstance().isMyFriend("bob"));
    }

    @Test
    public void acceptedGroupInvitationMakesAliceAMember() throws Exception {
        // Bob creates a public room "hikers" with no members through a raw create IQ in the MUC
        // room namespace, its settings sent as JSON in req.
        bob.send("<iq type='set' id='create-1' to='" + DOMAIN + "'><create xmlns='" + StandInMucService.NS_MUCROOM
                + "'><req>{\"name\":\"hikers\",\"subject\":\"Hikers\",\"members\":[],\"isPublic\":\"true\"}</req></create></iq>");
        assertNotNull(muc.getRoom("hikers"));
        // inviteToRoom returns the invitation's id, which openList waits for before opening the
        // list.
        RecyclerView list = openList(friends.inviteToRoom("bob", "hikers", "alice"), "bob invites you to hikers");
        button(list, R.id.btnNotificationAgree).performClick();

        assertNotNull("alice did not join", await(() -> muc.getRoom("hikers").getMembers().contains("alice") ? true : null));
        // No await here: by the time alice is a member, the row has already left the list.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void rejectedRequestRefusesBob() throws Exception {
        RecyclerView list = openListWithBobsRequest();
        button(list, R.id.btnNotificationReject).performClick();

        // Rejection reaches bob as an 'unsubscribed' presence, and alice's roster stays without
        // him.
        assertNotNull("bob was not refused", await(() -> presenceTo(bob, "unsubscribed")));
        assertNotNull(await(() -> list.getAdapter().getItemCount() == 0 ? true : null));
        assertFalse(friends.rosterOf(ALICE).containsKey(BOB));
    }

    @Test
    public void deletedNotificationIsGone() throws Exception {
        // The id is kept so that, after deleting, the test can check that the local message store
        // no longer holds it.
        String id = friends.askFriendship("bob", "alice", "hello");
        RecyclerView list = openList(id, "bob asks to be your friend: hello");
        button(list, R.id.btnNotificationDelete).performClick();

        assertNotNull(await(() -> list.getAdapter().getItemCount() == 0 ? true : null));
        assertNull(MessageManager.getInstance().getOneMessageByUniqueId(id));
        assertFalse(friends.rosterOf(ALICE).containsKey(BOB));
    }

    @Test
    public void acceptBeyondTheFriendLimitIsRefused() throws Exception {
        int contacts = UserManager.getInstance().getContactCount();
        // A limit equal to the current contact count makes bob one too many: with 3 contacts the
        // limit is 3, and accepting would make 4.
        AppConfigManager.getInstance().setLimitNumForFriend(contacts);
        RecyclerView list = openListWithBobsRequest();
        button(list, R.id.btnNotificationAgree).performClick();

        // await polls getLatestDialog until a dialog exists or the wait runs out.
        Dialog dialog = await(ShadowDialog::getLatestDialog);
        assertNotNull("no refusal shown", dialog);
        // The expected text is friend_num_hint formatted with the limit, so the dialog must state
        // the number.
        String hint = RuntimeEnvironment.getApplication().getString(R.string.friend_num_hint, contacts);
        assertTrue("the refusal does not tell the limit", shows(dialog.getWindow().getDecorView(), hint));
        // With a 1000 ms wait, await returns null when bob never appears in the roster, which is
        // how his absence is asserted.
        assertNull(await(() -> friends.rosterOf(ALICE).containsKey(BOB) ? true : null, 1_000));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private RecyclerView openListWithBobsRequest() throws Exception {
        return openList(friends.askFriendship("bob", "alice", "hello"), "bob asks to be your friend: hello");
    }

    /**
     * Opens the notification list from the notifications' session once the notification id has
     * come in, with its row showing text.
     */
    private RecyclerView openList(String id, String text) throws Exception {
        // The list is opened only after MessageManager holds the message with this id, so the row
        // can be expected at once.
        assertNotNull("the notification did not come in",
                await(() -> MessageManager.getInstance().getOneMessageByUniqueId(id)));
        // as a tap on the notifications' session in the session list
        AKSessionBean session = await(() -> SessionManager.getInstance().getAKSession(StandInFriendService.NOTIFICATION_SENDER + "." + DOMAIN));
        assertNotNull("the notifications' session did not come", session);
        // A bare ActivitySupport is the host for startChatActivity. Robolectric records the intent
        // it starts instead of launching it.
        ActivitySupport host = Robolectric.buildActivity(ActivitySupport.class).setup().get();
        // The session's peer and chat type decide which screen opens; the next assertion requires
        // it to be NotificationListActivity.
        AkeyChatUtils.startChatActivity(host, session.getWith(), null, session.getChatType(), null, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NotificationListActivity.class.getName(), intent.getComponent().getClassName());
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRVNotification);
        // Waits both for the adapter to be set and for it to hold exactly one row.
        assertNotNull("the notification is not listed",
                await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 ? true : null));
        // button() is generic, so it also fetches the content TextView of the first row.
        TextView content = button(list, R.id.tvNotificationContent);
        assertEquals(text, content.getText().toString());
        return list;
    }

    /** The view of the id in the list's first row, once the list (laid out at 720x1600) shows it. */
    static <T extends View> T button(RecyclerView list, int id) throws Exception {
        // Each retry measures and lays out the list at exactly 720x1600 so it binds row 0 without
        // a window. Until a holder exists the result is null, which keeps await polling.
        return await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1600);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row == null ? null : row.itemView.findViewById(id);
        });
    }

    /** True once a presence of this type reached the client (other stanzas are skipped). */
    static Boolean presenceTo(StandInXmppServer.LocalClient client, String type) throws Exception {
        String stanza;
        // Stanzas are taken off the client as they are read, so a presence skipped here cannot be
        // found by a later call.
        while ((stanza = client.next(10)) != null) {
            if (stanza.startsWith("<presence") && stanza.contains("type='" + type + "'")) {
                return true;
            }
        }
        // null rather than false, so that await keeps polling instead of stopping.
        return null;
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
