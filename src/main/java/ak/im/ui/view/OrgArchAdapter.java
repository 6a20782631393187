/*
 * Draws an organization tree of people and departments on top of TreeAdapter. getConvertView picks
 * the row kind by whether the node carries an object. A User gets a contact row with avatar, name,
 * server line and duty, and a node without an object gets a department row with name, count and an
 * optional icon. Each kind checks the type of the recycled view's tag before reusing it, so one
 * kind is never filled as the other. Both kinds are stretched to the display width measured once
 * in the constructor. Long presses on list items are forwarded to a plain View long-click
 * listener.
 */
package ak.im.ui.view;

import ak.im.module.BaseNode;
import ak.im.module.OrgDepBean;
import ak.im.module.User;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.ResourceUtils;
import ak.im.utils.StringResUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import carrot.chat.com.R;

import java.util.List;

public class OrgArchAdapter<T> extends TreeAdapter<T> {
    private Context context2;
    /**
     * Display width in pixels, taken once at construction and never updated, since the field is
     * final.
     */
    private final int columnWidth;
    private android.view.View.OnLongClickListener longClickListener;
    private ListView listView;

    /**
     * Returning true marks the long press as handled by the list.
     */
    private boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        longClickListener.onLongClick(view);
        return true;
    }
    public OrgArchAdapter(ListView listView, Context cx, List<T> mDatas,
                          int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        super(listView, cx, mDatas, defaultExpandLevel);
        this.context2 = cx;
        this.listView = listView;
        WindowManager windowManager = (WindowManager) cx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        columnWidth = display.getWidth();
    }

    @Override
    public View getConvertView(BaseNode node, int position, View convertView, ViewGroup parent) {
        Object object = node.mObj;
        if (object != null) {
            View v = convertView;
            OrgArchRootAdapter.ContactItemViewHolder mHolder = null;
            // User rows and department rows share the same convertView pool. A department row
            // handed in here is discarded and a contact row inflated in its place.
            if (v != null && v.getTag() instanceof OrgArchRootAdapter.ContactItemViewHolder) {
                mHolder = (OrgArchRootAdapter.ContactItemViewHolder) v.getTag();
            } else {
                mHolder = new OrgArchRootAdapter.ContactItemViewHolder();
                v = inflater.inflate(R.layout.contact_expand_item, null);
                mHolder.rootlayout = (LinearLayout) v.findViewById(R.id.root);
                ViewGroup.LayoutParams lparams = mHolder.rootlayout.getLayoutParams();
                // Stretches the row root to the full display width.
                lparams.width = columnWidth;
                mHolder.rootlayout.setLayoutParams(lparams);
                mHolder.nickName = (TextView) v.findViewById(R.id.contact_name_txt);
                mHolder.line = (ImageView) v.findViewById(R.id.alphabetic_divide_img);
                mHolder.remark = (TextView) v.findViewById(R.id.contact_remark_txt);
                mHolder.headImg = (ImageView) v.findViewById(R.id.contact_head_img);
                mHolder.authImg = (ImageView) v.findViewById(R.id.security_img);
                mHolder.groupUserCount = (TextView) v.findViewById(R.id.group_user_number);
                mHolder.serviceTxt = (TextView) v.findViewById(R.id.friend_serverId);
                v.setTag(mHolder);
            }
            // The cast requires every node object to be a User.
            User userInfo = (User) object;
            String nick = userInfo.getDisplayNameWithoutOrgAndGroup();
            if (nick != null)
                mHolder.nickName.setText(nick);
            else
                mHolder.nickName.setText(userInfo.getName());
            // When the name contains the splicer, the server line shows the user's id, a colon and
            // the segment after the first '#'. For example, id 1001 and name "amy#s2" give
            // "1001:s2".
            if(StringResUtils.isContainsSplicer((userInfo).getName())){
                mHolder.serviceTxt.setText(userInfo.getAkeyId()+":"+userInfo.getName().split("#")[1]);
                mHolder.serviceTxt.setVisibility(View.VISIBLE);
            }else {
                mHolder.serviceTxt.setVisibility(View.GONE);
            }

            ((OrgArchRootAdapter.ContactItemViewHolder) v.getTag()).nickName.setTag(object);
            GlideImageManager.getInstance().displayUserAvatar(userInfo, mHolder.headImg);

            if(userInfo.getBindingID()!=null){
                userInfo.getBindingID().length();
            }
            mHolder.authImg.setVisibility(View.INVISIBLE);
            String tmpStr = null;
            // If several departments match the user's department id, the last match's duty wins.
            // An empty or absent duty hides the remark line. Comparing String.valueOf forms lets
            // the two ids be of different types.
            List<OrgDepBean> depLst = userInfo.getNewGroup();
            if (depLst.size() > 0)
                for (OrgDepBean bean : depLst) {
                    if (String.valueOf(userInfo.getmDepartment()).equals(String.valueOf(bean.getId())))
                        tmpStr = bean.getDuty();
                }
            if (TextUtils.isEmpty(tmpStr)) {
                mHolder.remark.setVisibility(View.GONE);
            } else {
                mHolder.remark.setText(tmpStr);
                mHolder.remark.setVisibility(View.VISIBLE);
            }
            return v;
        } else {
            View v = convertView;
            OrgViewHolder mHolder = null;
            if (v != null && v.getTag() instanceof OrgViewHolder) {
                mHolder = (OrgViewHolder) v.getTag();
            } else {
                v = inflater.inflate(R.layout.select_org_item, parent, false);
                mHolder = new OrgViewHolder();
                mHolder.name = (TextView) v.findViewById(R.id.name);
                mHolder.count = (TextView) v.findViewById(R.id.count);
                mHolder.root = (RelativeLayout) v.findViewById(R.id.root);
                ViewGroup.LayoutParams lparams = mHolder.root.getLayoutParams();
                lparams.width = columnWidth;
                mHolder.root.setLayoutParams(lparams);
                v.setTag(mHolder);
            }
            // Only departments known to UserManager show the name with getAllChildCount filled
            // into the bracket format. Other departments show just the name.
            if (UserManager.getInstance().getOrgNode(node.getId()) != null) {
                mHolder.name.setText(ResourceUtils.getString(context2, R.string.str_left_bracket_number_right_bracket, node.getName(), node.getAllChildCount()));
            } else {
                mHolder.name.setText(node.getName());
            }
            // -1 means no icon. setCompoundDrawables draws with the drawable's current bounds, so
            // the bounds are set to its minimum size first.
            if (node.getIcon() != -1) {
                Drawable drawable = context2.getResources().getDrawable(node.getIcon(), null);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mHolder.count.setCompoundDrawables(null, null, drawable, null);
            } else {
                mHolder.count.setCompoundDrawables(null, null, null, null);
            }
            return v;
        }
    }

    /**
     * Each call replaces the list's item long-click registration with one that forwards the
     * pressed row view to this listener.
     */
    public void setOnItemLongClickListener(android.view.View.OnLongClickListener listener) {
        this.longClickListener = listener;
        listView.setOnItemLongClickListener((adapterView,view,position,id)-> {
            return onItemLongClick(adapterView,view,position,id);
        } );

    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public static class OrgViewHolder {
        RelativeLayout root;
        TextView name;
        TextView count;
    }
}
