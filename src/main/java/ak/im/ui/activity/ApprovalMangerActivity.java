/*
 * Pages through one approval list from the API: page 1 on create, then page + 1 each time
 * scrolling stops with the last row visible. The loading flag keeps only one request in flight,
 * lastPage stops further paging after a page comes back empty, and page advances only when a page
 * arrives. A non-zero return code becomes an error whose description is shown as a toast.
 */
package ak.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ak.im.module.AKStrException;
import ak.im.module.ApprovalListBean;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.ui.view.ApprovalListAdapter;
import ak.im.ui.view.ApprovalListView;
import ak.im.utils.Log;
import api.ApiHolder;
import carrot.chat.com.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * One approval list of the workspace's approval management: EXTRA_APPROVAL_TYPE ("my_approval",
 * "created" or "cced") says which, EXTRA_APPROVAL_TYPE_NAME is the title. The next page is loaded
 * when the list is scrolled to its end.
 */
public class ApprovalMangerActivity extends SwipeBackActivity implements ApprovalListView {
    private static final String TAG = "ApprovalMangerActivity";

    private String approvalType;
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ApprovalListAdapter adapter;
    /**
     * The number of the last page that loaded. A failure leaves it unchanged, so the next scroll
     * to the end asks for the same page again.
     */
    private int page = 0;
    /**
     * True while a request is outstanding; every further loadPage call is ignored until that
     * request succeeds or fails.
     */
    private boolean loading;
    /**
     * Set when a page comes back null or empty; after that only page 1 passes the guard in
     * loadPage.
     */
    private boolean lastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_recycler_activity);
        approvalType = getIntent().getStringExtra("EXTRA_APPROVAL_TYPE");
        ((TextView) findViewById(R.id.main_recycler_title)).setText(getIntent().getStringExtra("EXTRA_APPROVAL_TYPE_NAME"));
        emptyView = findViewById(R.id.main_recycler_empty);
        emptyView.setText(R.string.main_no_approval);
        recyclerView = findViewById(R.id.main_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                // This fires once scrolling settles with the final row in view: with 20 rows and
                // the last visible position at 19, page + 1 is requested. Nothing loads before an
                // adapter exists.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null
                        && lm.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        loadPage(1);
    }

    private void loadPage(int p) {
        // The guard skips a request while one is running, past the end except for page 1, or when
        // no list type was given.
        if (loading || (p > 1 && lastPage) || TextUtils.isEmpty(approvalType)) return;
        loading = true;
        setLoadStatus(1);
        ApiHolder.getApprovalListAPI().getApprovalList(approvalType, p)
                .map(bean -> {
                    // The check runs in map, before observeOn, so a non-zero code is thrown as
                    // AKStrException. The error handler then shows the server's description.
                    if (bean.getReturnCode() != 0) throw new AKStrException(bean.getDescription());
                    return bean;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(bindAutoDispose())
                .subscribe(bean -> onPageLoaded(p, bean.getWorkflowlist()), e -> {
                    Log.w(TAG, "load approvals failed," + e.getMessage());
                    loading = false;
                    setLoadStatus(2);
                    // A first load that fails shows the empty view, since initAdapter(null)
                    // creates no adapter.
                    if (adapter == null) initAdapter(null);
                    // String.valueOf turns a null error message into the text "null".
                    getIBaseActivity().showToast(String.valueOf(e.getMessage()));
                });
    }

    private void onPageLoaded(int p, List<ApprovalListBean.WorkflowlistBean> list) {
        loading = false;
        page = p;
        // Example: pages 1 and 2 hold rows and page 3 comes back empty. Then lastPage becomes
        // true, page becomes 3, and later scrolls stop at the guard. The empty page adds nothing
        // to the list.
        lastPage = list == null || list.isEmpty();
        if (p == 1 || adapter == null) {
            initAdapter(list);
        } else if (!lastPage) {
            addData(list);
        }
        setLoadStatus(2);
    }

    @Override
    public void initAdapter(List<ApprovalListBean.WorkflowlistBean> workflowlist) {
        boolean empty = workflowlist == null || workflowlist.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // An empty list hides the recycler but leaves the adapter as it was, so older rows are
        // hidden rather than removed.
        if (empty) return;
        if (adapter == null) {
            // The adapter is created once, with the current user name, and later full pages
            // refresh it in place.
            adapter = new ApprovalListAdapter(this, AppConfigManager.getInstance().getUsername(), workflowlist);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.refreshData(workflowlist);
        }
    }

    @Override
    public void addData(List<ApprovalListBean.WorkflowlistBean> workflowlist) {
        if (adapter != null) adapter.addData(workflowlist);
    }

    @Override
    public void setLoadStatus(int status) {
        // Status 1 is sent when a load starts and 2 when it ends; before an adapter exists the
        // status is dropped.
        if (adapter != null) adapter.notifyLoadStatusChanged(status);
    }

    @Override
    public void notifyDataSetChanged() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
