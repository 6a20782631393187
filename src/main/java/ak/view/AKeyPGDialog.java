/*
 * Lays out a plain Dialog in its constructor: a vertical box holding a ProgressBar and a hidden
 * hint text, on a partly transparent dark rounded background. setHintText and setMessage both
 * change the hint and show it only when it has text.
 */
package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's wait dialog: a spinning indicator over a dark rounded box, with a hint line under it
 * (hidden while empty). It can't be cancelled by touching outside.
 */
public class AKeyPGDialog extends Dialog {
    private final TextView hintView;

    public AKeyPGDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 20);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(context, 120));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(dp(context, 10));
        box.setBackground(bg);
        box.addView(new ProgressBar(context));
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(14);
        hintView.setGravity(Gravity.CENTER);
        hintView.setPadding(0, dp(context, 10), 0, 0);
        hintView.setVisibility(View.GONE);
        box.addView(hintView);
        setContentView(box);
        // Only outside touches are blocked; cancelable is left at the Dialog default, so the back
        // key is not disabled here.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded box visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setHintText(CharSequence hint) {
        hintView.setText(hint);
        // A null or empty hint hides the line, so the box shrinks to the spinner alone.
        hintView.setVisibility(hint == null || hint.length() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Same as {@link #setHintText(CharSequence)}. */
    public void setMessage(CharSequence message) {
        setHintText(message);
    }
}
