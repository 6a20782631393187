package ak.im.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import carrot.chat.com.R;

/**
 * A TextView whose text can also be given with the app's own {@code text} attribute (a string or
 * a string resource), which wins over android:text.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0);
        try {
            CharSequence text = a.getText(R.styleable.CustomTextView_text);
            if (text != null) {
                setText(text);
            }
        } finally {
            a.recycle();
        }
    }
}
