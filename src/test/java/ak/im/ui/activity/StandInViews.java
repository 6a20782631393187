package ak.im.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finding the views of an opened screen, dialog or panel by what they show. */
public final class StandInViews {
    private StandInViews() {
    }

    /** The first TextView in view's tree that shows text, else null. */
    public static TextView findText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
