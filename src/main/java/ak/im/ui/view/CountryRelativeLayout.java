package ak.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The country row of the phone forms: it shows the chosen country as "Name(+code)" and gives the
 * code back without the plus sign. A tap goes to its OnClickListener (the country picker).
 */
public class CountryRelativeLayout extends RelativeLayout {
    private final TextView countryText;

    public CountryRelativeLayout(Context context) {
        this(context, null);
    }

    public CountryRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        countryText = new TextView(context);
        countryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        countryText.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        countryText.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_VERTICAL);
        addView(countryText, lp);
        setClickable(true);
    }

    /** The text shown, e.g. "China(+86)". */
    public void setmCountryCurrentText(String text) {
        countryText.setText(text);
    }

    /** The code inside the last parentheses of the text, without "+" (e.g. "86"); "" if there is none. */
    public String getCountryCode() {
        String text = countryText.getText().toString();
        int open = text.lastIndexOf('(');
        int close = text.lastIndexOf(')');
        if (open < 0 || close <= open) {
            return "";
        }
        String code = text.substring(open + 1, close).trim();
        if (code.startsWith("+")) {
            code = code.substring(1);
        }
        return code;
    }
}
