/*
 * Shows one approval that the presenter loads and then fills in through the show methods: the
 * title and fields, the attachments, the cc list, and either the approver's panel or the creator's
 * panel. Signing turns the pad's strokes into a PNG in the cache directory and hands its path to
 * the presenter to upload. A successful upload shows a toast and reloads the details. Urging and
 * withdrawing both pass the presenter's full approver list, with "notify" or "cancel" as the
 * action. The upload handlers post their work through runOnUiThread, so they may be called from
 * any thread.
 */
package ak.im.ui.activity;

import ak.im.module.ApprovalDetailsBean;
import ak.im.module.BaseField;
import ak.im.sdk.manager.WorkflowManager;
import ak.im.utils.BitmapFileUtils;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.approval.details.ApprovalDetailsPresenterImpl;

import carrot.chat.com.R;

import contract.IApprovalDetailsPresenter;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ui.IApprovalDetailsView;

/**
 * The details of one approval (workflow): the intent's "workflowid", and "type" ("processing" when
 * an approver opens it, "created" when its creator does). ApprovalDetailsPresenterImpl loads it
 * and says what to show. An approver signs on the pad and "Sign and approve" uploads the signature
 * and submits it; the creator reminds the approvers or withdraws the approval.
 */
public class ApprovalDetailsActivity extends SwipeBackActivity implements IApprovalDetailsView {
    /**
     * Keys of the workflow data that showCustomView leaves out of the plain field list; cc is
     * shown on its own by showCC.
     */
    private static final String[] NOT_FIELDS = {"approvers", "cc", "attachments", "signatorys"};

    private IApprovalDetailsPresenter presenter;
    private GestureOverlayView signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approval_details_layout);
        signaturePad = findViewById(R.id.approval_details_signature_pad);
        presenter = new ApprovalDetailsPresenterImpl(this);
        // After a successful upload the details are fetched again, so the status and panels
        // reflect the new signature.
        presenter.configSignatureUploadSuccessHandler((key, value) -> runOnUiThread(() -> {
            getIBaseActivity().showToast(R.string.operate_had_sign);
            presenter.getApprovalDetails();
        }));
        // The failure toast shows the value passed to the handler, or the generic network error
        // when that value is empty.
        presenter.configSignatureUploadFailedHandler((key, value) -> runOnUiThread(() ->
                getIBaseActivity().showToast(TextUtils.isEmpty(value) ? getString(R.string.net_err_op_failed) : value)));
        findViewById(R.id.approval_details_sign).setOnClickListener(v -> sign());
        findViewById(R.id.approval_details_urge).setOnClickListener(v ->
                presenter.expediteApproval("notify", presenter.getAllApprovers()));
        findViewById(R.id.approval_details_withdraw).setOnClickListener(v ->
                presenter.expediteApproval("cancel", presenter.getAllApprovers()));
        presenter.getApprovalDetails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /** The signature drawn on the pad, as a picture in the cache, goes up; nothing drawn: nothing. */
    private void sign() {
        Gesture gesture = signaturePad.getGesture();
        // With no gesture or no strokes, nothing is saved or uploaded and no message is shown.
        if (gesture == null || gesture.getStrokesCount() == 0) {
            return;
        }
        // Sizes are clamped to at least 320 by 160, so a pad measured at 200 by 100 (or 0 before
        // layout) still gives a 320 by 160 picture, while a 1080 by 400 pad keeps its size. The 8
        // is the inset in pixels, and the strokes are drawn in black.
        Bitmap bitmap = gesture.toBitmap(Math.max(signaturePad.getWidth(), 320),
                Math.max(signaturePad.getHeight(), 160), 8, Color.BLACK);
        // The time-stamped name gives each signing attempt its own file rather than overwriting
        // the last one.
        File file = new File(getCacheDir(), "signature_" + System.currentTimeMillis() + ".png");
        // If the picture can't be written, the generic error toast shows and nothing is uploaded.
        if (!BitmapFileUtils.saveBitmapFile(bitmap, file.getAbsolutePath())) {
            getIBaseActivity().showToast(R.string.net_err_op_failed);
            return;
        }
        presenter.uploadSignature(file.getAbsolutePath());
    }

    @Override
    public String getWorkFlowId() {
        return getIntent().getStringExtra("workflowid");
    }

    @Override
    public String getType() {
        return getIntent().getStringExtra("type");
    }

    @Override
    public void showCustomView(ApprovalDetailsBean.WorkflowBean workflowBean) {
        ((TextView) findViewById(R.id.approval_details_title)).setText(workflowBean.getApprovalTitle());
        StringBuilder fields = new StringBuilder();
        // Each remaining data entry becomes one line of the form "name: value". The name comes
        // from the workflow definition's field, else the raw key: key "amount" with value 300
        // gives "Amount: 300" when the definition names it Amount, else "amount: 300". A newline
        // goes before every line except the first.
        for (Object entry : ((Map) workflowBean.getData()).entrySet()) {
            String id = String.valueOf(((Map.Entry) entry).getKey());
            if (Arrays.asList(NOT_FIELDS).contains(id)) continue;
            BaseField field = WorkflowManager.Companion.getInstance()
                    .getBaseFieldByWorkflowIdAndFieldId(workflowBean.getWorkflowdefineid(), id);
            if (fields.length() > 0) fields.append('\n');
            fields.append(field != null ? field.getName() : id).append(": ").append(((Map.Entry) entry).getValue());
        }
        ((TextView) findViewById(R.id.approval_details_fields)).setText(fields);
    }

    @Override
    public void handleAttach(String workflowDefineId, List attachments) {
        TextView view = findViewById(R.id.approval_details_attachments);
        // Attachments are hidden when null or empty; otherwise each one's string form goes on its
        // own line.
        view.setVisibility(attachments == null || attachments.isEmpty() ? View.GONE : View.VISIBLE);
        view.setText(attachments == null ? "" : TextUtils.join("\n", attachments));
    }

    @Override
    public void showCC(ApprovalDetailsBean.WorkflowBean workflowBean) {
        // cc comes from the same data map and shows only when it is a non-empty List, joined with
        // ", ". A value of any other type leaves the view empty and hidden.
        Object cc = ((Map) workflowBean.getData()).get("cc");
        TextView view = findViewById(R.id.approval_details_cc);
        view.setVisibility(cc instanceof List && !((List) cc).isEmpty() ? View.VISIBLE : View.GONE);
        view.setText(cc instanceof List ? TextUtils.join(", ", (List) cc) : "");
    }

    @Override
    public void showApprovalLayout() {
        findViewById(R.id.approval_details_approve_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void showProposerLayout() {
        findViewById(R.id.approval_details_proposer_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void showStatusImage(int resId) {
        ImageView image = findViewById(R.id.approval_details_status_image);
        image.setImageResource(resId);
        image.setVisibility(View.VISIBLE);
        // A status image hides both action panels, even ones shown earlier, so no approve, urge or
        // withdraw buttons remain beside it.
        findViewById(R.id.approval_details_approve_layout).setVisibility(View.GONE);
        findViewById(R.id.approval_details_proposer_layout).setVisibility(View.GONE);
    }

    @Override
    public void setStatusText(String text) {
        ((TextView) findViewById(R.id.approval_details_status)).setText(text);
    }

    @Override
    public void showEmptyView() {
        findViewById(R.id.approval_details_empty).setVisibility(View.VISIBLE);
    }

    @Override
    public void showExpediteError(String description) {
        getIBaseActivity().showToast(description);
    }

    @Override
    public void showNotifySuccess() {
        getIBaseActivity().showToast(R.string.approval_details_urged);
    }

    @Override
    public void closePage() {
        finish();
    }
}
