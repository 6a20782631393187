package ui;

import ak.im.module.ApprovalDetailsBean;
import ak.im.ui.activity.IBaseActivity;

import java.util.List;

/**
 * The approval details screen as ApprovalDetailsPresenterImpl talks to it.
 */
public interface IApprovalDetailsView {
    IBaseActivity getIBaseActivity();

    /** The id of the workflow the screen shows. */
    String getWorkFlowId();

    /** How the screen was opened: "processing" for an approver, else the creator's view. */
    String getType();

    void showCustomView(ApprovalDetailsBean.WorkflowBean workflowBean);

    /** Shows the attachments of the workflow (its definition id and the attachment entries). */
    void handleAttach(String workflowDefineId, List attachments);

    void showCC(ApprovalDetailsBean.WorkflowBean workflowBean);

    void showApprovalLayout();

    void showProposerLayout();

    void showStatusImage(int resId);

    void setStatusText(String text);

    void showEmptyView();

    void showExpediteError(String description);

    void showNotifySuccess();

    void closePage();
}
