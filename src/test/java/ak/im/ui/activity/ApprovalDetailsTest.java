/*
 * One HTTP server carries both a file store and a workflow service; the XMPP server's upload-token
 * handler is given that same store, so a picture uploaded through XMPP-issued tokens can be read
 * back from the store by the test. Setup order matters: the HTTP handlers are registered before
 * start, the XMPP directory and handlers are set before alice signs in, and StandInAppServer.hold
 * comes after sign-in. Each test seeds a workflow, opens ApprovalDetailsActivity through open()
 * with the workflow id and a type extra, and polls status or toast texts because every server call
 * finishes asynchronously.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import carrot.chat.com.R;
import standin.http.StandInFileStore;
import standin.http.StandInHttpServer;
import standin.http.StandInWorkflowService;
import standin.xmpp.StandInUploadTokenService;
import standin.xmpp.StandInUserDirectory;
import standin.xmpp.StandInXmppServer;

/**
 * The approval details screen (ApprovalDetailsActivity with ApprovalDetailsPresenterImpl) against
 * the stand-in app server's workflow service, after alice's stored login has signed in against the
 * stand-in XMPP server: as the approver of bob's request she signs it (the signature picture goes
 * to the server's seaweedfs store, then the signature to the workflow); as the creator of her own
 * she reminds the approver (a second reminder is refused with the server's reason) and withdraws it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalDetailsTest {
    /**
     * Shared by the XMPP server, alice's sign-in and StandInAppServer.hold, so all three refer to
     * the same domain.
     */
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer xmpp;
    private StandInHttpServer http;
    private StandInFileStore store;
    private StandInWorkflowService workflows;

    @Before
    public void startStandIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        // Registered on the server before start, like the workflow service on the next line.
        store = new StandInFileStore().on(http);
        workflows = new StandInWorkflowService().on(http);
        http.start();
        StandInHttpSettings.pointAt(http);
        xmpp = new StandInXmppServer(DOMAIN);
        // The same store instance as the HTTP side, so store.file in the first test finds what the
        // upload put there.
        xmpp.setIqHandler(StandInUploadTokenService.NS_SEAWEEDFS, new StandInUploadTokenService(store));
        StandInUserDirectory directory = new StandInUserDirectory();
        // Bob is the other party in both tests: the creator in the first and the approver in the
        // second.
        directory.addUser("bob", "bob", "Bob", "13800000009");
        StandInSignIn.setIqHandler(xmpp, directory, StandInUserDirectory.NAMESPACES);
        StandInSignIn.startAndSignIn(xmpp, DOMAIN, "alice");
        StandInAppServer.hold(http, DOMAIN, 1024 * 1024, null);
    }

    @After
    public void tearDown() throws Exception {
        // Signs out first, then undoes the HTTP settings, reversing the setup order.
        StandInSignIn.signOut(xmpp);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void theApproverSignsAndTheWorkflowIsAccepted() throws Exception {
        // Bob creates a leave request with alice as its approver; the returned id is the one the
        // screen is opened with and the one the final state is read back by.
        String id = workflows.submitted("bob", "leave", "{\"days\":\"3\"}", "alice");
        // "processing" opens the screen in the approver's mode, which is why the approve layout is
        // expected to be visible.
        ApprovalDetailsActivity activity = open(id, "processing");
        TextView status = activity.findViewById(R.id.approval_details_status);
        // The poll yields true only once the status reads R.string.under_approval, meaning the
        // details have been loaded from the server.
        assertNotNull("the details were not shown",
                await(() -> activity.getString(R.string.under_approval).equals(status.getText().toString()) ? true : null));
        // The JSON field {"days":"3"} is expected to be rendered as "days: 3".
        assertTrue(((TextView) activity.findViewById(R.id.approval_details_fields)).getText().toString().contains("days: 3"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.approval_details_approve_layout).getVisibility());

        // Three points with increasing timestamps (0, 10, 20) form a single stroke, so the pad
        // holds a non-empty signature when sign is clicked.
        ArrayList<GesturePoint> points = new ArrayList<>();
        points.add(new GesturePoint(10, 80, 0));
        points.add(new GesturePoint(120, 20, 10));
        points.add(new GesturePoint(240, 120, 20));
        Gesture signature = new Gesture();
        signature.addStroke(new GestureStroke(points));
        ((GestureOverlayView) activity.findViewById(R.id.approval_details_signature_pad)).setGesture(signature);
        activity.findViewById(R.id.approval_details_sign).performClick();

        // Thirty seconds instead of the default wait, because signing first uploads the picture
        // and only then sends the signature to the workflow.
        assertNotNull("the workflow was not accepted", await(() ->
                activity.getString(R.string.details_approval_to_complete).equals(status.getText().toString()) ? true : null, 30_000));
        Map<String, String> workflow = workflows.workflow(id);
        assertEquals("accepted", workflow.get("status"));
        // The workflow keeps the store key of the first signature under "signature_key_0"; looking
        // it up proves that the upload and the workflow call refer to the same file.
        StandInFileStore.StoredFile picture = store.file(workflow.get("signature_key_0"));
        assertNotNull("the signature picture is not in the store", picture);
        assertTrue(picture.bytes.length > 0);
    }

    @Test
    public void theCreatorRemindsTheApproverOnceAndWithdrawsTheRequest() throws Exception {
        // Here the roles are reversed: alice is the creator and bob the approver, and "created"
        // opens the creator's view with the remind and withdraw actions.
        String id = workflows.submitted("alice", "leave", "{\"days\":\"1\"}", "bob");
        ApprovalDetailsActivity activity = open(id, "created");
        View proposer = activity.findViewById(R.id.approval_details_proposer_layout);
        assertNotNull("the creator's actions were not shown", await(() -> proposer.getVisibility() == View.VISIBLE ? true : null));

        activity.findViewById(R.id.approval_details_urge).performClick();
        String reminded = activity.getString(R.string.approval_details_urged);
        assertNotNull("no reminder was sent", await(() -> reminded.equals(ShadowToast.getTextOfLatestToast()) ? true : null));
        // The first reminder sets the workflow's "reminded" flag on the server.
        assertEquals("true", workflows.workflow(id).get("reminded"));

        // A second reminder: the server refuses it (its expedite code) and the screen says why.
        activity.findViewById(R.id.approval_details_urge).performClick();
        // The expected toast is the server's own reason text, not an app resource, so the screen
        // is shown to display what the server returned.
        assertNotNull("the refusal was not shown", await(() ->
                "the approvers were already reminded".equals(ShadowToast.getTextOfLatestToast()) ? true : null));

        activity.findViewById(R.id.approval_details_withdraw).performClick();
        // A successful withdrawal finishes the screen, and the workflow's status becomes
        // "canceled".
        assertNotNull("the screen stayed open", await(() -> activity.isFinishing() ? true : null));
        assertEquals("canceled", workflows.workflow(id).get("status"));
    }

    /**
     * The extras "workflowid" and "type" are what the screen reads to load the workflow and to
     * choose the approver's or the creator's actions.
     */
    private static ApprovalDetailsActivity open(String workflowId, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApprovalDetailsActivity.class)
                .putExtra("workflowid", workflowId).putExtra("type", type);
        return Robolectric.buildActivity(ApprovalDetailsActivity.class, intent).setup().get();
    }
}
