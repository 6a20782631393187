/*
 * Drives the SMS-code withdrawal dialog through two submissions. A wrong code must leave the
 * dialog open, show the app's error text, and leave the complaint's state unchanged. The code the
 * service last sent must then close the dialog and set the complaint to WITHDRAWN. Each response
 * reaches the test through the callback given to cancelComplaint and is appended in order, so
 * entry 0 answers the wrong code and entry 1 the right one.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.asim.protobuf.Akeychat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ak.im.uitls.AKTools;
import carrot.chat.com.R;
import kotlin.Unit;
import standin.xmpp.StandInComplaintService;
import standin.xmpp.StandInXmppServer;

/**
 * Alice withdraws her complaint against bob with an SMS code through AKTools.cancelComplaint's
 * dialog (opened over the notification screen), after her stored login has signed in against the
 * stand-in XMPP server, whose complaint service sends the code and withdraws the complaint.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintWithdrawalTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer server;
    /**
     * A fresh instance per test, registered with the server before sign-in so that it answers the
     * app's complaint and SMS requests.
     */
    private final StandInComplaintService complaints = new StandInComplaintService();

    @Before
    public void signAliceIn() throws Exception {
        server = new StandInXmppServer(DOMAIN);
        StandInSignIn.setIqHandler(server, complaints, StandInComplaintService.NAMESPACES);
        StandInSignIn.startAndSignIn(server, DOMAIN, "alice");
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(server);
    }

    @Test
    public void wrongCodeIsRefusedAndTheSentCodeWithdrawsTheComplaint() throws Exception {
        String id = complaints.complain("alice", "bob", "under review");
        // The dialog needs an activity to show over, so the notification screen is built and set
        // up first.
        Activity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        // The list's size counts the answered submissions, which the waits below rely on.
        List<Akeychat.CanceledComplainResponse> results = new ArrayList<>();
        // The callback must return Unit.INSTANCE because, seen from Java, it is a Kotlin function
        // type.
        AKTools.cancelComplaint("13800000000", new ArrayList<>(Collections.singletonList(id)), activity, false, response -> {
            results.add(response);
            return Unit.INSTANCE;
        });
        // The dialog is taken from Robolectric's record of the latest one shown, so nothing else
        // may show a dialog between the call and this line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView codeButton = dialog.findViewById(R.id.btn);
        EditText code = dialog.findViewById(R.id.code);
        TextView errorHint = dialog.findViewById(R.id.error_hint);

        // Requesting a code makes the service record it; getLastSmsCode returns null until then,
        // which await waits out.
        codeButton.performClick();
        assertNotNull("no SMS code was sent", await(complaints::getLastSmsCode));
        // The service rejects this code with WRONG_SMS_CODE, as asserted below.
        code.setText("000000");
        dialog.findViewById(R.id.submit).performClick();
        // The lambda returns null while no response has arrived.
        assertNotNull("the wrong code got no answer", await(() -> results.isEmpty() ? null : true));
        assertEquals(StandInComplaintService.WRONG_SMS_CODE, results.get(0).getResult().getReturnCode());
        assertEquals(View.VISIBLE, errorHint.getVisibility());
        // the app's own text for the code, in place of the server's description
        assertEquals(activity.getString(R.string.lng_error_20111), errorHint.getText().toString());
        // After a refused code the dialog stays open for another try, and the complaint keeps its
        // state.
        assertTrue(dialog.isShowing());
        assertEquals("under review", complaints.getState(id));

        // The code the service actually sent, so this second submission must return code 0.
        code.setText(complaints.getLastSmsCode());
        dialog.findViewById(R.id.submit).performClick();
        // Waits for the second entry; a count of 1 means only the wrong code has been answered so
        // far.
        assertNotNull("the code got no answer", await(() -> results.size() == 2 ? true : null));
        assertEquals(0, results.get(1).getResult().getReturnCode());
        assertFalse(dialog.isShowing());
        assertEquals(StandInComplaintService.WITHDRAWN, complaints.getState(id));
    }
}
