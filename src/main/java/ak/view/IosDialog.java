package ak.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * An iOS-style dialog frame: a white box with rounded corners in the middle of the screen, 270dp
 * wide unless set otherwise. Subclasses fill its body; this class owns the window and the
 * show/dismiss/cancel behaviour. The box may be made and filled on any thread; the window, which
 * needs the main thread, is made when the dialog is first shown.
 */
public class IosDialog {
    protected final Context context;
    /** The android Dialog, made on the main thread when the dialog is first shown. */
    private Dialog dialog;
    /** The rounded box; subclasses add their views to it. */
    protected final LinearLayout frame;
    private int widthDp = 270;
    /** What was set before the Dialog was made (null: the Dialog's default). */
    private Boolean cancelable;
    private Boolean canceledOnTouchOutside;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnCancelListener cancelListener;

    /** Makes the box and its views only: the dialog may be made and filled off the main thread. */
    public IosDialog(Context context) {
        this.context = context;
        frame = new LinearLayout(context);
        frame.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(12));
        frame.setBackground(bg);
    }

    /** The android Dialog holding the box, made at its first use (on the main thread). */
    private Dialog dialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(frame, new ViewGroup.LayoutParams(dp(widthDp), ViewGroup.LayoutParams.WRAP_CONTENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            if (canceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            }
            if (cancelable != null) {
                dialog.setCancelable(cancelable);
            }
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnCancelListener(cancelListener);
        }
        return dialog;
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** Width of the box in dp. */
    public IosDialog setViewWidth(int widthDp) {
        this.widthDp = widthDp;
        ViewGroup.LayoutParams lp = frame.getLayoutParams();
        if (lp != null) {
            lp.width = dp(widthDp);
            frame.setLayoutParams(lp);
        }
        return this;
    }

    public IosDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (cancel) {
            // as Dialog does: a dialog closed by a touch outside is cancelable
            cancelable = true;
        }
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public IosDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public IosDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
        return this;
    }

    public IosDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        Dialog dialog = dialog();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = dp(widthDp);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }
}
