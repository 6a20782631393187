/*
 * Exercises group votes and check-ins against an in-process XMPP server that carries MUC, vote,
 * check-in, sync and secure-mode handlers. Setup signs alice in, builds MainActivity from the
 * resulting intent and makes a group with bob and carol from the home screen, keeping both the
 * group and its chat screen for the tests. Vote tests drive the launch, list, info and detail
 * screens and read the outcome back from the vote service; check-in tests go through the chat's
 * panel or send a mucsignin from another client, then read the check-in service. Deleted vote ids
 * reach the tests through an EventBus subscriber that appends them to removedVotes, and tearDown
 * undoes the subscriber and secure mode before signing out.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ak.im.module.Group;
import ak.im.module.GroupUser;
import ak.im.module.User;
import ak.im.sdk.manager.AKeyManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import app.event.VoteIdHolder;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.SecureModeIqHandler;
import standin.xmpp.StandInGroupSignInService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInSyncService;
import standin.xmpp.StandInVoteService;
import standin.xmpp.StandInXmppServer;

/**
 * A group's votes and check-in, after alice (signed in with her stored login) has made a group with
 * bob and carol from the home screen ("+", the people picker), against the stand-in XMPP server's MUC, vote and
 * check-in services. Votes: the group's vote list (GroupVoteActivity), a new vote
 * (LaunchVoteActivity, its vote types listed by VoteTypeAdapter), the vote's screen
 * (VoteInfoActivity), where alice closes and deletes it, and the voters of an option
 * (VoteDetailActivity, VoterAdapter). Check-in: the check-in screen (SignDetailActivity, from the group chat's
 * "more" panel; a refusal shows the server's words) and the ranking (SignRankListActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupVoteTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    private StandInVoteService votes;
    /**
     * Holds each member's check-ins per group, read back by group simple name and member name.
     */
    private StandInGroupSignInService checkIns;
    private Group group;
    /** The group's chat, opened from the home screen as the group was made. */
    private GroupChatActivity chat;
    /**
     * Copy-on-write so the subscriber can append while a test compares the list; each VoteIdHolder
     * event adds one id.
     */
    private final List<Long> removedVotes = new CopyOnWriteArrayList<>();

    public final class RemovedVotes {
        @Subscribe
        public void onEvent(VoteIdHolder holder) {
            removedVotes.add(holder.getVoteID());
        }
    }

    /**
     * A single instance, so the object registered in makeGroup is the one tearDown unregisters.
     */
    private final RemovedVotes subscriber = new RemovedVotes();

    @Before
    public void makeGroup() throws Exception {
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        votes = new StandInVoteService(server, muc);
        checkIns = new StandInGroupSignInService(server, muc);
        StandInSyncService sync = new StandInSyncService(muc);
        // The server is not in its off hours (silent mode none), so the home screen's menu makes groups.
        sync.setGlobalParams(Akeychat.GlobalParamsSyncResponse.newBuilder().setSilentMode(Akeychat.SilentModeType.none).build());
        // Handlers are attached by namespace before start().
        server.setIqHandler(StandInSyncService.NS_ALL_INFO_SYNC, sync);
        server.setIqHandler(SecureModeIqHandler.NAMESPACE, new SecureModeIqHandler());
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob-secret"));
        server.addUser("carol", Md5Utils.MD5Encode("carol-secret"));
        // Signing in with the stored login yields the intent for MainActivity, which is then built
        // to reach the home screen's menu.
        Intent main = StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The chat screen that comes back stays open for the check-in tests, which use its "more"
        // panel.
        chat = StandInGroups.createFromHome(Robolectric.buildActivity(MainActivity.class, main).setup().get(),
                DOMAIN, "bob", "carol");
        // The first room is the only one, made just above.
        group = GroupManager.getInstance().getGroupBySimpleName(muc.getRooms().get(0).getName());
        assertNotNull("the app does not hold the group", group);
        // Registered last, so any removal event posted while setting up is not recorded.
        EventBus.getDefault().register(subscriber);
    }

    @After
    public void tearDown() throws Exception {
        // openCheckIn turns secure mode on in the shared AKeyManager instance, which would
        // otherwise carry it into the next test.
        AKeyManager.getInstance().setSecurity(false);
        EventBus.getDefault().unregister(subscriber);
        StandInSignIn.signOut(server);
    }

    /**
     * Fails at once when a click started nothing, instead of with a null pointer later.
     */
    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchedVoteIsListedClosedAndDeleted() throws Exception {
        // The controller is kept so the list can be paused and resumed after the launch.
        ActivityController<GroupVoteActivity> listController = Robolectric.buildActivity(GroupVoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupVoteActivity.class).putExtra("aim_group", group.getName()))
                .setup();
        GroupVoteActivity list = listController.get();
        RecyclerView listed = list.findViewById(R.id.mRVApprovalNotification);
        // A new group has no votes, so the empty view shows first.
        waitFor(() -> list.findViewById(R.id.empty_area).getVisibility() == View.VISIBLE);

        list.findViewById(R.id.tv_launch_vote).performClick();
        LaunchVoteActivity launch = Robolectric.buildActivity(LaunchVoteActivity.class, nextStarted(list)).setup().get();
        ((EditText) launch.findViewById(R.id.rest_a_launch_vote_subject)).setText("Team lunch");
        ((EditText) launch.findViewById(R.id.rest_a_launch_vote_options)).setText("Noodles\nDumplings\n");
        // The options end with a newline, yet the sent vote has exactly two options, so the empty
        // last line is dropped.
        launch.findViewById(R.id.rest_a_launch_vote_submit).performClick();
        waitFor(launch::isFinishing);

        List<Akeychat.MucVoteInfo> made = votes.getVotes(group.getSimpleName());
        assertEquals(1, made.size());
        Akeychat.MucVoteInfo vote = made.get(0);
        assertEquals("Team lunch", vote.getSubject());
        assertEquals("alice", vote.getOriginator());
        assertEquals(Arrays.asList("Noodles", "Dumplings"), vote.getOptionListList());
        assertEquals(Akeychat.TaskStatus.Open, vote.getStatus());

        // Back on the list, it reloads and shows the new vote.
        listController.pause().resume();
        // Waits for the single bound row; text() looks ids up from the activity, which finds the
        // subject and status inside that row.
        waitFor(() -> listed.getVisibility() == View.VISIBLE && listed.getChildCount() == 1);
        assertEquals("Team lunch", text(list, R.id.rest_a_vote_subject));
        assertEquals(list.getString(R.string.rest_a_vote_open), text(list, R.id.rest_a_vote_status));

        listed.getChildAt(0).performClick();
        Intent open = nextStarted(list);
        // The row passes the vote's id as vote_id; -1 would mean the extra is missing.
        assertEquals(vote.getMucVoteId(), open.getLongExtra("vote_id", -1));
        VoteInfoActivity info = Robolectric.buildActivity(VoteInfoActivity.class, open).setup().get();
        View close = info.findViewById(R.id.rest_a_vote_info_close);
        // The info screen fills in after its own request, so the subject is awaited before the
        // close button is checked.
        waitFor(() -> "Team lunch".equals(text(info, R.id.rest_a_vote_info_subject)));
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        // The close button hides once the close has gone through.
        waitFor(() -> close.getVisibility() == View.GONE);
        assertEquals(Akeychat.TaskStatus.Closed, votes.getVotes(group.getSimpleName()).get(0).getStatus());

        info.findViewById(R.id.rest_a_vote_info_delete).performClick();
        waitFor(info::isFinishing);
        // Deleting finishes the screen and empties the service, and the subscriber records exactly
        // this vote's id, once.
        assertTrue(votes.getVotes(group.getSimpleName()).isEmpty());
        assertEquals(Arrays.asList(vote.getMucVoteId()), removedVotes);
        // The list drops the deleted vote.
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_area).getVisibility());
        assertEquals(View.GONE, listed.getVisibility());
    }

    @Test
    public void voteTypesFollowTheOptionsAndThePickedOneIsSent() throws Exception {
        LaunchVoteActivity launch = openLaunchVote();
        RecyclerView types = launch.findViewById(R.id.rest_a_launch_vote_types);
        ((EditText) launch.findViewById(R.id.rest_a_launch_vote_subject)).setText("Offsite");
        ((EditText) launch.findViewById(R.id.rest_a_launch_vote_options)).setText("Hills\nLake\nCity\nSea");
        // With four options there are four type rows: single choice, up to 2, up to 3, and no
        // limit.
        waitFor(() -> types.getChildCount() == 4);
        assertEquals(Arrays.asList("Single choice", "Multiple choice, up to 2", "Multiple choice, up to 3",
                "Multiple choice, no limit"), rowTexts(types, R.id.tv_vote_type_des));

        // Row 2 is "up to 3", which the server records as three picks.
        types.getChildAt(2).performClick();
        launch.findViewById(R.id.rest_a_launch_vote_submit).performClick();
        waitFor(launch::isFinishing);

        Akeychat.MucVoteInfo vote = votes.getVotes(group.getSimpleName()).get(0);
        assertEquals(Arrays.asList("Hills", "Lake", "City", "Sea"), vote.getOptionListList());
        assertEquals(3, votes.getMaxPicks(vote.getMucVoteId()));
    }

    @Test
    public void votersOfAnOptionAreListed() throws Exception {
        LaunchVoteActivity launch = openLaunchVote();
        ((EditText) launch.findViewById(R.id.rest_a_launch_vote_subject)).setText("Team lunch");
        ((EditText) launch.findViewById(R.id.rest_a_launch_vote_options)).setText("Noodles\nDumplings");
        launch.findViewById(R.id.rest_a_launch_vote_submit).performClick();
        waitFor(launch::isFinishing);
        long voteId = votes.getVotes(group.getSimpleName()).get(0).getMucVoteId();
        // Votes are recorded on the service directly: bob and alice pick option 0, carol option 1.
        votes.recordVote(group.getSimpleName(), voteId, "bob", 0);
        votes.recordVote(group.getSimpleName(), voteId, "carol", 1);
        votes.recordVote(group.getSimpleName(), voteId, "alice", 0);

        // view_option_voter with vote_op_index 0 asks for the voters of Noodles.
        VoteDetailActivity detail = Robolectric.buildActivity(VoteDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class)
                        .putExtra("purpose", "view_option_voter").putExtra("aim_group", group.getName())
                        .putExtra("vote_id", voteId).putExtra("vote_op_index", 0)).setup().get();
        RecyclerView voters = detail.findViewById(R.id.rest_a_vote_detail_voters);
        // Three rows: the two voters of option 0 and a last row with the count; carol chose option
        // 1 and is absent.
        waitFor(() -> voters.getChildCount() == 3);
        assertEquals("Noodles", text(detail, R.id.rest_a_vote_detail_title));
        // A voter's row: the avatar; the last row: the number of votes.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, voters.getChildAt(i).findViewById(R.id.iv_avatar).getVisibility());
        }
        // bob, recorded first, is in the first row; each voter row carries its GroupUser as the
        // view tag.
        assertEquals("bob", ((GroupUser) voters.getChildAt(0).getTag()).getName());
        assertEquals("alice", ((GroupUser) voters.getChildAt(1).getTag()).getName());
        TextView count = voters.getChildAt(2).findViewById(R.id.tv_had_voted);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2 votes", count.getText().toString());

        // Tapping a voter opens VoterActivity for that user and the same vote.
        voters.getChildAt(0).performClick();
        Intent voter = nextStarted(detail);
        assertEquals(VoterActivity.class.getName(), voter.getComponent().getClassName());
        assertEquals("bob", voter.getStringExtra("aim_user"));
        assertEquals(voteId, voter.getLongExtra("vote_id", -1));
    }

    private LaunchVoteActivity openLaunchVote() {
        return Robolectric.buildActivity(LaunchVoteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LaunchVoteActivity.class)
                        .putExtra("aim_group", group.getName())).setup().get();
    }

    /** The text of the view id in each row of the list, in order. */
    private static List<String> rowTexts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void checkingInIsRecorded() throws Exception {
        SignDetailActivity detail = openCheckIn();
        // The status comes from the server, so even the no-check-in text is awaited.
        waitFor(() -> "alice: no check-in".equals(text(detail, R.id.rest_b_sign_status)));

        detail.findViewById(R.id.rest_b_sign_btn).performClick();
        // After one check-in the status adds a count and the last time; only the prefix is checked
        // since the time varies.
        waitFor(() -> text(detail, R.id.rest_b_sign_status).startsWith("alice: 1 check-in(s), last "));

        assertEquals(1, checkIns.getCheckIns(group.getSimpleName(), "alice").size());
        assertEquals(detail.getString(R.string.operate_had_sign), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondCheckInOfTheDayIsRefused() throws Exception {
        SignDetailActivity detail = openCheckIn();
        detail.findViewById(R.id.rest_b_sign_btn).performClick();
        waitFor(() -> text(detail, R.id.rest_b_sign_status).startsWith("alice: 1 check-in(s)"));

        detail.findViewById(R.id.rest_b_sign_btn).performClick();
        // The second click is refused, and the refusal's words are shown as a toast.
        waitFor(() -> "already checked in today".equals(ShadowToast.getTextOfLatestToast()));

        // The refusal adds no check-in, and the status still shows one.
        assertEquals(1, checkIns.getCheckIns(group.getSimpleName(), "alice").size());
        assertTrue(text(detail, R.id.rest_b_sign_status).startsWith("alice: 1 check-in(s)"));
    }

    @Test
    public void rankingListsTheDaysAndTheTotalCheckIns() throws Exception {
        // carol checks in before bob, so both have one check-in.
        checkInFromAnotherClient("carol");
        checkInFromAnotherClient("bob");
        SignRankListActivity ranking = Robolectric.buildActivity(SignRankListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignRankListActivity.class)
                        .putExtra("aim_group", group.getName())).setup().get();

        // The first view puts carol first and bob second; only the start of each line is checked.
        waitFor(() -> text(ranking, R.id.rest_a_sign_rank_text).startsWith("1. carol "));
        assertTrue(text(ranking, R.id.rest_a_sign_rank_text).contains("\n2. bob "));

        // The total button switches the text to totals, each line ending with the member's count,
        // here 1.
        ranking.findViewById(R.id.rest_a_sign_rank_total).performClick();
        waitFor(() -> text(ranking, R.id.rest_a_sign_rank_text).endsWith(" 1"));
        assertEquals("1. carol 1\n2. bob 1", text(ranking, R.id.rest_a_sign_rank_text));
    }

    /** The check-in screen of the group, opened from the group chat's "more" panel. */
    private SignDetailActivity openCheckIn() {
        // The panel's tools work in secure mode only: alice opens it as the home screen's key button does.
        assertEquals(AKeyManager.RESULT_OPENED, AKeyManager.getInstance().openSecModeNow());
        // The more button shows the panel, which is measured and laid out by hand, 1080 wide, so
        // its tools exist as views.
        chat.findViewById(R.id.chat_more_btn).performClick();
        RecyclerView panel = chat.findViewById(R.id.chat_more_panel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        panel.layout(0, 0, 1080, 1920);
        ((View) StandInViews.findText(panel, chat.getString(R.string.group_sign)).getParent()).performClick();
        // Clicking the check-in tool's row starts SignDetailActivity from the chat, and the screen
        // is built from that intent.
        return Robolectric.buildActivity(SignDetailActivity.class, nextStarted(chat)).setup().get();
    }

    /** The member checks in to the group from a client of their own (a mucsignin set). */
    private void checkInFromAnotherClient(String member) throws Exception {
        // A separate local client signed in as the member, with its own resource.
        StandInXmppServer.LocalClient client = server.signInLocal(member, "phone");
        // The request is a MucSignInRequest encoded in Base64 inside req, naming the group by its
        // simple name and marked as not automatic.
        String request = Base64.getEncoder().encodeToString(Akeychat.MucSignInRequest.newBuilder()
                .setMucroomname(group.getSimpleName()).setIsAutoSignin(false).build().toByteArray());
        client.send("<iq type='set' id='signin-" + member + "' to='" + DOMAIN + "'><mucsignin xmlns='"
                + StandInGroupSignInService.NS_SET + "'><req>" + request + "</req></mucsignin></iq>");
        // Waits up to 5 seconds for the server's answer before checking the member's count.
        assertNotNull("no answer", client.next(5_000));
        assertEquals(1, checkIns.getCheckIns(group.getSimpleName(), member).size());
    }
}
