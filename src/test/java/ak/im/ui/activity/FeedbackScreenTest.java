package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ak.im.FeedBackActivity;
import carrot.chat.com.R;

/**
 * The feedback screen (ak.im.FeedBackActivity, as the about screen's rating opens it): its text box
 * takes at most 200 characters and says so. (Sending the feedback with the uploaded log goes
 * through FeedbackSubmitter over HTTP.)
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackScreenTest {

    @Test
    public void tooLongFeedbackIsCutWithItsMessage() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = screen.findViewById(R.id.contentInput);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 210; i++) {
            text.append((char) ('a' + i % 26));
        }

        content.setText(text);

        assertEquals(text.substring(0, 200), content.getText().toString());
        assertEquals(screen.getString(R.string.code_login_11, 200), ShadowToast.getTextOfLatestToast());
    }
}
