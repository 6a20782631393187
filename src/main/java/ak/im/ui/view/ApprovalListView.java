/*
 * Contract for a workflow-approval list screen: build its adapter from a list, append items, set
 * load status from a page count, and redraw.
 */
package ak.im.ui.view;

import ak.im.module.ApprovalListBean;
import ak.im.ui.activity.IBaseActivity;

import java.util.List;

public interface ApprovalListView {
  void addData(List<ApprovalListBean.WorkflowlistBean> workflowlist);

  void initAdapter(List<ApprovalListBean.WorkflowlistBean> workflowlist);

  void setLoadStatus(int pageCount);

  IBaseActivity getIBaseActivity();

  void notifyDataSetChanged();
}
