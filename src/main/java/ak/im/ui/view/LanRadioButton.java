/*
 * A RadioButton that, when created from XML, sets its text to the string resource referenced by a
 * CustomTextView attribute, fetched through ResourceUtils. The context-only constructor has no
 * attributes to read, so that button's text is whatever the caller sets.
 */
package ak.im.ui.view;

import ak.im.utils.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import carrot.chat.com.R;

@SuppressLint("AppCompatCustomView")
public class LanRadioButton extends RadioButton {

    public LanRadioButton(Context context) {
        super(context);
        applyLanguageText(context, null);
    }

    public LanRadioButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyLanguageText(context, attributeSet);
    }

    public LanRadioButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyLanguageText(context, attributeSet);
    }

    /**
     * Exceptions thrown in the try are ignored and leave the text untouched; recycling follows the
     * try on every path.
     */
    private void applyLanguageText(Context context, AttributeSet mattr) {
        if (mattr != null) {
            TypedArray ta = context.obtainStyledAttributes(mattr, R.styleable.CustomTextView);
            try {
                // The first CustomTextView attribute found in the set, whichever it is, not just
                // CustomTextView_text.
                int index = ta.getIndex(0);
                // Result unused.
                ta.getString(R.styleable.CustomTextView_text);
                // Yields 0 when the attribute carries no resource reference.
                int id = ta.getResourceId(index, 0);
                // throws for an invalid id, which skips setting the text
                getResources().getResourceEntryName(id);
                String text = ResourceUtils.getString(context, id);
                // Nothing changes when the resolved string is empty.
                if (!TextUtils.isEmpty(text))
                    setText(text);
            } catch (Exception ignored) {
            }
            ta.recycle();
        }
    }
}
