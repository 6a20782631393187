/*
 * A ListView with an inflated header and a hidden loading footer that asks a LoadListener for more
 * rows. onScroll records how far the list is scrolled; when scrolling comes to rest with the last
 * row visible, onScrollStateChanged shows the footer and calls onLoad once. loadComplete hides the
 * footer and allows the next request, so the loader has to call it after each load.
 */
package ak.im.ui.view;

import ak.im.utils.Log;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import carrot.chat.com.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    View footerView;

    View headerView;

    /**
     * 最后一条被显示的Item
     */
    int lastVisibleItem;

    /**
     * 总共有多少个Item
     */
    int totalItemCount;

    /**
     * Set before onLoad is called, even with no listener, and cleared only by loadComplete.
     */
    boolean loading;
    LoadListener loadListener;


    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.load_more_list_layout, null);
        footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
        addFooterView(footerView);
        setOnScrollListener(this);
        //addheaderview
        headerView = inflater.inflate(R.layout.box_list_head_view,null);
        addHeaderView(headerView);
    }

    public void loadComplete() {
        loading = false;
        footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The total includes the header and footer, so the two match only when the footer row is
        // on screen.
        if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
            if (!loading) {
                Log.d("lwx","come ine ");

                loading = true;
                footerView.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                if (loadListener != null) {
                    Log.d("lwx","come inea ");

                    loadListener.onLoad();
                }
            }
        }
    }

    public void setInterface(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public interface LoadListener {
        public void onLoad();
    }
}
