/*
 * Checks the lists alice sees once signed in: setup gives her the roster entries Bobby and Carol
 * C, plus a MUC service for groups. Bot, channel and department tests fill the app's BotManager,
 * ChannelManager or EnterpriseManager directly, then build the screen visible. The picker and
 * group tests drive UserListActivity and the server instead. Rows are read through texts and tags,
 * which idle the main looper first and cover only rows the list has drawn. These managers and the
 * local users are singletons that persist between tests, so tearDown empties them before signing
 * out.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.Group;
import ak.im.module.OrganizationBean;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.EnterpriseManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import standin.xmpp.StandInFriendService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * The people lists as alice sees them once her stored login has signed in against the stand-in
 * XMPP server (her friends Bob and Carol from its friend service, groups in its MUC service): the
 * bot and channel lists, the people picker with the avatars of those picked, the members of a
 * group on its info screen, and the department picker.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleListsTest {
    private static final String DOMAIN = "im.standin.test";
    private static final String ALICE = "alice@" + DOMAIN;

    private StandInXmppServer server;
    private StandInMucService muc;

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        // This friend service is built without the server and answers only the roster and
        // friend-list namespaces.
        StandInFriendService friends = new StandInFriendService(DOMAIN);
        server.setIqHandler(StandInFriendService.ROSTER_NAMESPACE, friends);
        server.setIqHandler(StandInFriendService.GET_FRIENDS_NAMESPACE, friends);
        for (String user : new String[]{"alice", "bob", "carol"}) {
            friends.addUser(user, null);
        }
        // Roster nicknames, not user names, are what the lists show: "Bobby" and "Carol C".
        friends.addRosterItem(ALICE, "bob@" + DOMAIN, "Bobby");
        friends.addRosterItem(ALICE, "carol@" + DOMAIN, "Carol C");
        // Kept in a field because the group test reads the room the picker created from it.
        muc = new StandInMucService(server, DOMAIN);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        BotManager.getSingleton().getBotMap().clear();
        ChannelManager.getSingleton().getChannelMap().clear();
        // An empty list with true replaces the organization data, undoing the departments the
        // department test loaded.
        EnterpriseManager.getInstance().inflateOrganizationData(new ArrayList<>(), true);
        UserManager.getInstance().delUserLocal("bob");
        UserManager.getInstance().delUserLocal("carol");
        StandInSignIn.signOut(server);
    }

    @Test
    public void botListShowsTheBotsByTheirLettersAndOpensOne() {
        // Inserted weather first, yet the list shows Assistant before Weather. The second drawn
        // row (index 1) is therefore the weather bot, whose name must come back in the started
        // intent.
        for (String[] b : new String[][]{{"weather", "Weather"}, {"assistant", "Assistant"}}) {
            AKBot bot = new AKBot();
            bot.name = b[0];
            bot.nick = b[1];
            BotManager.getSingleton().getBotMap().put(bot.name, bot);
        }
        BotListActivity screen = Robolectric.buildActivity(BotListActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);

        assertEquals(Arrays.asList("Assistant", "Weather"), texts(list, R.id.tv_nick));
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BotInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The opened bot's name travels to BotInfoActivity under this extra key.
        assertEquals("weather", opened.getStringExtra("40AD75F28615AD86"));
    }

    @Test
    public void channelListShowsTheChannelsByTheirLettersAndOpensOne() {
        for (String[] c : new String[][]{{"news", "News"}, {"art", "Art daily"}}) {
            AKChannel channel = new AKChannel();
            channel.name = c[0];
            channel.nick = c[1];
            ChannelManager.getSingleton().getChannelMap().put(channel.name, channel);
        }
        ChannelListActivity screen = Robolectric.buildActivity(ChannelListActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);

        // "Art daily" sorts before "News", so row 0 is the art channel.
        assertEquals(Arrays.asList("Art daily", "News"), texts(list, R.id.tv_nick));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelInfoActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void pickerMarksThePickedFriendsAndShowsTheirAvatars() {
        UserListActivity picker = openPicker("select_any_users");
        ListView list = picker.findViewById(R.id.people_list);
        ViewGroup selected = picker.findViewById(R.id.people_selected);
        // Roster order puts Bobby in row 0 and Carol C in row 1, and the selected-avatar strip is
        // hidden while nothing is picked.
        assertEquals(Arrays.asList("Bobby", "Carol C"), texts(list, R.id.contact_name_txt));
        assertEquals(View.GONE, selected.getVisibility());

        tapRow(list, 1);
        // Each row's select image carries its drawable name as a tag: after tapping row 1, only
        // Carol C is marked, and the strip shows her one avatar.
        assertEquals(Arrays.asList("ic_user_unselect", "ic_user_selected"), tags(list, R.id.is_select_img));
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertEquals(1, ((AdapterView<?>) selected).getAdapter().getCount());

        // A tap on the picked friend's avatar takes her out of the pick.
        tapRow((AdapterView<?>) selected, 0);
        // Unpicking empties both the marks and UserManager's selected list, which also hides the
        // strip.
        assertEquals(Arrays.asList("ic_user_unselect", "ic_user_unselect"), tags(list, R.id.is_select_img));
        assertEquals(View.GONE, selected.getVisibility());
        assertEquals(0, UserManager.getInstance().getSelectedUserList().size());
    }

    @Test
    public void groupInfoShowsTheMembersPickedForTheGroup() throws Exception {
        UserListActivity picker = openPicker("create_group");
        ListView list = picker.findViewById(R.id.people_list);
        // Both friends are picked, then confirm creates the room on the MUC service and opens the
        // group chat, which the await waits for.
        tapRow(list, 0);
        tapRow(list, 1);
        picker.findViewById(R.id.people_confirm).performClick();
        assertNotNull("the group chat was not opened", StandInSignIn.await(() -> shadowOf(picker).getNextStartedActivity()));
        // The room the picker just created is the service's only one, so index 0 is used to find
        // the app's Group by its name.
        Group group = GroupManager.getInstance().getGroupBySimpleName(muc.getRooms().get(0).getName());

        Intent info = new Intent(RuntimeEnvironment.getApplication(), GroupInfoActivity.class)
                .putExtra("aim_group", group.getSimpleName());
        GroupInfoActivity screen = Robolectric.buildActivity(GroupInfoActivity.class, info).setup().visible().get();
        List<String> members = texts(screen.findViewById(R.id.people_members), R.id.group_element_nickname);
        // Row order is not what is checked: sorting puts the names in a fixed order before
        // comparing, and alice appears as the me string.
        members.sort(null);
        assertEquals(Arrays.asList("Bobby", "Carol C", screen.getString(R.string.me)), members);
    }

    @Test
    public void departmentPickerOpensADepartmentAndTakesTheTickedOne() {
        // d1 Sales and d3 Research sit at the top (parent "0"), while d2 Sales East sits under d1.
        EnterpriseManager.getInstance().inflateOrganizationData(new ArrayList<>(Arrays.asList(
                department("d1", "0", "Sales"), department("d2", "d1", "Sales East"),
                department("d3", "0", "Research"))), true);
        Intent choose = new Intent(RuntimeEnvironment.getApplication(), OrganizationSelectActivity.class)
                .putExtra("purpose", "choose_department");
        OrganizationSelectActivity screen = Robolectric.buildActivity(OrganizationSelectActivity.class, choose)
                .setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // Top-level departments are listed by name: Research, then Sales.
        assertEquals(Arrays.asList("Research", "Sales"), texts(list, R.id.name));

        // Tapping row 1 (Sales) opens it, so its one child, Sales East, is listed instead.
        list.getChildAt(1).performClick();
        assertEquals(Arrays.asList("Sales East"), texts(list, R.id.name));
        // Ticking Sales East ends the picker and stores d2 as the first entry of the user's new
        // group list.
        list.getChildAt(0).findViewById(R.id.checkbox_img).performClick();

        assertTrue(screen.isFinishing());
        assertEquals("d2", UserManager.getInstance().getUserMe().getNewGroup().get(0).getId());
    }

    private static OrganizationBean department(String id, String parentId, String name) {
        OrganizationBean department = new OrganizationBean();
        department.mId = id;
        department.mParentId = parentId;
        department.mDepartment = name;
        return department;
    }

    private UserListActivity openPicker(String purpose) {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("purpose", purpose).putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        return Robolectric.buildActivity(UserListActivity.class, pick).setup().visible().get();
    }

    private static void tapRow(AdapterView<?> list, int position) {
        // The row's own view is passed, with both position and id set to the position, before
        // idling so the adapter's updates run.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** The text of the view id in each row the list shows. */
    private static List<String> texts(ViewGroup list, int id) {
        // Idle first so posted adapter updates are drawn; only children currently on screen are
        // read, not the whole adapter.
        idle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Object> tags(ViewGroup list, int id) {
        idle();
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            tags.add(list.getChildAt(i).findViewById(id).getTag());
        }
        return tags;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
