/*
 * Wraps a SwipeListAdapter so each row of a SwipeMenuListView becomes a DisplayUtil layout holding
 * the wrapped row view plus a swipe menu. Counts, ids, view types, enabled state and data
 * observers pass straight to the wrapped adapter. getView builds or reuses the swipe layout and
 * picks menu type 0 for the assistant account or the current user, and type 1 for everyone else.
 * Menu clicks arrive through onItemClick and are forwarded, with the row position, to the listener
 * set by setOnSwipeItemClickListener.
 */
package ak.im.ui.view;

import ak.im.module.ChatHisBean;
import ak.im.module.Group;
import ak.im.module.User;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

public class SwipeMenuAdapter extends BaseAdapter implements SwipeMenuView.SwipeItemClickListener {
    /**
     * Taken once from the wrapped adapter at construction and indexed with the same positions as
     * its rows.
     */
    private List<Object> beans;
    private Context context;
    private Object currentItem = null;
    private String userName;
    private ListAdapter wrappedAdapter;
    private SwipeMenuListView.OnMenuItemClickListener itemClickListener;

    public SwipeMenuAdapter(Context context, SwipeListAdapter listAdapter) {
        this.wrappedAdapter = listAdapter;
        this.context = context;
        beans=listAdapter.getBeans();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return this.wrappedAdapter.areAllItemsEnabled();
    }

    /**
     * Empty hook called with every newly built menu; a subclass can override it to configure the
     * menu.
     */
    public void createMenu(SwipeMenu swipeMenu) {
    }

    @Override
    public int getCount() {
        return this.wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int i) {
        return this.wrappedAdapter.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return this.wrappedAdapter.getItemId(i);
    }

    @Override
    public int getItemViewType(int i) {
        return this.wrappedAdapter.getItemViewType(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DisplayUtil swipeMenuLayout;
        // The name checked below is the User's or Group's name or the ChatHisBean's with value.
        // For an item of none of these types, userName keeps its value from the previous call.
        currentItem = beans.get(i);
        if(currentItem instanceof User){
            userName = ((User)currentItem).getName();
        }else if(currentItem instanceof Group){
            userName = ((Group)currentItem).getName();
        }else if(currentItem instanceof ChatHisBean){
            userName = ((ChatHisBean)currentItem).getWith();
        }

        // A new row wraps a fresh view from the wrapped adapter. viewGroup must be a
        // SwipeMenuListView, since it is cast to one for the menu view and the interpolators.
        if (view == null) {
            View view1 = this.wrappedAdapter.getView(i, view, viewGroup);
            SwipeMenu swipeMenu = new SwipeMenu(this.context);
            if (AkeyChatUtils.isAKeyAssistant(userName)||UserManager.getInstance().isUserMebyJID(userName)) {
                swipeMenu.setViewType(0);
            } else {
                swipeMenu.setViewType(1);
            }
            swipeMenu.setContentView(view1);
            createMenu(swipeMenu);
            SwipeMenuView swipeMenuView1 = new SwipeMenuView(swipeMenu, (SwipeMenuListView) viewGroup);
            swipeMenuView1.setOnSwipeItemClickListener(this);
            swipeMenuLayout = new DisplayUtil(view1, swipeMenuView1, ((SwipeMenuListView) viewGroup).getCloseInterpolator(), ((SwipeMenuListView) viewGroup).getOpenInterpolator());
            swipeMenuLayout.setPosition(i);
        } else {
            // A recycled row rebinds its existing content view and gets a new menu only when the
            // needed type differs from its current one.
            DisplayUtil internal = (DisplayUtil) view;
            View view4 = this.wrappedAdapter.getView(i, internal.getContentView(), viewGroup);
            if (AkeyChatUtils.isAKeyAssistant(userName)||UserManager.getInstance().isUserMebyJID(userName)) {
                if (((DisplayUtil) view).getMenuView().getmMenu().getViewType() != 0) {
                    SwipeMenu swipeMenu2 = new SwipeMenu(this.context);
                    swipeMenu2.setViewType(0);
                    swipeMenu2.setContentView(view4);
                    createMenu(swipeMenu2);
                    SwipeMenuView swipeMenuView2 = new SwipeMenuView(swipeMenu2, (SwipeMenuListView) viewGroup);
                    swipeMenuView2.setOnSwipeItemClickListener(this);
                    internal.setMenuView(swipeMenuView2);
                }
            }
           else if (((DisplayUtil) view).getMenuView().getmMenu().getViewType() != 1) {
                SwipeMenu swipeMenu2 = new SwipeMenu(this.context);
                swipeMenu2.setViewType(1);
                swipeMenu2.setContentView(view4);
                createMenu(swipeMenu2);
                SwipeMenuView swipeMenuView3 = new SwipeMenuView(swipeMenu2, (SwipeMenuListView) viewGroup);
                swipeMenuView3.setOnSwipeItemClickListener(this);
                internal.setMenuView(swipeMenuView3);
            }

            // Closing and repositioning ensures a reused row does not appear swiped open and
            // carries its new position.
            internal.closeMenu();
            internal.setPosition(i);
            swipeMenuLayout = internal;
        }
        // Swiping is set per position only when the wrapped adapter implements SwipeEnableAdapter;
        // otherwise the layout's own setting stays as it is.
        if (this.wrappedAdapter instanceof SwipeEnableAdapter) {
            swipeMenuLayout.setSwipEnable(((SwipeEnableAdapter) this.wrappedAdapter).getSwipEnableByPosition(i));
        }
        return swipeMenuLayout;
    }

    @Override
    public int getViewTypeCount() {
        return this.wrappedAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return this.wrappedAdapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        this.wrappedAdapter.registerDataSetObserver(dataSetObserver);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        this.wrappedAdapter.unregisterDataSetObserver(dataSetObserver);
    }

    public void setOnSwipeItemClickListener(SwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener) {
        this.itemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean hasStableIds() {
        return this.wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEnabled(int i) {
        return this.wrappedAdapter.isEnabled(i);
    }

    /**
     * Forwards the clicked SwipeMenuView's position, the menu and the tapped item index; clicks
     * are dropped when no listener is set.
     */
    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu swipeMenu, int i) {
        if (this.itemClickListener != null) {
            this.itemClickListener.onMenuItemClick(view.getPosition(), swipeMenu, i);

        }
    }
}
