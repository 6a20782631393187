/*
 * Drives the group review screens under Robolectric against an in-process XMPP server with MUC and
 * review services. The setup signs alice in, has her confirm bob in the people picker, and waits
 * until the server holds a room and GroupManager knows the group; every test then works on that
 * group. Tests either launch a review through LaunchReviewActivity or seed one on the review
 * service directly, then open it from GroupReviewActivity's list into ReviewInfoActivity and check
 * what the service recorded. The helpers rely on an order: open the list and wait for its first
 * load, reload by pausing and resuming, then open the first row.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;

import java.util.Arrays;
import java.util.List;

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
import ak.im.module.User;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import carrot.chat.com.R;
import crypto.Md5Utils;
import standin.xmpp.StandInMucReviewService;
import standin.xmpp.StandInMucService;
import standin.xmpp.StandInXmppServer;

/**
 * Review tasks of a group: alice (signed in by her stored login) creates a group with bob through
 * the people picker (CreateGroupTask, as CreateGroupTaskTest does it); the group's review screen
 * lists the reviews the server's review service keeps, launches one (MucReviewLaunchIq), and opens
 * one from the list to send scores and feedback (MucReviewIq) or, for its originator, to close it
 * (MucReviewCloseIq).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupReviewTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    private StandInMucService muc;
    /**
     * Queried by group simple name and member name; the tests read the same review back as alice
     * and as bob.
     */
    private StandInMucReviewService reviews;
    /**
     * Set at the end of the setup, once the app holds the room the picker created.
     */
    private Group group;

    @Before
    public void signAliceInAndCreateAGroupWithBob() throws Exception {
        // alice's password goes to both the server and the stored login as the same MD5 digest, so
        // the two match.
        String password = Md5Utils.MD5Encode("secret");
        server = new StandInXmppServer(DOMAIN);
        muc = new StandInMucService(server, DOMAIN);
        reviews = new StandInMucReviewService(server, muc);
        // start() returns the port that the stored login connects to.
        int port = server.start();
        server.addUser("alice", password);
        server.addUser("bob", Md5Utils.MD5Encode("bob-secret"));
        // The group is created over alice's session, so a failed sign-in stops the setup here
        // instead of at the picker.
        assertNotNull("alice was not signed in", StandInSignIn.signInStoredLogin(DOMAIN, port, "alice", password));

        // The picker opens for group creation with its selection cleared; bob is then put into the
        // selection through UserManager instead of by tapping a row.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), UserListActivity.class)
                .putExtra("purpose", "create_group").putExtra("EXTRA_BOOLEAN_CLEAR_SELECTED_USER", true);
        UserListActivity picker = Robolectric.buildActivity(UserListActivity.class, pick).setup().get();
        User bob = new User("bob");
        bob.setJID("bob@" + DOMAIN);
        UserManager.getInstance().addSelectedUserIntoList(bob);
        // Confirming creates the group; the room shows up on the server and then in GroupManager,
        // so the wait checks both before the first room's name is read.
        picker.findViewById(R.id.people_confirm).performClick();
        waitFor(() -> !muc.getRooms().isEmpty() && GroupManager.getInstance().getGroupBySimpleName(muc.getRooms().get(0).getName()) != null);
        group = GroupManager.getInstance().getGroupBySimpleName(muc.getRooms().get(0).getName());
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void launchedReviewIsScoredAndThenClosedByItsOriginator() throws Exception {
        // The controller is kept because reload() pauses and resumes through it.
        ActivityController<GroupReviewActivity> controller = openReviewList();
        GroupReviewActivity list = controller.get();
        // Robolectric only records the intent the launch button starts, so LaunchReviewActivity is
        // built from that intent.
        list.findViewById(R.id.tv_launch_review).performClick();
        LaunchReviewActivity launch = Robolectric.buildActivity(LaunchReviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) launch.findViewById(R.id.launch_review_subject)).setText("Quarterly report");
        ((EditText) launch.findViewById(R.id.launch_review_items)).setText("clarity 10\nscope 5");
        // Items are one per line, a name and its maximum score, giving clarity out of 10 and scope
        // out of 5.
        launch.findViewById(R.id.launch_review_submit).performClick();
        // The screen finishes after the launch has been sent, so the review is read back from the
        // service straight after.
        waitFor(launch::isFinishing);
        assertEquals("alice", reviews.getReviews(group.getSimpleName(), "alice").get(0).getOriginator());

        // Back on the list, which reloads: the review opens, alice scores it (9 is more than scope's 5).
        reload(controller);
        ReviewInfoActivity info = openListedReview(list);
        // Scores fill the fields in item order: 8 for clarity, 9 for scope.
        setScores(info, "8", "9");
        ((EditText) info.findViewById(R.id.review_info_feedback)).setText("clear enough");
        info.findViewById(R.id.review_info_submit).performClick();
        waitFor(info::isFinishing);
        // The result is read with bob as the member, and it still holds alice's single answer.
        Akeychat.MucReviewResult result = reviews.getReviews(group.getSimpleName(), "bob").get(0).getResult();
        assertEquals(1, result.getTotalCount());
        Akeychat.UserMucReviewResult alices = result.getUserReviewResultList(0);
        assertEquals("alice", alices.getReviewer());
        assertEquals("clear enough", alices.getFeedback());
        // Items keep the launch order, so index 0 is clarity and index 1 is scope, whose 9 arrives
        // as 5.
        assertEquals(Arrays.asList(8, 5), scores(alices.getMucReviewItemListList()));

        // Opened again, it shows her scores; as its originator she closes it and the list drops it.
        reload(controller);
        info = openListedReview(list);
        // The reopened review fills the first field with alice's saved 8.
        assertEquals("8", scoreEdit(info, 0).getText().toString());
        // The close button shows for alice, who launched this review.
        assertEquals(View.VISIBLE, info.findViewById(R.id.review_info_close).getVisibility());
        info.findViewById(R.id.review_info_close).performClick();
        waitFor(info::isFinishing);
        // Runs the main looper's pending tasks so the list has handled the close before its empty
        // view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Akeychat.TaskStatus.Closed, reviews.getReviews(group.getSimpleName(), "alice").get(0).getStatus());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_area).getVisibility());
    }

    @Test
    public void aReviewWithoutItemsSaysWhyAndStaysOpen() throws Exception {
        GroupReviewActivity list = openReviewList().get();
        list.findViewById(R.id.tv_launch_review).performClick();
        LaunchReviewActivity launch = Robolectric.buildActivity(LaunchReviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) launch.findViewById(R.id.launch_review_subject)).setText("Quarterly report");

        // A subject with no items is refused on the screen: a toast, the screen stays open, and
        // the service holds no review.
        launch.findViewById(R.id.launch_review_submit).performClick();

        // The checks follow the click with no wait, so the refusal is expected at once, before any
        // request.
        assertEquals(launch.getString(R.string.launch_review_incomplete), ShadowToast.getTextOfLatestToast());
        assertFalse(launch.isFinishing());
        assertTrue(reviews.getReviews(group.getSimpleName(), "alice").isEmpty());
    }

    @Test
    public void scoresForAReviewClosedMeanwhileAreRefused() throws Exception {
        // Seeded on the service instead of through the UI, so the test has the review id it needs
        // to close it.
        Akeychat.MucReviewItem clarity = Akeychat.MucReviewItem.newBuilder().setName("clarity").setMaxScore(10).build();
        long reviewId = reviews.launch("alice", group.getSimpleName(), "Quarterly report", Arrays.asList(clarity))
                .getMucReviewId();
        ReviewInfoActivity info = openListedReview(openReviewList().get());

        // Her desktop closes the review while the phone shows it open.
        assertEquals(0, reviews.close("alice", group.getSimpleName(), reviewId).getReturnCode());
        // The score is entered after the close, so the submit carries scores for a review the
        // server holds as closed.
        setScores(info, "7");
        info.findViewById(R.id.review_info_submit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals("the review is closed", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // The refused scores leave the result with zero answers.
        assertEquals(0, reviews.getReviews(group.getSimpleName(), "alice").get(0).getResult().getTotalCount());
    }

    @Test
    public void aScoreTooLongForANumberCountsAsTheItemsMaximum() throws Exception {
        Akeychat.MucReviewItem clarity = Akeychat.MucReviewItem.newBuilder().setName("clarity").setMaxScore(10).build();
        reviews.launch("alice", group.getSimpleName(), "Quarterly report", Arrays.asList(clarity));
        ReviewInfoActivity info = openListedReview(openReviewList().get());

        // Eleven digits exceed the int range (2147483647), so the text cannot be read as an int;
        // the test expects clarity's maximum of 10 to be sent instead.
        setScores(info, "99999999999");
        info.findViewById(R.id.review_info_submit).performClick();
        waitFor(info::isFinishing);

        Akeychat.MucReviewResult result = reviews.getReviews(group.getSimpleName(), "alice").get(0).getResult();
        assertEquals(Arrays.asList(10), scores(result.getUserReviewResultList(0).getMucReviewItemListList()));
    }

    /** The group's review screen, once its first list has come. */
    private ActivityController<GroupReviewActivity> openReviewList() throws Exception {
        // The screen finds the group by the name passed in aim_group.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupReviewActivity.class)
                .putExtra("aim_group", group.getName());
        ActivityController<GroupReviewActivity> controller = Robolectric.buildActivity(GroupReviewActivity.class, intent).setup();
        View empty = controller.get().findViewById(R.id.empty_area);
        View rows = controller.get().findViewById(R.id.mRVApprovalNotification);
        // Both show until the list has come; then one of them is hidden.
        waitFor(() -> empty.getVisibility() == View.GONE || rows.getVisibility() == View.GONE);
        return controller;
    }

    /** Leaves the list screen and comes back to it, which loads the list anew; waits for the new list. */
    private static void reload(ActivityController<GroupReviewActivity> controller) throws Exception {
        // The adapter is captured before the pause so the wait can tell a reloaded list from the
        // one already shown; it relies on each load setting a new adapter.
        RecyclerView rows = controller.get().findViewById(R.id.mRVApprovalNotification);
        RecyclerView.Adapter<?> shown = rows.getAdapter();
        controller.pause().resume();
        waitFor(() -> rows.getAdapter() != shown);
    }

    /** Waits for the list to show its first review and opens it from the row's status text. */
    private ReviewInfoActivity openListedReview(GroupReviewActivity list) throws Exception {
        RecyclerView rows = list.findViewById(R.id.mRVApprovalNotification);
        // A list with items is not enough to click: it is measured and laid out by hand at 480 by
        // 800 so the RecyclerView makes row views, and child 0 is the first review.
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // The review opens through the row's status text, not a click on the row itself.
        rows.getChildAt(0).findViewById(R.id.tv_check_review_status).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ReviewInfoActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ReviewInfoActivity.class, open).setup().get();
    }

    /**
     * Item 0 is child 1 and item 1 is child 3 of the items layout.
     */
    private static EditText scoreEdit(Activity info, int item) {
        // Each item is its name, then its score field.
        return (EditText) ((LinearLayout) info.findViewById(R.id.review_info_items)).getChildAt(2 * item + 1);
    }

    /**
     * Fills fields from item 0 up; fields past the given scores keep their text.
     */
    private static void setScores(Activity info, String... scores) {
        for (int i = 0; i < scores.length; i++) {
            scoreEdit(info, i).setText(scores[i]);
        }
    }

    /**
     * Collects each item's current score in order, for comparison with lists such as [8, 5].
     */
    private static List<Integer> scores(List<Akeychat.MucReviewItem> items) {
        Integer[] scores = new Integer[items.size()];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = items.get(i).getCurrentScore();
        }
        return Arrays.asList(scores);
    }
}
