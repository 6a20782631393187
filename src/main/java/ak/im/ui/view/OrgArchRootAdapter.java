package ak.im.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row holders shared by the organisation lists (OrgArchAdapter, OrgExpandableAdapter).
 */
public class OrgArchRootAdapter {

    /** The views of one contact row (each adapter fills its own subset). */
    public static class ContactItemViewHolder {
        public LinearLayout rootlayout;
        public TextView nickName;
        public ImageView line;
        public TextView remark;
        public ImageView headImg;
        public ImageView authImg;
        public TextView groupUserCount;
        public TextView serviceTxt;
        public TextView nameView;
        public View dividerView;
        public TextView remarkView;
        public ImageView headView;
        public ImageView securityView;
        public TextView numberView;
    }
}
