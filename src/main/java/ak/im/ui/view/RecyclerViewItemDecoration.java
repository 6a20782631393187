/*
 * Reserves and paints a line of a given height under each item but the last. getItemOffsets leaves
 * the gap under each view, and onDraw fills that gap with the paint's colour from marginLeft past
 * the left padding to the right padding. Builder carries colour resource, height and margin into
 * the second constructor.
 */
package ak.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider line under each item of a vertical RecyclerView except the last, of a given colour
 * and height, indented by marginLeft pixels.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    /**
     * 0 unless set; a change shows at the next redraw.
     */
    private int marginLeft;

    /** colorRes is a colour resource, height in pixels. */
    public RecyclerViewItemDecoration(Context context, int colorRes, int height) {
        paint.setColor(ContextCompat.getColor(context, colorRes));
        this.height = height;
    }

    public RecyclerViewItemDecoration(Context context, Builder builder) {
        this(context, builder.colorRes, builder.height);
        marginLeft = builder.marginLeft;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // E.g. 5 items: positions 0 to 3 get a gap, position 4 none.
        int last = state.getItemCount() - 1;
        outRect.set(0, 0, 0, position == last ? 0 : height);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        int last = state.getItemCount() - 1;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == last) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The translation keeps the line under a child that is moving in an item animation.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            // The rectangle fills exactly the gap reserved by getItemOffsets.
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    /** Settings for a decoration; defaultBuilder gives a 1px light grey line. */
    public static class Builder {
        private int colorRes;
        private int height;
        /**
         * Defaults to 0, so a default line runs the full inner width.
         */
        private int marginLeft;

        /**
         * Sets colour and height, which the decoration's constructor needs; the margin stays 0.
         */
        public static Builder defaultBuilder(Context context) {
            Builder builder = new Builder();
            builder.colorRes = carrot.chat.com.R.color.white_ee;
            builder.height = 1;
            return builder;
        }

        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        /** A copy of these settings, for a decoration's constructor. */
        public Builder build() {
            // The copy does not change when this builder is changed later.
            Builder copy = new Builder();
            copy.colorRes = colorRes;
            copy.height = height;
            copy.marginLeft = marginLeft;
            return copy;
        }
    }
}
