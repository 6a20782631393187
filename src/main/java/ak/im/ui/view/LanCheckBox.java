/*
 * A CheckBox that, when inflated from XML, swaps its text for the string resource referenced by a
 * CustomTextView attribute, looked up through ResourceUtils. Built with only a context, it gets no
 * attributes and its text is left to the caller.
 */
package ak.im.ui.view;

import ak.im.utils.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckBox;

import carrot.chat.com.R;

@SuppressLint("AppCompatCustomView")
public class LanCheckBox extends CheckBox {

    public LanCheckBox(Context context) {
        super(context);
        applyLanguageText(context, null);
    }

    public LanCheckBox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyLanguageText(context, attributeSet);
    }

    public LanCheckBox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyLanguageText(context, attributeSet);
    }

    /**
     * Every exception in the try is swallowed and the text stays as it was; the TypedArray is
     * recycled after the try either way.
     */
    private void applyLanguageText(Context context, AttributeSet mattr) {
        if (mattr != null) {
            TypedArray ta = context.obtainStyledAttributes(mattr, R.styleable.CustomTextView);
            try {
                // Points at whichever CustomTextView attribute appears first in the set, not
                // necessarily CustomTextView_text.
                int index = ta.getIndex(0);
                // Its return value is not used.
                ta.getString(R.styleable.CustomTextView_text);
                // Falls back to 0 if the attribute is not a resource reference.
                int id = ta.getResourceId(index, 0);
                // throws for an invalid id, which skips setting the text
                getResources().getResourceEntryName(id);
                String text = ResourceUtils.getString(context, id);
                // An empty string from the lookup leaves the current text.
                if (!TextUtils.isEmpty(text))
                    setText(text);
            } catch (Exception ignored) {
            }
            ta.recycle();
        }
    }
}
