/*
 * Dialog that shows a WheelView with cancel and confirm buttons, taken from the secondsview
 * layout. The constructor builds the content, so the wheel and both buttons exist before any
 * getter or listener setter is called.
 */
package ak.im.ui.view;

import ak.im.ui.wheelview.WheelView;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import carrot.chat.com.R;

public class WheelDialog extends Dialog {
    private WheelView wheelView;
    private Button negativeButton;
    private Button positiveButton;

    public WheelDialog(Context context, int themeResId) {
        super(context, themeResId);
        CustomDialog();
    }


    public void CustomDialog() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.secondsview, null);
        negativeButton = view.findViewById(R.id.cancel_t);
        positiveButton = view.findViewById(R.id.confirm_t);
        setWheelView(view.findViewById(R.id.seconds));
        super.setContentView(view);
    }


    public WheelView getWheelView() {
        return wheelView;
    }

    /**
     * The dialog adds no dismiss handling of its own; closing it on click is left to the listener
     * passed here.
     */
    public void setOnNegativeListener(View.OnClickListener listener) {
        negativeButton.setOnClickListener(listener);
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positiveButton.setOnClickListener(listener);
    }

    public void setWheelView(WheelView wheelView) {
        this.wheelView = wheelView;
    }

}
