package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import carrot.chat.com.R;

/**
 * The application lookup screen (ApplyInfoActivity, with IdCardChecker and ApplyInfoPresenter)
 * refuses an ID number that is not one, with the app's message, and queries nothing. (The query
 * itself goes to the app server over HTTPS.)
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyInfoTest {
    @Test
    public void anIdNumberThatIsNotOneIsRefused() {
        ApplyInfoActivity activity = Robolectric.buildActivity(ApplyInfoActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.apply_phone)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.apply_id_no)).setText("12345678901234567A");

        activity.findViewById(R.id.apply_query).performClick();

        assertEquals(activity.getString(R.string.illegal_id_no), ShadowToast.getTextOfLatestToast());
        assertNull("a query was started", ShadowDialog.getLatestDialog());
    }
}
