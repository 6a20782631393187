/*
 * Checks workflow definitions and applications end to end. setUp registers the workflow service on
 * the HTTP server before starting it, signs alice in, then points the app server at the HTTP
 * server. The test defines a workflow on the service, loads it asynchronously through
 * WorkflowManager, and fills and submits WorkflowApplyActivity's form by walking the visible
 * EditTexts in its container. It then reads back what the service stored. A second submission
 * after the definition is withdrawn must show the server's error and create nothing.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ak.im.module.BaseWorkflow;
import ak.im.sdk.manager.WorkflowManager;
import carrot.chat.com.R;
import standin.http.StandInHttpServer;
import standin.http.StandInWorkflowService;
import standin.xmpp.StandInXmppServer;

/**
 * Workflow (approval) definitions and applications over the app server's HTTP API: the
 * definitions load through WorkflowManager.loadWorkflowData, and WorkflowApplyActivity applies for
 * one (WorkflowManager.createWorkflow), against the stand-in app server's workflow service, after
 * alice's stored login has signed in against the stand-in XMPP server.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowTest {
    private static final String DOMAIN = "im.standin.test";

    private StandInXmppServer xmpp;
    private StandInHttpServer http;
    private StandInWorkflowService workflows;

    @Before
    public void startStandIn() throws Exception {
        // trustInJvm returns the server, so it can be chained onto the constructor.
        http = new StandInHttpServer().trustInJvm();
        workflows = new StandInWorkflowService().on(http);
        http.start();
        StandInHttpSettings.pointAt(http);
        xmpp = new StandInXmppServer(DOMAIN);
        StandInSignIn.startAndSignIn(xmpp, DOMAIN, "alice");
        // The app server is pointed at the HTTP server only after sign-in, just before the tests
        // use it.
        StandInHttpSettings.appServerAt(http, DOMAIN);
    }

    @After
    public void tearDown() throws Exception {
        StandInSignIn.signOut(xmpp);
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void loadedDefinitionIsAppliedForOnItsScreen() throws Exception {
        // The arguments are the id and name, then one triple per field: key, label, and required
        // or optional.
        workflows.define("leave", "Leave request", "days", "Days", "required", "reason", "Reason", "optional");
        WorkflowManager manager = WorkflowManager.Companion.getInstance();
        // Loading is asynchronous, so the definition is polled for by id until it appears.
        manager.loadWorkflowData(RuntimeEnvironment.getApplication(), true);
        waitFor(() -> manager.getBaseWorkflowById("leave") != null);
        BaseWorkflow leave = manager.getBaseWorkflowById("leave");
        assertNotNull("the definitions were not loaded", leave);
        assertEquals("Leave request", leave.getName());
        assertTrue(leave.getFields().get("days").isRequired());

        // The purpose extra carries the definition's id, and the same Intent is reused for the
        // second attempt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkflowApplyActivity.class).putExtra("purpose", "leave");
        WorkflowApplyActivity activity = Robolectric.buildActivity(WorkflowApplyActivity.class, intent).setup().get();
        List<EditText> inputs = new ArrayList<>();
        ViewGroup container = activity.findViewById(R.id.people_container);
        // Only visible EditTexts count as form inputs, taken in container order: days first, then
        // reason, as defined.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText && child.getVisibility() == View.VISIBLE) {
                inputs.add((EditText) child);
            }
        }
        assertEquals(2, inputs.size());
        inputs.get(0).setText("3");
        inputs.get(1).setText("Family visit");
        // The primary button submits the form, and the screen finishes once the application
        // succeeds.
        activity.findViewById(R.id.people_primary).performClick();
        waitFor(activity::isFinishing);

        assertEquals(1, workflows.workflows().size());
        Map<String, String> created = workflows.workflows().values().iterator().next();
        assertEquals("leave", created.get("workflowdefineid"));
        // Compared as parsed JSON, so key order and spacing don't matter; both values are sent as
        // strings.
        assertEquals(JsonParser.parseString("{\"days\":\"3\",\"reason\":\"Family visit\"}"),
                JsonParser.parseString(created.get("data")));
        assertEquals("", created.get("approvetype"));

        // A definition the server has withdrawn: the application is refused and the screen says why.
        workflows.withdraw("leave");
        WorkflowApplyActivity again = Robolectric.buildActivity(WorkflowApplyActivity.class, intent).setup().get();
        ViewGroup form = again.findViewById(R.id.people_container);
        for (int i = 0; i < form.getChildCount(); i++) {
            // Every visible input gets "1", so required fields are filled and the refusal comes
            // from the server.
            if (form.getChildAt(i) instanceof EditText && form.getChildAt(i).getVisibility() == View.VISIBLE) {
                ((EditText) form.getChildAt(i)).setText("1");
            }
        }
        again.findViewById(R.id.people_primary).performClick();
        TextView error = again.findViewById(R.id.people_error);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("no such workflow definition", error.getText().toString());
        // The refused application left the service with only the first one.
        assertEquals(1, workflows.workflows().size());
    }
}
