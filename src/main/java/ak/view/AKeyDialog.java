/*
 * Builds the whole alert layout in its constructor inside the rounded frame inherited from
 * IosDialog. The frame holds a vertical body with the text views, the custom container and the
 * check box, then a divider line and a two-slot button bar. Every part starts hidden and a setter
 * makes it visible, so an unused part takes no room. setButton also keeps the divider, the bar and
 * the line between the buttons in step with the buttons that exist. Because the window is only
 * made on show, every setter can run before show().
 */
package ak.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's alert dialog in the iOS style: an optional bold title, a message, a smaller tip line,
 * an optional custom view, an optional "journal" check box, and up to two buttons (negative on
 * the left, positive on the right). Each part stays hidden until it is set. Setters return the
 * dialog so calls can be chained. The buttons call their listeners only; a listener that wants
 * the dialog closed calls {@link #dismiss()}.
 */
public class AKeyDialog extends IosDialog {
    private static final int BUTTON_COLOR = Color.parseColor("#3C7BF6");

    private final LinearLayout body;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView tipView;
    private final FrameLayout customContainer;
    private final CheckBox journalBox;
    private final View buttonDivider;
    private final LinearLayout buttonBar;
    private final TextView negativeButton;
    private final View buttonGap;
    private final TextView positiveButton;

    public AKeyDialog(Context context) {
        super(context);
        int pad = dp(16);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, dp(20), pad, pad);
        // The body is added to the frame first, so it sits above the divider and the buttons added
        // later.
        frame.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // newText creates each text view hidden; showText reveals it once it has text.
        titleView = newText(17, Color.parseColor("#141517"));
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        messageView = newText(15, Color.parseColor("#141517"));
        tipView = newText(15, Color.parseColor("#565B60"));
        body.addView(titleView);
        body.addView(messageView);
        body.addView(tipView);

        customContainer = new FrameLayout(context);
        customContainer.setVisibility(View.GONE);
        body.addView(customContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        journalBox = new CheckBox(context);
        journalBox.setTextSize(13);
        journalBox.setTextColor(Color.parseColor("#565B60"));
        journalBox.setVisibility(View.GONE);
        body.addView(journalBox);

        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttonDivider.setVisibility(View.GONE);
        // The height is one raw pixel, not converted from dp.
        frame.addView(buttonDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setVisibility(View.GONE);
        frame.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        negativeButton = newButton(Color.parseColor("#565B60"));
        buttonGap = new View(context);
        buttonGap.setBackgroundColor(Color.parseColor("#E5E5E5"));
        buttonGap.setVisibility(View.GONE);
        positiveButton = newButton(BUTTON_COLOR);
        // Both buttons have zero width and weight 1, so they share the bar evenly. A GONE button
        // takes no room, which lets a single button fill the whole bar.
        buttonBar.addView(negativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // A one-pixel upright line between the buttons, shown only when both are present.
        buttonBar.addView(buttonGap, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonBar.addView(positiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private TextView newText(int sp, int color) {
        // Uses the context kept by IosDialog, the same one the dialog window is later made with.
        TextView tv = new TextView(context);
        tv.setTextSize(sp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(4), 0, dp(4));
        tv.setVisibility(View.GONE);
        return tv;
    }

    private TextView newButton(int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(View.GONE);
        return tv;
    }

    private static void showText(TextView tv, CharSequence text) {
        tv.setText(text);
        // Null or empty text hides the view: setTitle("") removes the title line entirely.
        tv.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public AKeyDialog setTitle(CharSequence title) {
        showText(titleView, title);
        return this;
    }

    public AKeyDialog setMessage(CharSequence message) {
        showText(messageView, message);
        return this;
    }

    public AKeyDialog setTip(CharSequence tip) {
        showText(tipView, tip);
        return this;
    }

    /** Shows a check box with this text under the message; {@link #getChecked()} reads it. */
    public AKeyDialog setJournal(CharSequence text) {
        journalBox.setText(text);
        journalBox.setVisibility(View.VISIBLE);
        return this;
    }

    public boolean getChecked() {
        // Without setJournal the box stays hidden, so this reads false.
        return journalBox.getVisibility() == View.VISIBLE && journalBox.isChecked();
    }

    /** Adds a custom view under the texts, replacing any earlier one. */
    public AKeyDialog setView(View view) {
        // Any earlier custom view is removed first, also when null is passed, which then hides the
        // container.
        customContainer.removeAllViews();
        if (view != null) {
            // A view can have only one parent and addView throws if it already has one, so it is
            // taken out of its old parent first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            customContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            customContainer.setVisibility(View.VISIBLE);
        } else {
            customContainer.setVisibility(View.GONE);
        }
        return this;
    }

    /** Puts a view in place of the title, message and tip; the buttons stay. */
    public AKeyDialog setContentView(View view) {
        // Only hides the text views; a later setTitle, setMessage or setTip with text shows them
        // again.
        titleView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        return setView(view);
    }

    public AKeyDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public AKeyDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    /** Text colours of the two buttons (colour values, not resource ids). */
    public AKeyDialog setButtonTextColors(int positiveColor, int negativeColor) {
        // Replaces the default colours given to the two buttons in the constructor.
        positiveButton.setTextColor(positiveColor);
        negativeButton.setTextColor(negativeColor);
        return this;
    }

    private void setButton(TextView button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        // Once shown, a button is never hidden again. Example: setNegativeButton alone leaves the
        // gap hidden; a later setPositiveButton makes both buttons visible and shows the gap.
        boolean both = positiveButton.getVisibility() == View.VISIBLE && negativeButton.getVisibility() == View.VISIBLE;
        buttonGap.setVisibility(both ? View.VISIBLE : View.GONE);
        buttonBar.setVisibility(View.VISIBLE);
        // The divider above the bar appears with the first button, so a dialog without buttons has
        // neither.
        buttonDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Each of these overrides only narrows the return type to AKeyDialog, so setter chains keep
     * this class's methods.
     */
    @Override
    public AKeyDialog setViewWidth(int widthDp) {
        super.setViewWidth(widthDp);
        return this;
    }

    @Override
    public AKeyDialog setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        return this;
    }

    @Override
    public AKeyDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AKeyDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    public AKeyDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }
}
