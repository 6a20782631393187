/*
 * Each test runs against a fresh local HTTPS server: setup registers StandInApplyRecords on it
 * before starting it, then points the app's shared HTTP settings at it, and tearDown restores
 * those settings before closing the server. The listing test seeds one record, fills both fields
 * and clicks query, then polls the RecyclerView because the lookup finishes asynchronously. The
 * refusal test needs no seeded data: it asserts that the check happens on the device, with a
 * toast, no dialog and no lookup reaching the server.
 */
package ak.im.ui.activity;

import static ak.im.ui.activity.StandInSignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import carrot.chat.com.R;
import standin.http.StandInApplyRecords;
import standin.http.StandInHttpServer;

/**
 * The application lookup screen (ApplyInfoActivity, with IdCardChecker and ApplyInfoPresenter):
 * a phone number and a valid ID number are looked up on the stand-in app server over HTTPS and the
 * applications made with them are listed with their status; an ID number that is not one is
 * refused with the app's message, and nothing is queried.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyInfoTest {
    /**
     * Used both in the seeded record and in the form, so the lookup the form sends matches the
     * record; the first test relies on the app accepting this value as an ID number.
     */
    private static final String ID_NO = "11010519491231002X";

    private StandInHttpServer http;
    private StandInApplyRecords records;

    @Before
    public void startStandIn() throws Exception {
        http = new StandInHttpServer().trustInJvm();
        // Registered before http.start(), so its handlers are in place before the server takes any
        // request.
        records = new StandInApplyRecords().on(http);
        http.start();
        // These settings outlive a single test, which is why tearDown restores them.
        StandInHttpSettings.pointAt(http);
        StandInHttpSettings.appServerAt(http, "im.standin.test");
    }

    @After
    public void tearDown() throws Exception {
        StandInHttpSettings.restore();
        http.close();
    }

    @Test
    public void theApplicationsOfAPhoneAndIdNumberAreListedWithTheirStatus() throws Exception {
        // The status "ejected" is expected to be shown through R.string.ejected, and "form
        // incomplete" is the text the row's description must contain; the other values are only
        // stored with the record.
        records.apply("13800000000", ID_NO, "Sales", "Carol", "female", "ejected", "form incomplete", 1_700_000_000L);
        ApplyInfoActivity activity = Robolectric.buildActivity(ApplyInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.apply_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.apply_id_no)).setText(ID_NO);

        // The query runs asynchronously, so the row is polled for below rather than read at once.
        activity.findViewById(R.id.apply_query).performClick();

        RecyclerView list = activity.findViewById(R.id.apply_list);
        // The lambda yields null until the list has a child, so a missing row reaches the
        // assertNotNull below as null.
        View row = await(() -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
        assertNotNull("no application was listed", row);
        // The server records each lookup as "phone/id"; exactly one entry shows that a single
        // query carried both fields.
        assertEquals(Collections.singletonList("13800000000/" + ID_NO), records.lookups());
        // Expected texts are built from the app's own format strings, so the comparison holds in
        // whatever language the resources resolve to.
        assertEquals(String.format(activity.getString(R.string.applicant_x), "Carol"),
                ((TextView) row.findViewById(R.id.tv_applicant)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.apply_status_x), activity.getString(R.string.ejected)),
                ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_des)).getText().toString().contains("form incomplete"));
    }

    @Test
    public void anIdNumberThatIsNotOneIsRefused() {
        ApplyInfoActivity activity = Robolectric.buildActivity(ApplyInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.apply_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.apply_id_no)).setText("12345678901234567A");

        activity.findViewById(R.id.apply_query).performClick();

        assertEquals(activity.getString(R.string.illegal_id_no), ShadowToast.getTextOfLatestToast());
        // No dialog shown means no query was started, which the next line confirms on the server
        // side.
        assertNull("a query was started", ShadowDialog.getLatestDialog());
        assertTrue(records.lookups().isEmpty());
    }
}
