/*
 * Signs grace in with an in-process XMPP server whose friend service makes henry her roster
 * contact named "Henry", then has henry, signed in as a local client, send her chat stanzas built
 * by textToGrace. The test reads the posted notification through ShadowNotificationManager and
 * replays its content intent through the launcher, home and chat activities. Each hop feeds the
 * intent the previous activity started into the next build. With the chat open, it checks that
 * further messages post no notice and leave the unread count at zero, and that the session list
 * shows Henry once the chat closes.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import ak.im.sdk.manager.NotifyManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInXmppServer;

/**
 * grace (signed in through her stored login) gets a notice of her friend henry's message; the
 * tapped notice opens the chat with him, whose reading clears the notice and its count, and while
 * it is open his messages post no notice and count as no unread.
 */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNoticeTest {
    private static final String DOMAIN = "im.standin.test";
    /**
     * A bare JID, compared with the chat's partner and used for the unread-count lookup.
     */
    private static final String HENRY = "henry@" + DOMAIN;

    private final StandInXmppServer server = new StandInXmppServer(DOMAIN);

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void aFriendsMessageIsNoticedUnlessHisChatIsOpen() throws Exception {
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        // The friend service answers both the roster and the get-friends queries, so grace's
        // sign-in learns henry as a friend.
        StandInSignIn.setIqHandler(server, friends, StandInFriendService.ROSTER_NAMESPACE,
                StandInFriendService.GET_FRIENDS_NAMESPACE);
        friends.addUser("henry", null);
        // "Henry" is the display name that the notice title and the session row are expected to
        // show.
        friends.addRosterItem("grace@" + DOMAIN, HENRY, "Henry");
        Intent main = StandInSignIn.startAndSignIn(server, DOMAIN, "grace");
        // henry gets his own server account only after grace has signed in, then joins as a local
        // client to send to her.
        server.addUser("henry", Md5Utils.MD5Encode("henry's secret"));
        StandInXmppServer.LocalClient henry = server.signInLocal("henry", "desk");
        Robolectric.buildActivity(MainActivity.class, main).setup();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager notices = shadowOf(manager);

        henry.send(textToGrace("henry-1"));
        // Waits until exactly one notice is posted and yields it; the assertion catches the case
        // where none appears.
        Notification notice = await(() -> notices.size() == 1 ? notices.getAllNotifications().get(0) : null);
        assertNotNull("no notice of henry's message", notice);
        assertEquals("Henry", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The tapped notice starts the launcher, which leads through the home screen to his chat.
        AKeyLauncherActivity launcher = Robolectric.buildActivity(AKeyLauncherActivity.class,
                shadowOf(notice.contentIntent).getSavedIntent()).setup().get();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                await(shadowOf(launcher)::getNextStartedActivity)).setup();
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class,
                await(shadowOf(home.get())::getNextStartedActivity)).setup();
        assertEquals(HENRY, chat.get().getWith());
        ListView shown = chat.get().findViewById(R.id.chat_msg_list);
        // The single message from henry must appear in the chat's list.
        assertNotNull(await(() -> shown.getAdapter().getCount() == 1 ? true : null));

        assertNotNull("reading the chat left its notice", await(() -> notices.size() == 0 ? true : null));
        // Reading the chat also brings henry's unread count to 0, not only the notice.
        assertEquals(0, NotifyManager.getInstance().getUnreadCount(HENRY));
        henry.send(textToGrace("henry-2"));
        henry.send(textToGrace("henry-3"));
        // grace's receipt of the last one follows its notice, if any.
        assertNotNull(await(() -> {
            String xml = henry.next(50);
            return xml != null && xml.contains("henry-3") ? true : null;
        }));
        assertEquals(0, notices.size());

        // Closing the chat returns to the home screen, whose session list must then show a row for
        // Henry.
        chat.pause().stop().destroy();
        ListView sessions = home.get().findViewById(R.id.main_session_list);
        // On failure, the rows shown are printed as the message.
        assertNotNull(SessionListTest.rows(sessions).toString(),
                await(() -> SessionListTest.rows(sessions).contains("Henry") ? true : null));
    }

    private static String textToGrace(String id) throws Exception {
        Message m = new Message(JidCreate.entityBareFrom("grace@" + DOMAIN), "a line from henry");
        m.setType(Message.Type.chat);
        // Each message needs its own id; the callers pass henry-1, henry-2 and henry-3, and the
        // receipt check looks for henry-3.
        JivePropertiesManager.addProperty(m, "message.prop.id", id);
        // Marks the stanza as a text message in a single chat.
        JivePropertiesManager.addProperty(m, "message.prop.ctrl.msgtype", "text");
        JivePropertiesManager.addProperty(m, "message.prop.chattype", "single");
        // Serialized to XML because the local client sends raw stanza strings.
        return m.toXML().toString();
    }
}
