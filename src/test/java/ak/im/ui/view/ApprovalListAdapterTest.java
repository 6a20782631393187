package ak.im.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.module.ApprovalListBean;

/**
 * The approval list's adapter as ApprovalMangerActivity feeds it page by page: a first list (with
 * the footer after it), pages added (the list told of the rows), and a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalListAdapterTest {

    @Test
    public void pagesAddedAndRefreshesKeepTheRowsAndTellTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ApprovalListBean.WorkflowlistBean> first = workflows("w1", "w2");
        ApprovalListAdapter adapter = new ApprovalListAdapter(activity, "alice", first);
        assertEquals(3, adapter.getItemCount());
        int[] told = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0]++;
            }
        });

        adapter.addData(workflows("w3"));
        assertEquals(4, adapter.getItemCount());
        assertEquals(1, told[0]);

        // The same list handed back keeps its rows.
        adapter.refreshData(first);
        assertEquals(3, adapter.getItemCount());

        // A page added to a list that started empty.
        ApprovalListAdapter empty = new ApprovalListAdapter(activity, "alice", new ArrayList<>());
        empty.addData(workflows("w4"));
        assertEquals(2, empty.getItemCount());
    }

    private static List<ApprovalListBean.WorkflowlistBean> workflows(String... ids) {
        List<ApprovalListBean.WorkflowlistBean> list = new ArrayList<>();
        for (String id : Arrays.asList(ids)) {
            ApprovalListBean.WorkflowlistBean bean = new ApprovalListBean.WorkflowlistBean();
            bean.setWorkflowid(id);
            list.add(bean);
        }
        return list;
    }
}
