package ak.im.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup window over a list of items of type T. Subclasses are set up in this order from the
 * constructor: initParams (with the extra constructor arguments), init, initViews (find views in
 * the content with findViewById), initEvents. A touch outside closes it.
 */
public abstract class BaseListPopupWindow<T> extends PopupWindow {
    protected final Context context;
    protected final View contentView;
    protected final List<T> items;

    public BaseListPopupWindow(View contentView, int width, int height, boolean focusable, List<T> items,
                               Object... params) {
        super(contentView, width, height, focusable);
        this.contentView = contentView;
        this.context = contentView.getContext();
        this.items = items;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setTouchable(true);
        setOutsideTouchable(true);
        setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            }
            return false;
        });
        initParams(params);
        init();
        initViews();
        initEvents();
    }

    protected abstract void initParams(Object... params);

    public abstract void init();

    public abstract void initViews();

    public abstract void initEvents();

    public View findViewById(int id) {
        return contentView.findViewById(id);
    }
}
