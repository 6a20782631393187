/*
 * A Button that, when built from XML, replaces its text with the string resource named by a
 * CustomTextView attribute, resolved through ResourceUtils. The one-argument constructor passes no
 * attributes, so that button keeps whatever text the caller sets.
 */
package ak.im.ui.view;

import ak.im.utils.ResourceUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import carrot.chat.com.R;

@SuppressLint("AppCompatCustomView")
public class LanButton extends Button {

    public LanButton(Context context) {
        super(context);
        applyLanguageText(context, null);
    }

    public LanButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyLanguageText(context, attributeSet);
    }

    public LanButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        applyLanguageText(context, attributeSet);
    }

    /**
     * Any exception inside the try leaves the text unchanged, and the TypedArray is recycled
     * afterwards in every case.
     */
    private void applyLanguageText(Context context, AttributeSet mattr) {
        if (mattr != null) {
            TypedArray ta = context.obtainStyledAttributes(mattr, R.styleable.CustomTextView);
            try {
                // Index of the first CustomTextView attribute present in the set, which need not
                // be CustomTextView_text.
                int index = ta.getIndex(0);
                // The string read here is discarded.
                ta.getString(R.styleable.CustomTextView_text);
                // Defaults to 0 when the attribute holds no resource reference.
                int id = ta.getResourceId(index, 0);
                // throws for an invalid id, which skips setting the text
                getResources().getResourceEntryName(id);
                String text = ResourceUtils.getString(context, id);
                // An empty resolved string keeps the existing text.
                if (!TextUtils.isEmpty(text))
                    setText(text);
            } catch (Exception ignored) {
            }
            ta.recycle();
        }
    }
}
