/*
 * Shows a bottom share popup with two buttons and forwards the chosen target to a share listener
 * as a number. Building the popup in the constructor also dims the host activity's window, and the
 * dismiss listener undoes that, so the window stays dimmed from construction until dismissal. Each
 * click dismisses first, which restores the window, and then calls the listener.
 */
package ak.im.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import carrot.chat.com.R;

import listener.ShareListener;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    private ShareListener listener;

    private Activity activity;

    public SharePopupWindow( Activity context, ShareListener listener ) {
        super( context );
        this.activity = context;
        this.listener = listener;
        setupView( context );
    }

    private void setupView( Context context ) {
        /***
         *  获取弹窗布局界面，设置布局界面
         */
        View view = LayoutInflater.from( context ).inflate( R.layout.custom_board, null );
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.wechat_circle).setOnClickListener(this);
        //设置弹出窗体的布局界面
        setContentView( view );

        //设置弹出窗体的宽和高
        setWidth( ViewGroup.LayoutParams.MATCH_PARENT );
        setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );

        //设置显示隐藏的动画
        setAnimationStyle( R.style.AnimBottom );

        //设置弹窗体可点击
        setOutsideTouchable( true );
        // Being focusable and touchable outside its content lets the popup be dismissed by a tap
        // outside it, which in turn runs the restore listener.
        setFocusable( true );
        setTouchable( true );

        setBackgroundDrawable( new BitmapDrawable() );
            /***
             * 设置背景变暗
             */
            WindowManager.LayoutParams mLayoutParams = activity.getWindow().getAttributes();
            //设置透明度为0.4
            mLayoutParams.alpha = 0.4f;
            // These window changes take effect at construction, not when the popup is shown.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(mLayoutParams);

        final SharePopupWindow popup = this;

        setOnDismissListener( () -> {
                popup.restoreWindow();
             } );
    }

    //恢复画面
    private void restoreWindow() {
            WindowManager.LayoutParams mLayoutParams = activity.getWindow().getAttributes();
            // Setting alpha to 1.0 and clearing the flag returns the window to how setupView found
            // it only if it was fully opaque and undimmed before.
            mLayoutParams.alpha = 1.0f;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            activity.getWindow().setAttributes(mLayoutParams);
    }

    @Override
    public void onClick( View view) {
        int id = view.getId();
        //先把窗口移除
        dismiss();
            if ( id == R.id.wechat) {
                // The two buttons map to 0 and 1; any other view id just dismisses without calling
                // the listener.
                listener.performShare(0);
            }else if ( id == R.id.wechat_circle) {
                listener.performShare(1);
            }
    }
}
