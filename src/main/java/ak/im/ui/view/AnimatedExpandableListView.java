package ak.im.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose groups' children slide and fade in when a group expands. Its
 * adapter extends {@link AnimatedExpandableListAdapter} and supplies the children through
 * getRealChildView / getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {
    private static final long ANIMATION_MS = 250;

    /** Told when an item of a row's swipe menu is clicked. */
    public interface OnMenuItemClickListener {
        /** position: the row; index: the item's place in the row's menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter of an AnimatedExpandableListView. Children bound within a moment of their group
     * expanding are animated in.
     */
    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {
        private int expandingGroup = -1;
        private long expandedAt;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            expandingGroup = groupPosition;
            expandedAt = System.currentTimeMillis();
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            if (groupPosition == expandingGroup && System.currentTimeMillis() - expandedAt < ANIMATION_MS) {
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(new AlphaAnimation(0f, 1f));
                set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0));
                set.setDuration(ANIMATION_MS);
                // Later children start a little later, so the group unfolds downwards.
                set.setStartOffset(Math.min(childPosition, 8) * 20L);
                view.startAnimation(set);
            } else if (groupPosition == expandingGroup) {
                expandingGroup = -1;
            }
            return view;
        }
    }
}
