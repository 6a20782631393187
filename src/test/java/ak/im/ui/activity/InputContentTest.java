/*
 * Drives InputContentActivity under Robolectric through its two purposes, chosen by the "purpose"
 * extra. Each test builds the screen with open, types into input_txt, taps input_cfm_btn and then
 * checks what the screen left behind. The server-address test subscribes itself to the event bus
 * so that onChosen can queue the EnterpriseChosenEvent, and tearDown drops that subscription after
 * every test. The remark tests read the result code and result intent through the activity's
 * shadow, and the latest toast through ShadowToast.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ak.im.sdk.manager.EnterpriseManager;
import ak.im.utils.EventBusHelper;
import app.event.EnterpriseChosenEvent;
import carrot.chat.com.R;

/**
 * The text-input screen (InputContentActivity), which works on the device only: an enterprise's
 * server address typed in is stored where EnterpriseManager reads it and announced
 * (EnterpriseChosenEvent); a remark goes back to the screen that asked for it, and one over 100
 * characters is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class InputContentTest {
    /**
     * Filled by onChosen; a blocking queue lets the test wait for the event with a timeout instead
     * of reading a field that may not be set yet.
     */
    private final BlockingQueue<EnterpriseChosenEvent> chosen = new LinkedBlockingQueue<>();

    @After
    public void tearDown() {
        // Takes this instance off the bus so it gets no events that later tests post.
        EventBusHelper.unregister(this);
    }

    @Test
    public void aTypedServerAddressIsStoredAndAnnounced() throws Exception {
        // Registered before the screen opens so the event posted on confirm cannot be missed.
        EventBusHelper.register(this);
        InputContentActivity screen = open(new Intent().putExtra("purpose", "input_enterprise_ip"));

        ((EditText) screen.findViewById(R.id.input_txt)).setText("im.standin.test");
        screen.findViewById(R.id.input_cfm_btn).performClick();

        // Read before the looper runs, so the click itself must have stored the address.
        assertEquals("im.standin.test", EnterpriseManager.getLocalEnterpriseIPAddress());
        // Runs the main looper's pending tasks so any event posted from them is delivered; poll
        // then waits at most 5 seconds and returns null on timeout, which the next assert reports.
        shadowOf(Looper.getMainLooper()).idle();
        EnterpriseChosenEvent event = chosen.poll(5, TimeUnit.SECONDS);
        assertNotNull("the address was not announced", event);
        assertEquals("im.standin.test", event.getInput());
        assertTrue(screen.isFinishing());
        // Opened again, the screen shows the stored address.
        assertEquals("im.standin.test", ((EditText) open(new Intent().putExtra("purpose", "input_enterprise_ip"))
                .findViewById(R.id.input_txt)).getText().toString());
    }

    @Test
    public void aRemarkGoesBackToTheScreenThatAsked() {
        // input_content_key carries the starting text in and the typed text back out, as the
        // asserts below show.
        InputContentActivity screen = open(new Intent().putExtra("purpose", "input_remark").putExtra("input_content_key", "hi"));
        EditText input = screen.findViewById(R.id.input_txt);
        assertEquals("hi", input.getText().toString());

        input.setText("from the hiking group");
        screen.findViewById(R.id.input_cfm_btn).performClick();

        // The shadow records what setResult received, so the result can be checked without a
        // calling activity.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("from the hiking group", shadowOf(screen).getResultIntent().getStringExtra("input_content_key"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRemarkOverOneHundredCharactersIsRefused() {
        InputContentActivity screen = open(new Intent().putExtra("purpose", "input_remark"));
        ((EditText) screen.findViewById(R.id.input_txt)).setText(new String(new char[120]).replace('\0', 'x'));

        // The text typed above is 120 'x' characters (a char array that starts all '\0', with each
        // one replaced), which is over the limit.
        screen.findViewById(R.id.input_cfm_btn).performClick();

        // The hint is formatted with the typed length, 120, so the expected toast is built from
        // the same string resource.
        assertEquals(screen.getString(R.string.apply_info_remark_overflow_hint, 120), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /**
     * Called by the bus for each EnterpriseChosenEvent while this instance is registered, and only
     * the address test registers.
     */
    @Subscribe
    public void onChosen(EnterpriseChosenEvent event) {
        chosen.add(event);
    }

    /**
     * Builds the launch intent from the application context and copies the extras into it; setup
     * takes the activity through create, start, resume and visible, so its views are ready on
     * return.
     */
    private static InputContentActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputContentActivity.class).putExtras(extras);
        return Robolectric.buildActivity(InputContentActivity.class, intent).setup().get();
    }
}
